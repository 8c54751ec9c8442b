/*
 * Holds a text string and a list of keyword strings, both read-only through getters and null until
 * filled.
 */
package com.briterel.wtsbxw.entry;

import java.util.List;

public class InsuranceBaikeBean {

    private String text;
    private List<String> keyWords;

    public String getText() {
        return text;
    }

    public List<String> getKeyWords() {
        return keyWords;
    }

}
