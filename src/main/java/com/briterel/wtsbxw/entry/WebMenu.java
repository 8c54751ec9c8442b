/*
 * Describes one web menu entry, whose TYPE is fixed by the constructor that builds it.
 */
package com.briterel.wtsbxw.entry;

public class WebMenu {

    public enum TYPE {
        IMAGE, TEXT,IMAGE2
    }

    private String action,content;
    private int layout;
    /**
     * Final, so an entry never changes type after construction.
     */
    private final TYPE type;

    /**
     * Builds an IMAGE entry; content stays null.
     */
    public WebMenu(String action, int layout) {
        this.type = TYPE.IMAGE;
        this.action = action;
        this.layout = layout;
    }

    /**
     * Builds a TEXT entry with action, content and layout all set.
     */
    public WebMenu(String action, String content,int layout) {
        this.type = TYPE.TEXT;
        this.action = action;
        this.layout = layout;
        this.content = content;
    }

    /**
     * Builds an IMAGE2 entry; layout is left at 0, so getLayout returns 0 for this type.
     */
    public WebMenu(String action, String content) {
        this.type = TYPE.IMAGE2;
        this.action = action;
        this.content = content;
    }


    public String getAction() {
        return action;
    }

    public int getLayout() {
        return layout;
    }

    public TYPE getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
