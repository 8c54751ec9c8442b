/*
 * Wraps one list row as an int type plus untyped data; the reader must cast data according to
 * type.
 */
package com.briterel.wtsbxw.entry;

public class ChooseConsultantBean {
    public int type;
    public Object data;
    public boolean showDivider;

    public ChooseConsultantBean(int type, Object data, boolean showDivider) {
        this.type = type;
        this.data = data;
        this.showDivider = showDivider;
    }

    /**
     * Leaves showDivider at Java's default of false.
     */
    public ChooseConsultantBean(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
