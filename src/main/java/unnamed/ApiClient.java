/*
 * Builds the one Retrofit service the app uses for backend calls, along with the OkHttp client
 * beneath it. The first getService call creates an ApiClient. Its constructor builds Retrofit on a
 * client from createClient and stores the generated ApiService in a static field. Each request
 * first passes through SignInterceptor, which merges device and version parameters into GET
 * queries and POST bodies. It then passes through TokenInterceptor, which sets fixed headers and
 * attaches the stored user's token. Cookies come from the shared CookieJarHolder jar, and
 * responses go to a disk cache under the app's cache directory.
 */
package unnamed;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.briterel.wtsbxw.WtsApp;
import com.briterel.wtsbxw.entry.User;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {
    /**
     * Guards the first construction in getService; because service and serviceFactory are static,
     * one client and service serve the whole process.
     */
    private static final Object lock = new Object();
    /**
     * Assigned only by the constructor; getService returns it once serviceFactory has been
     * created.
     */
    private static volatile ApiService service;
    private static ApiClient serviceFactory;
    /** The backend's address; the system property wts.api.baseUrl points the app at another server. */
    public static final String BASE_URL = System.getProperty("wts.api.baseUrl", "https://api.portal.example");
    private String userAgent = System.getProperty("http.agent");
    /**
     * TokenInterceptor matches these with startsWith, so any path or query after them is also
     * exempt. Each is built from BASE_URL, so they follow the wts.api.baseUrl override.
     */
    private static final String[] tokenExemptUrls = new String[]{BASE_URL + "/uc/login/phoneRegister", BASE_URL + "/uc/login/wxauthorizeappuser", BASE_URL + "/policy/login/aliyun/login"};
    private Retrofit retrofit;
    /**
     * Called once per ApiClient through getRetrofit. Interceptors added with addInterceptor run in
     * the order added, so signing happens before TokenInterceptor sees the request.
     */
    private synchronized OkHttpClient createClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // At level NONE the network logging interceptor writes nothing; raising the level here is
        // enough to turn logging on.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);

        if (WtsApp.getInstance().isDebuggable()) {
            clientBuilder.sslSocketFactory(TlsHelper.createSslSocketFactory())
                    .hostnameVerifier(TlsHelper.createHostnameVerifier());
        }

        clientBuilder.addInterceptor(new SignInterceptor());
        clientBuilder.addInterceptor(new TokenInterceptor());

        String cachePath = WtsApp.getInstance().getApplicationContext().getCacheDir() + File.separator + "cache";
        // 50 * 1024 * 1024 = 52,428,800 bytes is the most the cache under getCacheDir()/cache may
        // hold.
        Cache sCache = new Cache(new File(cachePath), 50 * 1024 * 1024);
        clientBuilder.cache(sCache);

        // One two-minute limit is used for connecting, reading and writing alike.
        int connectTimeout = 2;
        clientBuilder.connectTimeout(connectTimeout, TimeUnit.MINUTES);
        clientBuilder.readTimeout(connectTimeout, TimeUnit.MINUTES);
        clientBuilder.writeTimeout(connectTimeout, TimeUnit.MINUTES);
        clientBuilder.retryOnConnectionFailure(true);
        // Uses the persistent jar from CookieJarHolder, so server cookies survive restarts until
        // clearCookies is called.
        clientBuilder.cookieJar(CookieJarHolder.getInstance().getCookieJar());
        return clientBuilder.build();
    }

    /**
     * Runs only from getService under lock; this assignment is what fills the static service field
     * that getService returns.
     */
    private ApiClient() {
        service = getRetrofit().create(ApiService.class);
    }

    /**
     * Lazily builds Retrofit with BASE_URL, RxJava2 call adapters, the client from createClient,
     * and a lenient Gson. That Gson writes nulls and reads Double and double through
     * DoubleTypeAdapter.
     */
    private Retrofit getRetrofit() {
        if (retrofit == null) {
             retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(createClient())
                    .addConverterFactory(GsonConverterFactory.create(
                            new GsonBuilder().setLenient()
                                    .serializeNulls()
                                    .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                                    .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                                    .create()))
                    .build();
        }
        return retrofit;
    }

    public static ApiService getService() {
        // Double-checked creation: the outer test skips the lock after the first call, and the
        // inner test stops two racing threads from both building a client.
        if (serviceFactory == null) {
            synchronized (lock) {
                if (serviceFactory == null) {
                    serviceFactory = new ApiClient();
                }
            }
        }
        return service;
    }

    /**
     * Sets fixed headers on every request and adds the stored user's token to all but the exempt
     * URLs.
     */
    static final class TokenInterceptor implements Interceptor {
        private TokenInterceptor() {
        }

        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            // addHeader appends, so a Content-Type the caller already set is sent alongside this
            // one. User-Agent is removed first so only the fixed value goes out.
            Request request = original.newBuilder()
                    .addHeader("Content-Type", "application/json;charset=UTF-8")
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", " portalApp/5.3.4 ")
                    .build();
            // With no stored user or an empty token, only the fixed headers are added.
            User user = UserSession.getInstance().loadUser();
            if (user != null && !TextUtils.isEmpty(user.token)) {
                // The login endpoints are called without the token
                boolean matched = false;
                // chain.request() here is the request as SignInterceptor passed it on; its
                // appended query parameters come after the path, so the prefix match is
                // unaffected.
                String url = chain.request().url().toString();
                String[] exemptUrls = tokenExemptUrls;
                int count = exemptUrls.length;
                String exempted;
                for (int index = 0; index < count; ++index) {
                    exempted = exemptUrls[index];
                    if (url.startsWith(exempted)) {
                        matched = true;
                        break;
                    }
                }
                // Example: BASE_URL + "/uc/login/phoneRegister?x=1" sets matched, so no
                // WTS_TOKEN_A header is added; every other URL gets one.
                if (!matched) {
                    request = request.newBuilder()
                            .addHeader("WTS_TOKEN_A", user.token)
                            .build();
                }
            }
            return chain.proceed(request);
        }
    }

    static final class SignInterceptor implements Interceptor {


        private SignInterceptor() {
        }

        // Adds the common device and version parameters to GET queries and POST bodies
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String reqMethod = request.method();
            try {
                ArrayMap<String, Object> params = new ArrayMap();
                HttpUrl httpUrl = request.url();
                String oriUrl = httpUrl.toString();
                // These two message endpoints get every common parameter except deviceType;
                // contains matches them anywhere in the URL.
                if (!oriUrl.contains("/app/appMessage/api/messagev5/my") && !oriUrl.contains("/app/appMessage/api/messagev5/activity")) {
                    params.put("deviceType", "ANDROID");
                }

                params.put("deviceTools", "app");
                params.put("appVersion", "5.3.4");
                // Example: for ?appVersion=5.0, only deviceType and deviceTools are appended, and
                // appVersion stays 5.0.
                if (reqMethod.equals("GET")) {
                    // The URL's own query keeps its values; only the common parameters it lacks are added.
                    params.keySet().removeAll(httpUrl.queryParameterNames());
                    HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                    for (int i = 0; i < params.size(); ++i) {
                        urlBuilder.addQueryParameter(params.keyAt(i), "" + params.valueAt(i));
                    }

                    request = request.newBuilder()
                            .url(urlBuilder.build())
                            .build();
                } else if (reqMethod.equals("POST")) {
                    // Form bodies are rebuilt according to their content type; any other POST body
                    // is read as a JSON object.
                    RequestBody reqBody = request.body();
                    ArrayMap<String, Object> originParams = new ArrayMap();
                    String bodyStr;
                    if (reqBody instanceof FormBody) {
                        for(int i = 0; i < ((FormBody)reqBody).size(); ++i) {
                            originParams.put(((FormBody)reqBody).name(i), ((FormBody)reqBody).value(i));
                        }

                        // Copied after the common values, so a form field with the same name wins;
                        // for example, a form appVersion of 6.0 is sent as 6.0.
                        params.putAll(originParams);
                        MediaType mediaType = request.body().contentType();
                        // A content type matching neither the form type nor the JSON type, or no
                        // content type at all, leaves the original body in place.
                        if (mediaType != null) {
                            if (RequestBodies.FORM_MEDIA_TYPE.type().equalsIgnoreCase(mediaType.type()) && RequestBodies.FORM_MEDIA_TYPE.subtype().equalsIgnoreCase(mediaType.subtype())) {
                                RequestBody body = RequestBodies.buildFormBody(params);
                                request = request.newBuilder()
                                        .post(body)
                                        .build();
                            } else if (RequestBodies.JSON_MEDIA_TYPE.type().equalsIgnoreCase(mediaType.type()) && RequestBodies.JSON_MEDIA_TYPE.subtype().equalsIgnoreCase(mediaType.subtype())) {
                                RequestBody body = RequestBodies.buildJsonBody(params);
                                request = request.newBuilder()
                                        .post(body)
                                        .build();
                            }
                        }
                    } else {
                        // Reads the whole body as UTF-8 and parses it into a map. Its values are
                        // put after the common ones, so they win on duplicate keys, and the merged
                        // map is sent back as JSON.
                        Buffer buf = new Buffer();
                        reqBody.writeTo(buf);
                        bodyStr = buf.readUtf8();
                        ArrayMap<String, Object> bodyParams = JsonUtils.getInstance().fromJson(bodyStr, ArrayMap.class);
                        params.putAll(bodyParams);
                        RequestBody body = RequestBodies.buildJsonBody(JsonUtils.getInstance().toJson(params));
                        request = request.newBuilder()
                                .post(body)
                                .build();
                    }
                }
            } catch (Exception e) {
                // Any exception above, such as a body that fails to parse, leaves request
                // unchanged, because each branch reassigns it only at the end.
                e.printStackTrace();
            }

            return chain.proceed(request);
        }
    }

    static class TlsHelper {
        public static SSLSocketFactory createSslSocketFactory() {
            try {
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, createTrustManagers(), new SecureRandom());
                return sc.getSocketFactory();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        private static TrustManager[] createTrustManagers() {
            return new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {

                        }

                        @Override
                        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {

                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };
        }

        public static HostnameVerifier createHostnameVerifier() {
            return new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };
        }
    }
}
