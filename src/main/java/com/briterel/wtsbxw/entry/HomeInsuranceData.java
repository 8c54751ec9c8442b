/*
 * Holds four read-only statistics. The city and province counts are strings, while the today and
 * total user counts are ints that default to 0.
 */
package com.briterel.wtsbxw.entry;

public class HomeInsuranceData {

    private String cityCount;
    private String provinceCount;
    private int todayUser;
    private int userCount;

    public String getCityCount() {
        return cityCount;
    }

    public String getProvinceCount() {
        return provinceCount;
    }

    public int getTodayUser() {
        return todayUser;
    }

    public int getUserCount() {
        return userCount;
    }

}
