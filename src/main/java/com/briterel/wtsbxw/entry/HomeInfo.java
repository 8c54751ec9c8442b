/*
 * Groups home page data: list sections, banners, a long timestamp and insurance statistics. The
 * two lists and the statistics object start non-null, and timestamp starts at 0.
 */
package com.briterel.wtsbxw.entry;

import java.util.ArrayList;

public class HomeInfo {
    public ArrayList<HomeListInfo> mHomeListInfo=new ArrayList<>();
    public ArrayList<HomeBannerBean> mHomeBannerBean=new ArrayList<>();
    public long timestamp;
    public HomeInsuranceData insuranceData=new HomeInsuranceData();
}
