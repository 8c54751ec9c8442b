/*
 * Holds app update information as strings (package, content, size, supported version, update
 * advice and latest version name), read through getters; only updateAdvise can be changed after
 * creation.
 */
package com.briterel.wtsbxw.entry;

public class WtsAppVersion {
    private String bigPackage;

    private String content;
    private String size;
    /**
     * supportVersion and version are strings, so comparing them as text orders "1.10" before "1.9"
     * unless the caller parses them.
     */
    private String supportVersion;
    /**
     * 更新建议
     */
    private String updateAdvise;
    /**
     * 最新版本名
     */
    private String version;


    public String getBigPackage() {
        return bigPackage;
    }


    public String getContent() {
        return content;
    }


    public String getSize() {
        return size;
    }


    public String getSupportVersion() {
        return supportVersion;
    }

    public String getUpdateAdvise() {
        return updateAdvise;
    }

    public void setUpdateAdvise(String updateAdvise) {
        this.updateAdvise = updateAdvise;
    }

    public String getVersion() {
        return version;
    }


}
