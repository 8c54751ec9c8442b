/*
 * Declares the backend's HTTP endpoints for Retrofit, which builds the implementation from these
 * annotations. The method annotation gives the verb and path. Parameters become a request body
 * (@Body), form fields (@Field, @FieldMap), query parameters (@Query), path pieces (@Path) or a
 * whole URL (@Url). Each method returns an RxJava Observable that yields the parsed reply. Most
 * replies are typed as BaseResponse around a payload, and a few are parsed straight into their own
 * type. Several methods share one URL and differ only in the declared reply type, which decides
 * how the same JSON is read.
 */
package unnamed;

import com.briterel.wtsbxw.entry.Agent;
import com.briterel.wtsbxw.entry.AgentComment;
import com.briterel.wtsbxw.entry.AnswerList;
import com.briterel.wtsbxw.entry.AnswerType;
import com.briterel.wtsbxw.entry.ArticleDetailBean;
import com.briterel.wtsbxw.entry.ArticleDetailCommentBean;
import com.briterel.wtsbxw.entry.ArticleListBean;
import com.briterel.wtsbxw.entry.ArticleType;
import com.briterel.wtsbxw.entry.ChangePhoneBean;
import com.briterel.wtsbxw.entry.ClaimArticle;
import com.briterel.wtsbxw.entry.ClaimCase;
import com.briterel.wtsbxw.entry.ClaimList2;
import com.briterel.wtsbxw.entry.ClaimListBean;
import com.briterel.wtsbxw.entry.Company;
import com.briterel.wtsbxw.entry.GongYiListBean;
import com.briterel.wtsbxw.entry.HomeListInfo;
import com.briterel.wtsbxw.entry.InsuranceBaiKeDetail;
import com.briterel.wtsbxw.entry.InsuranceBaikeBean;
import com.briterel.wtsbxw.entry.JsVersion;
import com.briterel.wtsbxw.entry.MessageListBean;
import com.briterel.wtsbxw.entry.PageFx;
import com.briterel.wtsbxw.entry.Phone;
import com.briterel.wtsbxw.entry.ProductBean;
import com.briterel.wtsbxw.entry.Search;
import com.briterel.wtsbxw.entry.SplashAd;
import com.briterel.wtsbxw.entry.SuperMarketBannerBean;
import com.briterel.wtsbxw.entry.SuperMarketList;
import com.briterel.wtsbxw.entry.UpLoadImage;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.entry.UserCenter;
import com.briterel.wtsbxw.entry.UserInfo;
import com.briterel.wtsbxw.entry.WtsAppVersion;
import com.briterel.wtsbxw.entry.http.PhoneRegister;
import com.briterel.wtsbxw.entry.http.ToAsk;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 功 能：retrofit的service
 */
public interface ApiService {

    /**
     * The caller builds the RequestBody, so its content type and JSON shape are decided there, not
     * here; the reply payload is read as UserInfo.
     */
    @POST("/policy/V4_4/api/policyCount")
    Observable<BaseResponse<UserInfo>> getPolicyCount(@Body RequestBody requestBody);

    /**
     * Unlike most endpoints, the reply is parsed straight into User with no BaseResponse wrapper,
     * so User's fields must match the top level of the JSON.
     */
    @POST("/uc/login/wxauthorizeappuser")
    Observable<User> loginWithWechat(@Body RequestBody requestBody);


    /**
     * 发送验证码
     *
     * @param phone
     * @return
     */
    @FormUrlEncoded
    @POST("/captcha/send/captext")
    Observable<BaseResponse<Object>> getCaptext(@Field("phone") String phone);

    /**
     * 手机注册
     *
     * @param phoneRegister
     * @return
     */
    @POST("/uc/login/phoneRegister")
    Observable<User> phoneRegister(@Body PhoneRegister phoneRegister);


    /**
     * 修改手机号
     *
     * @param phoneRegister
     * @return
     */
    @POST("/uc/ucUser/api/updateUserMobile")
    Observable<User> changePhone(@Body PhoneRegister phoneRegister);


    /**
     * 修改手机号前先验证
     *
     * @param phoneRegister
     * @return
     */
    @POST("/uc/ucUser/api/sendSms")
    Observable<ChangePhoneBean> changePhoneSendMessage(@Body Phone phoneRegister);


