/*
 * Holds a phone registration request: the phone, the captch value, the app version, and the device
 * brand, model, imei and deviceId. It has setters only and no getters, and a field that is never
 * set stays null.
 */
package com.briterel.wtsbxw.entry.http;

public class PhoneRegister {

    private String phone;
    /**
     * Spelled "captch" as the server expects.
     */
    private String captch;
    private String appVersion;
    private String deviceBrand;
    private String model;
    private String imei;
    private String deviceId;

    public PhoneRegister() {
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCaptch(String captch) {
        this.captch = captch;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
