/*
 * Holds one version string that defaults to "0", so getVersion returns "0" when no value was
 * supplied.
 */
package com.briterel.wtsbxw.entry;

public class JsVersion {

    private String version="0";

    public String getVersion() {
        return version;
    }

}