    /**
     * 自动登录login/aliyun/login
     *
     * @return
     */
    @POST("/policy/login/aliyun/login")
    Observable<User> aliyunLogin(@Body RequestBody m);


    /**
     * The same URL is declared again by getInfo and InfoByCode with List<Map> and
     * List<Agent.Article> payloads; the converter builds the result from the declared type, so the
     * method chosen decides how one reply is parsed.
     */
    @POST("/app/infoConfig/api/getInfoByCode")
    Observable<BaseResponse<List<Object>>> getInfoByCode(@Body RequestBody requestBody);

    @POST
    Observable<Object> uploadFile(@Url String url, @Body MultipartBody body);

    /**
     * 热点搜索词汇
     *
     * @param useKey
     * @return
     */
    @FormUrlEncoded
    @POST("/policy/solr/topSearch")
    Observable<BaseResponse<List<String>>> topSearch(@FieldMap Map<String, String> useKey);


    /**
     * 搜索
     */
    @POST("/policy/solr/search")
    Observable<BaseResponse<Search>> search(@Body RequestBody m);


    /**
     * 保险知识事典
     *
     * @return
     */
    @GET("/app/insuranceBaike/api/typeList")
    Observable<BaseResponse<ArrayList<InsuranceBaikeBean>>> getInsuranceBaike(

    );

    /**
     * 保险知识事典
     *
     * @param param 搜索词
     * @return
     */
    @POST("/app/insuranceBaike/api/getInfoByKeyword")
    Observable<BaseResponse<String>> getKnowcledgerDetail(@Body InsuranceBaiKeDetail param
    );


    /**
     * Differs from productList only by the app segment in the path; both parse a list of
     * SuperMarketList.
     */
    @POST("/policy/productRelationType/api/app/product/list")
    Observable<BaseResponse<ArrayList<SuperMarketList>>> listProductRelation(@Body RequestBody requestBody);


    /**
     * The payload nests a PageResult holding the ClaimArticle list inside the usual BaseResponse
     * wrapper.
     */
    @POST("/app/api/column/articleList")
    Observable<BaseResponse<PageResult<ArrayList<ClaimArticle>>>> claimArticle(@Body RequestBody requestBody);

    /**
     * 获取web URL的JSON配置
     *
     * @param requestBody
     * @return
     */
    @POST("/app/infoConfig/api/getInfoByPrefix")
    Observable<BaseResponse<ClaimListBean>> getWebJson(@Body RequestBody requestBody);


    /**
     * Same endpoint as getInfoByCode; here each entry stays a raw Map, so the call site reads keys
     * by name.
     */
    @POST("/app/infoConfig/api/getInfoByCode")
    Observable<BaseResponse<List<Map>>> getInfo(@Body RequestBody requestBody);

    @POST("/policy/claimSettle/api/claimCase")
    Observable<BaseResponse<List<ClaimCase>>> claimCase(@Body RequestBody requestBody);

    /**
     * Same endpoint as getInfoByCode again, with entries parsed as Agent.Article.
     */
    @POST("/app/infoConfig/api/getInfoByCode")
    Observable<BaseResponse<List<Agent.Article>>> InfoByCode(@Body RequestBody requestBody);

    /**
     * Shares its URL with articleList, which reads the same endpoint's payload as ArticleListBean
     * instead of ClaimList2.
     */
    @POST("/app/articleCategory/api/article/list")
    Observable<BaseResponse<ClaimList2>> claimList2(@Body RequestBody requestBody);


    /**
     * getInfoByPrefix is also declared by getWebJson, getGongyiJson, confirmCompany and fenXiang.
     * The prefix asked for travels in the request body, and the declared type here expects a
     * payload that fits UserCenter.
     */
    @POST("/app/infoConfig/api/getInfoByPrefix")
    Observable<BaseResponse<UserCenter>> getWebUserInfoJson(@Body RequestBody requestBody);

    /**
     * Same prefix endpoint, with the payload read as GongYiListBean.
     */
    @POST("/app/infoConfig/api/getInfoByPrefix")
    Observable<BaseResponse<GongYiListBean>> getGongyiJson(@Body RequestBody requestBody);

    /**
     * 根据类型查询产品列表
     *
     * @param requestBody
     * @return
     */
    @POST("/policy/productRelationType/api/product/list")
    Observable<BaseResponse<ArrayList<SuperMarketList>>> productList(@Body RequestBody requestBody);


