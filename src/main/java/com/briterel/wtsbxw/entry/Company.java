/*
 * Holds one public shortName string that is null until set.
 */
package com.briterel.wtsbxw.entry;

public class Company {

    public String shortName;

}
