/*
 * Carries one keyword string, set through the constructor and held in a public mutable field.
 */
package com.briterel.wtsbxw.entry;

public class InsuranceBaiKeDetail {

    public String keyWord;

    public InsuranceBaiKeDetail(String keyWord) {
        this.keyWord = keyWord;
    }
}