    /**
     * 超市Banner
     *
     * @param requestBody
     * @return
     */
    @POST("/app/banner/api/query")
    Observable<SuperMarketBannerBean> bannerQuery(@Body RequestBody requestBody);

    /**
     * 活动消息
     *
     * @param requestBody
     * @return
     */
    @POST("/app/appMessage/api/messagev5/activity")
    Observable<BaseResponse<MessageListBean>> messagev5Activity(@Body RequestBody requestBody);

    /**
     * 我的消息
     *
     * @param requestBody
     * @return
     */
    @POST("/app/appMessage/api/messagev5/my")
    Observable<BaseResponse<MessageListBean>> messagev5My(@Body RequestBody requestBody);

    /**
     * Takes no arguments; the payload is declared as Object, so its shape is not checked against
     * any type here.
     */
    @GET("/jdweigo/inviteDl/api/count")
    Observable<BaseResponse<Object>> getInviteNum();

    /**
     * The reply is a bare Object with no BaseResponse wrapper, so it is not read into any typed
     * result.
     */
    @POST("/policy/userTrace/api/addTrace")
    Observable<Object> addTrace(@Body RequestBody requestBody);

    /**
     * 1_8 is a fixed part of the path, not a parameter.
     */
    @POST("/app/articlecomment/api/query/1_8")
    Observable<BaseResponse<ArrayList<ArticleDetailCommentBean>>> articleCommentQuery(@Body RequestBody requestBody);

    /**
     * The payload is a single ArticleDetailCommentBean rather than the list that
     * articleCommentQuery returns.
     */
    @POST("/app/articlecomment/api/addComment")
    Observable<BaseResponse<ArticleDetailCommentBean>> articleCommentAddComment(@Body RequestBody requestBody);

    @POST("/app/article/api/detail")
    Observable<BaseResponse<ArticleDetailBean>> articleDetail(@Body RequestBody requestBody);

    /**
     * 记录文章阅读
     */
    @GET("/app/article/api/read/{articleId}")
    Observable<Object> readArticle(@Path("articleId") String articleId, @Query("userId") String userId);

    /**
     * Fixed 1_8 path segment again; the payload is a list of HomeListInfo, and its nested
     * ThemesItemListBean is the element type themeCfg returns.
     */
    @POST("/app/themes/allThemes/api/1_8")
    Observable<BaseResponse<ArrayList<HomeListInfo>>> themes1_8(@Body RequestBody requestBody);

    @POST("/app/infoConfig/api/turnonAdvertise")
    Observable<BaseResponse<ArrayList<SplashAd>>> turnonAdvertise(@Body RequestBody requestBody);

    @POST("/app/themes/api/themeCfg")
    Observable<BaseResponse<ArrayList<HomeListInfo.ThemesItemListBean>>> themeCfg(@Body RequestBody requestBody);

    /**
     * Returns one Agent.Person, while appAgent returns the enclosing Agent type.
     */
    @GET("/app/agent/api/currAgent")
    Observable<BaseResponse<Agent.Person>> currAgent();

    @GET("/app/agent/api/appAgent")
    Observable<BaseResponse<Agent>> appAgent();

    @POST("/app/agent/api/reserveAgent")
    Observable<BaseResponse<Object>> reserveAgent(@Body RequestBody requestBody);

    /**
     * The query string type=sqPostType is fixed in the annotation, so this call always asks for
     * the same dictionary.
     */
    @GET("/app/common/api/dic?type=sqPostType")
    Observable<BaseResponse<ArrayList<AnswerType>>> getSqPostTypeDicList();

    /**
     * The path has no leading slash, so Retrofit resolves it under the base URL's path; the paths
     * with a leading slash resolve from the host root instead. pageNum comes before pageSize here,
     * the reverse of postType, and both are plain ints, so swapped arguments still compile.
     */
    @GET("app/sq/mainpost/api/detail")
    Observable<BaseResponse<AnswerList>> getSqPostDetail(@Query("id") String id,
                                                         @Query("pageNum") int pageNum,
                                                         @Query("pageSize") int pageSize);

    /**
     * The post id goes out as the postId query parameter of a GET, and the payload is an Integer.
     */
    @GET("app/sq/mainpost/api/postUp")
    Observable<BaseResponse<Integer>> likePost(@Query("postId") String postId);

