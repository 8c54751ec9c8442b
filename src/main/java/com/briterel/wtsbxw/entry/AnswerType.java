/*
 * Holds an answer type as a code and its text, both read-only.
 */
package com.briterel.wtsbxw.entry;

public class AnswerType {

    private String code;
    private String text;

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
