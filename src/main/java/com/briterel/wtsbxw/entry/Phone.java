/*
 * Wraps a single phone-number string in a public field set by the constructor.
 */
package com.briterel.wtsbxw.entry;

public class Phone {

    public String phone;

    public Phone(String phone) {
        super();
        this.phone = phone;
    }
}
