/*
 * Maps deep-link host names to RouteInfo entries and checks whether a URI belongs to that set. The
 * constructor fills a HashMap once, and nothing later adds or removes entries. isRouteUri accepts
 * a URI only when its scheme is wts in any case, its host is non-empty, and the lower-cased host
 * is a key. hasRoute and getRoute look up their argument as given, so callers should pass the
 * lower-cased host. Several keys share one target class and differ only in the other RouteInfo
 * arguments.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;

final class DeepLinkRouter implements Serializable, Cloneable {
	
	/**
	 * There are 38 keys. HashMap rounds the initial capacity of 38 up to 64, and with the default
	 * 0.75 load factor the resize threshold is 48, so filling the map never triggers a resize. The
	 * field is transient, so the map is left out of the serialized form.
	 */
	private transient HashMap<java.lang.String, RouteInfo> routes = new HashMap<String, RouteInfo>(38);
	
	/**
	 * The table is built eagerly on construction, so lookups need no setup call.
	 */
	DeepLinkRouter() {
		initRoutes();
	}

	/**
	 * 初始化路由
	 * 
	 * 以下是通过deeplink跳转的定义，
	 * 1.
	 * allconsultant:AllConsultantActivity 全部代理人
	 * invitation:AppInviteProxyActivity 邀请代理人
	 * articledetail:ArticleDetailActivity 文章详情
	 * bindphone:BindPhoneActivity 绑定手机
	 * changephone:ChangePhoneActivity 更换手机号
	 * consultant:CheckAgentActivity 找代理人
	 * checkupgradeactivity:CheckUpgradeActivity
	 * claim:ClaimActivity 查询理赔
	 * questionanswerdetail:InsuranceAskDetailActivity 保险问答详情
	 * supermarket:InsuranceMallActivity 保险超市
	 * wechatlogin:LoginProxyActivity 微信登录
	 * phonelogin:LoginProxyActivity 手机登录
	 * logout:LogoutActivity 注销
	 * main:MainActivity 启动app
	 * message:MessageActivity 消息
	 * myask:MyAskActivity 我问过的问题
	 * xcx:OpenProxyActivity 打开微信小程序
	 * pdf:PDFViewActivity 浏览pdf
	 * searchcompany:SearchActivity 搜索保险公司
	 * searchproduct:SearchActivity 搜索产品
	 * mysetting:SettingActivity 设置
	 * share:SharePopupWindow 分享页
	 * browse:ShowGalleryActivity 浏览大图
	 * askquestion:ToAskActivity 去提问
	 * personalinfo:UserInfoDetailActivity 用户信息
	 * videoplayer:VideoPlayerActivity 视频播放
	 * web:WebActivity 展示普通的H5页面
	 * specialweb:WebActivity 展示特殊的H5页面
	 * 
	 * 2.
	 * 定义启动不同的tab
	 * discover:发现
	 * homepage:首页
	 * product:商品
	 * questionanswer:问答
	 * strategy:攻略
	 * mycenter:我的
	 * commonweal:公益
	 */

	private void initRoutes(){
		// The first argument uses camelCase in some entries while the map key is all lower case;
		// lookups in this class use only the map key.
		RouteInfo entry_009 = new RouteInfo("allconsultant", "", "com.briterel.wtsbxw.ui.activities.AllConsultantActivity", new int[0], "", false);

		RouteInfo entry_010 = new RouteInfo("invitation", "", "com.briterel.wtsbxw.ui.activities.AppInviteProxyActivity", new int[0], "", false);

		RouteInfo entry_011 = new RouteInfo("articleDetail", "", "com.briterel.wtsbxw.ui.activities.ArticleDetailActivity", new int[0], "", false);

		RouteInfo entry_012 = new RouteInfo("bindPhone", "", "com.briterel.wtsbxw.ui.activities.BindPhoneActivity", new int[0], "", false);

		RouteInfo entry_013 = new RouteInfo("changePhone", "", "com.briterel.wtsbxw.ui.activities.ChangePhoneActivity", new int[0], "", false);

		RouteInfo entry_014 = new RouteInfo("consultant", "", "com.briterel.wtsbxw.ui.activities.CheckAgentActivity", new int[0], "", false);

		RouteInfo entry_015 = new RouteInfo("CheckUpgradeActivity", "", "com.briterel.wtsbxw.ui.activities.CheckUpgradeActivity", new int[0], "", false);

		RouteInfo entry_016 = new RouteInfo("claim", "", "com.briterel.wtsbxw.ui.activities.ClaimActivity", new int[0], "", false);

		RouteInfo entry_017 = new RouteInfo("questionAnswerDetail", "", "com.briterel.wtsbxw.ui.activities.InsuranceAskDetailActivity", new int[0], "", false);

		// Only a few entries carry a non-empty second string, such as this one or the
		// "name=(int)value" forms below. This class passes the string to RouteInfo verbatim and
		// does not parse it.
		RouteInfo entry_018 = new RouteInfo("supermarket", "dcode=06", "com.briterel.wtsbxw.ui.activities.InsuranceMallActivity", new int[0], "", false);

		RouteInfo entry_019 = new RouteInfo("wechatLogin", "", "com.briterel.wtsbxw.ui.activities.LoginProxyActivity", new int[0], "", false);

		// wechatLogin and phoneLogin have the same target class, and their RouteInfo arguments
		// differ only in the first string.
		RouteInfo entry_020 = new RouteInfo("phoneLogin", "", "com.briterel.wtsbxw.ui.activities.LoginProxyActivity", new int[0], "", false);

		RouteInfo entry_021 = new RouteInfo("logout", "", "com.briterel.wtsbxw.ui.activities.LogoutActivity", new int[0], "", false);

		RouteInfo entry_022 = new RouteInfo("main", "", "com.briterel.wtsbxw.ui.activities.MainActivity", new int[0], "", false);

		RouteInfo entry_023 = new RouteInfo("message", "", "com.briterel.wtsbxw.ui.activities.MessageActivity", new int[0], "", false);

		RouteInfo entry_024 = new RouteInfo("myAsk", "", "com.briterel.wtsbxw.ui.activities.MyAskActivity", new int[0], "", false);

		RouteInfo entry_025 = new RouteInfo("xcx", "type=(int)1", "com.briterel.wtsbxw.ui.activities.OpenProxyActivity", new int[0], "", false);

		RouteInfo entry_026 = new RouteInfo("pdf", "", "com.briterel.wtsbxw.ui.activities.PDFViewActivity", new int[0], "", false);

		// searchCompany and searchProduct both target SearchActivity and differ only in the
		// search_category value, 1 versus 2.
		RouteInfo entry_027 = new RouteInfo("searchCompany", "search_category=(int)1", "com.briterel.wtsbxw.ui.activities.SearchActivity", new int[0], "", false);

		RouteInfo entry_028 = new RouteInfo("searchProduct", "search_category=(int)2", "com.briterel.wtsbxw.ui.activities.SearchActivity", new int[0], "", false);

		RouteInfo entry_029 = new RouteInfo("mySetting", "", "com.briterel.wtsbxw.ui.activities.SettingActivity", new int[0], "", false);

		RouteInfo entry_030 = new RouteInfo("share", "", "com.briterel.wtsbxw.ui.activities.SharePopupWindow", new int[0], "", false);

		RouteInfo entry_031 = new RouteInfo("browse", "position=(int)0", "com.briterel.wtsbxw.ui.activities.ShowGalleryActivity", new int[0], "", false);

		RouteInfo entry_032 = new RouteInfo("askQuestion", "", "com.briterel.wtsbxw.ui.activities.ToAskActivity", new int[0], "", false);

		RouteInfo entry_033 = new RouteInfo("personalInfo", "", "com.briterel.wtsbxw.ui.activities.UserInfoDetailActivity", new int[0], "", false);

		RouteInfo entry_034 = new RouteInfo("videoPlayer", "", "com.briterel.wtsbxw.ui.activities.VideoPlayerActivity", new int[0], "", false);

		// web and specialWeb share WebActivity; only web passes force=(int)0 as its second string.
		RouteInfo entry_035 = new RouteInfo("web", "force=(int)0", "com.briterel.wtsbxw.ui.activities.WebActivity", new int[0], "", false);

		RouteInfo entry_036 = new RouteInfo("specialWeb", "", "com.briterel.wtsbxw.ui.activities.WebActivity", new int[0], "", false);

		// Tab entries target MainActivity with a one-element int array and MainActivity again as
		// the fourth string. discover, homepage and product carry 2, 0 and 1.
		RouteInfo entry_037 = new RouteInfo("discover", "", "com.briterel.wtsbxw.ui.activities.MainActivity", new int[]{2}, "com.briterel.wtsbxw.ui.activities.MainActivity", false);

		RouteInfo entry_038 = new RouteInfo("homepage", "", "com.briterel.wtsbxw.ui.activities.MainActivity", new int[]{0}, "com.briterel.wtsbxw.ui.activities.MainActivity", false);

		RouteInfo entry_039 = new RouteInfo("product", "", "com.briterel.wtsbxw.ui.activities.MainActivity", new int[]{1}, "com.briterel.wtsbxw.ui.activities.MainActivity", false);

		// These four entries use two-element arrays and name RaidersFragment as the fourth string.
		// All start with 2, matching discover's value, and the second element runs 0 to 3:
		// insuranceStrategy {2,0}, productAnalysis {2,1}, insuranceEncyclopedia {2,2},
		// questionAnswer {2,3}.
		RouteInfo entry_040 = new RouteInfo("questionAnswer", "", "com.briterel.wtsbxw.ui.activities.MainActivity", new int[]{2,3}, "com.briterel.wtsbxw.ui.fragments.raiders.RaidersFragment", false);
		RouteInfo entry_4002 = new RouteInfo("insuranceEncyclopedia", "", "com.briterel.wtsbxw.ui.activities.MainActivity", new int[]{2,2}, "com.briterel.wtsbxw.ui.fragments.raiders.RaidersFragment", false);
		RouteInfo entry_4003 = new RouteInfo("insuranceStrategy", "", "com.briterel.wtsbxw.ui.activities.MainActivity", new int[]{2,0}, "com.briterel.wtsbxw.ui.fragments.raiders.RaidersFragment", false);
		RouteInfo entry_4004 = new RouteInfo("productAnalysis", "", "com.briterel.wtsbxw.ui.activities.MainActivity", new int[]{2,1}, "com.briterel.wtsbxw.ui.fragments.raiders.RaidersFragment", false);

		RouteInfo entry_041 = new RouteInfo("strategy", "", "com.briterel.wtsbxw.ui.activities.MainActivity", new int[]{3}, "com.briterel.wtsbxw.ui.activities.MainActivity", false);

		RouteInfo entry_042 = new RouteInfo("mycenter", "", "com.briterel.wtsbxw.ui.activities.MainActivity", new int[]{4}, "com.briterel.wtsbxw.ui.activities.MainActivity", false);

		// commonweal carries the same array {4} as mycenter, so its RouteInfo arguments differ
		// from mycenter's only in the first string.
		RouteInfo entry_043 = new RouteInfo("commonweal", "", "com.briterel.wtsbxw.ui.activities.MainActivity", new int[]{4}, "com.briterel.wtsbxw.ui.activities.MainActivity", false);

		// keys are lower case so that they match the lower-cased uri host
		routes.put("allconsultant", entry_009);
		routes.put("invitation", entry_010);
		routes.put("articledetail", entry_011);
		
		// Each key appears once. Adding a second put with an existing key would silently replace
		// the earlier RouteInfo.
		routes.put("bindphone", entry_012);
		routes.put("changephone", entry_013);
		routes.put("consultant", entry_014);
		routes.put("checkupgradeactivity", entry_015);
		routes.put("claim", entry_016);
		routes.put("questionanswerdetail", entry_017);
		routes.put("supermarket", entry_018);
		routes.put("wechatlogin", entry_019);
		routes.put("phonelogin", entry_020);
		routes.put("logout", entry_021);
		routes.put("main", entry_022);
		routes.put("message", entry_023);
		routes.put("myask", entry_024);
		routes.put("xcx", entry_025);
		routes.put("pdf", entry_026);
		routes.put("searchcompany", entry_027);
		routes.put("searchproduct", entry_028);
		routes.put("mysetting", entry_029);
		routes.put("share", entry_030);
		routes.put("browse", entry_031);
		routes.put("askquestion", entry_032);
		routes.put("personalinfo", entry_033);
		routes.put("videoplayer", entry_034);
		routes.put("web", entry_035);
		routes.put("specialweb", entry_036);
		routes.put("discover", entry_037);
		routes.put("homepage", entry_038);
		routes.put("product", entry_039);
		routes.put("questionanswer", entry_040);
		routes.put("insuranceencyclopedia", entry_4002);
		routes.put("insurancestrategy", entry_4003);
		routes.put("productanalysis", entry_4004);
		routes.put("strategy", entry_041);
		routes.put("mycenter", entry_042);
		routes.put("commonweal", entry_043);
	}
	
	/**
	 * Exact, case-sensitive match: "articledetail" is found, but "articleDetail" is not.
	 */
	public boolean hasRoute(String identify) {
		return routes.containsKey(identify);
	}
	
	/**
	 * Returns null for an unknown key, so callers should check hasRoute or handle null.
	 */
	public RouteInfo getRoute(String identify) {
		return routes.get(identify);
	}
	
	public boolean isRouteUri(URI uri) {
		return uri != null && "wts".equalsIgnoreCase(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost()) && hasRoute(uri.getHost().toLowerCase());
	}

}