    /**
     * Same shape as likePost, keyed by replyId.
     */
    @GET("app/sq/mainpost/api/replyUp")
    Observable<BaseResponse<Integer>> likeReplyPost(@Query("replyId") String replyId);

    /**
     * The path is relative like the other sq calls; the caller builds the multipart body, and the
     * reply is parsed directly as UpLoadImage.
     */
    @POST("app/resmgr/upload")
    Observable<UpLoadImage> uploadImage(@Body MultipartBody multipartBody);


    /**
     * The converter serializes ToAsk as the request body; the payload comes back as an AnswerList.
     */
    @POST("app/sq/mainpost/api/pub")
    Observable<BaseResponse<AnswerList>> sqPost(@Body ToAsk toAsk);


    /**
     * Despite the parameter name, this takes a plain RequestBody, not a MultipartBody, so the
     * caller sets the content type.
     */
    @POST("app/sq/mainpost/api/reply")
    Observable<BaseResponse<Object>> sqPostReply(@Body RequestBody multipartBody);

    /**
     * This path has a leading slash, unlike the neighbouring sq paths, so it resolves from the
     * host root; the arguments run pageSize, then pageNum.
     */
    @GET("/app/sq/mainpost/api/type")
    Observable<BaseResponse<ArrayList<AnswerList>>> postType(
            @Query("postType") String postType,
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum);


    @FormUrlEncoded
    @POST("app/sq/mainpost/api/myReply")
    Observable<BaseResponse<ArrayList<AnswerList>>> getSqMyreplyDetail(@Field("pageSize") int pageSize,
                                                                       @Field("pageNum") int pageNum);

    /**
     * Same form-encoded paging as getSqMyreplyDetail, against the myPub path.
     */
    @FormUrlEncoded
    @POST("app/sq/mainpost/api/myPub")
    Observable<BaseResponse<ArrayList<AnswerList>>> getSqMypubDetail(@Field("pageSize") int pageSize,
                                                                     @Field("pageNum") int pageNum);

    @POST("/app/appVersion/api/getAppVersion")
    Observable<BaseResponse<ArrayList<WtsAppVersion>>> getAppVersion(@Body RequestBody requestBody);


    /**
     * A fixed path with no parameters; the payload is a list of JsVersion.
     */
    @GET("/app/infoConfig/api/getInfo/jsVersion")
    Observable<BaseResponse<ArrayList<JsVersion>>> getJsVersion();


    /**
     * 文章列表
     *
     * @param requestBody
     * @return
     */
    @POST("/app/articleCategory/api/article/list")
    Observable<BaseResponse<ArticleListBean>> articleList(@Body RequestBody requestBody);


    /**
     * 栏目列表
     */
    @GET("/app/api/columnList?type=5&code=")
    Observable<BaseResponse<ArrayList<ArticleType>>> columnList();

    /**
     * 获取全部保险公司
     */
    @GET("/policy/company/all")
    Observable<BaseResponse<List<Company>>> getAllCompany();

    /**
     * 绑定经纪人
     */
    @POST("/app/agent/api/bindAgent")
    Observable<BaseResponse<Object>> bindAgent(@Body RequestBody m);

    /**
     * 查询经纪人列表
     */
    @POST("/app/agent/api/queryList")
    Observable<BaseResponse<List<Agent.Person>>> queryAgentList(@Body RequestBody m);

    /**
     * 保险名称校验
     */
    @POST("/app/infoConfig/api/getInfoByPrefix")
    Observable<BaseResponse<ProductBean>> confirmCompany(@Body RequestBody m);

    /**
     * 分享配置
     */
    @POST("/app/infoConfig/api/getInfoByPrefix")
    Observable<BaseResponse<PageFx>> fenXiang(@Body RequestBody m);


    /**
     * 经纪人发布评论
     */
    @POST("/app/agent/api/comment/add")
    Observable<BaseResponse<Object>> agentCommentAdd(@Body RequestBody m);

    /**
     * 经纪人评论列表
     */
    @POST("/app/agent/api/comment/list")
    Observable<BaseResponse<List<AgentComment>>> agentCommentList(@Body RequestBody m);


    /**
     * 是否有未读消息
     */
    @GET("/app/appMessage/api/notread")
    Observable<BaseResponse<Boolean>> hasUnreadMessage();

    /**
     * 标记消息已读
     */
    @GET("/app/appMessage/api/read")
    Observable<BaseResponse<Object>> read(@Query("id") String id);


}
