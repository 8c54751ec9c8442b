/*
 * Represents a signed-in user: a token, a response code and a nested profile of account, device
 * and location fields. check decides whether the record is usable, and clone gives a shallow copy
 * that shares the same profile object. Both classes are Serializable, so their field names and
 * types form the saved format.
 */
package com.briterel.wtsbxw.entry;

import android.text.TextUtils;

import java.io.Serializable;

public class User implements Serializable, Cloneable {

    private DataBean data;
    private int httpCode;
    public String token;

    public DataBean getData() {
        return data;
    }


    public int getHttpCode() {
        return httpCode;
    }


    /**
     * True only if token is non-empty, data is present, and id or unionid is non-empty; for
     * example token "t", id "" and unionid "u" passes, while a null token fails whatever data
     * holds.
     */
    public boolean check(){
        return !TextUtils.isEmpty(token)&&data!=null&&(!TextUtils.isEmpty(data.id)||!TextUtils.isEmpty(data.unionid));
    }

    public static class DataBean implements Serializable {
        private String city;
        private String headimgurl;
        /**
         * Defaults to empty; getId also returns empty for null, so callers never get null from it.
         */
        private String id = "";
        private String ifRegister;
        private String mobile;
        private String mobile1;
        private String mobile2;
        private String nickname;
        private String openid;
        private String province;
        private String errorMsg;
        private String imei;
        private String deviceNo;
        private String deviceBrand;
        private String unionid;

        public String getUnionid() {
            return unionid;
        }

        public String getMobile2() {
            return mobile2;
        }

        public String getDeviceBrand() {
            return deviceBrand;
        }


        public String getImei() {
            return imei;
        }

        public String getOpenid() {
            return openid;
        }

        public String getDeviceNo() {
            return deviceNo;
        }

        public String getMobile1() {
            return mobile1;
        }

        public String getIfRegister() {
            return ifRegister;
        }


        public String getErrorMsg() {
            return errorMsg;
        }

        public String getCity() {
            return city;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getId() {
            return TextUtils.isEmpty(id) ? "" : id;
        }


        public String getMobile() {
            return mobile;
        }


        public String getNickname() {
            return nickname;
        }


        public String getProvince() {
            return province;
        }

    }

    /**
     * Object.clone copies field values only, so the copy shares data with the original; the catch
     * wraps the checked exception, which Object.clone does not throw here because User implements
     * Cloneable.
     */
    @Override
    public User clone() {
        try {
            return (User) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
