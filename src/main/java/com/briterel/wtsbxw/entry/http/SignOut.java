/*
 * Sign-out request body with device brand, IMEI and model; isLogout is preset to the string
 * "true".
 */
package com.briterel.wtsbxw.entry.http;

public class SignOut {

    public String deviceBrand;
    public String imei;
    public String model;
    public String isLogout = "true";
}
