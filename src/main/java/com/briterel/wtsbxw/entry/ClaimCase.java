/*
 * Plain public-field record for one claim. claimDays is an int, while the amount and times are
 * kept as strings.
 */
package com.briterel.wtsbxw.entry;

public class ClaimCase {

    public String id;
    public String insuranceProductName;
    public String acceptTime;
    public String settleAmount;
    public String dangerName;
    public int claimDays;
    public String settleResult;
    public String policyNo;
    public String policyId;
    public String insurederSex;
}
