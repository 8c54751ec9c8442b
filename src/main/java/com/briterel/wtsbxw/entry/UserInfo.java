/*
 * Holds account summary figures as public fields: counts and levels as ints, medical as a double,
 * and several text fields.
 */
package com.briterel.wtsbxw.entry;

public class UserInfo {

    public int userLevel;
    public int renewal;
    public int sucPay;
    public int support;
    public double medical;
    public String addedServices;
    public String card;
    public int needPay;
    public int policyCount;
    public int invalidCount;
    public String flhd;
    public String integral;

}
