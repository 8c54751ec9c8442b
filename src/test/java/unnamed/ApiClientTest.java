package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.ArrayMap;

import com.briterel.wtsbxw.entry.JsVersion;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.ui.activities.BindPhoneActivity;
import com.briterel.wtsbxw.ui.activities.LoginProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * A new server per test instance; it is started on the port that the system property
     * wts.api.port names.
     */
    private final MockWebServer server = new MockWebServer();
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // this test plays the server itself, so the backend stand-in gives up the port
        StandInBackend.start().stop();
        // Integer.getInteger returns null when the property is absent, and unboxing it for start()
        // would then throw.
        server.start(Integer.getInteger("wts.api.port"));
        // The saved token tok-1 is what later requests must carry in the WTS_TOKEN_A header.
        User user = JsonUtils.getInstance().fromJson(
                "{\"token\":\"tok-1\",\"httpCode\":200,\"data\":{\"id\":\"7\",\"mobile\":\"13800000000\"}}", User.class);
        assertTrue(UserSession.getInstance().saveUser(user));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        UserSession.getInstance().clearUser();
    }

    /**
     * onSuccess reads the first element, so it is only used with responses whose data list is
     * non-empty.
     */
    private BaseObserver<ArrayList<JsVersion>> observer() {
        return new BaseObserver<ArrayList<JsVersion>>() {
            @Override
            public void onSuccess(ArrayList<JsVersion> versions) {
                results.add("data " + versions.get(0).getVersion());
            }

            @Override
            public void onFailure(String message) {
                results.add("error " + message);
            }
        };
    }

    @Test
    public void requestsCarryTheCommonParametersAndTheToken() throws Exception {
        // Queued in call order: the first serves the GET, the second the POST, whose empty list
        // never reaches an observer.
        server.enqueue(new MockResponse().setBody("{\"httpCode\":200,\"msg\":\"ok\",\"data\":[{\"version\":\"12\"}]}"));
        server.enqueue(new MockResponse().setBody("{\"httpCode\":200,\"msg\":\"ok\",\"data\":[]}"));

        ApiClient.getService().getJsVersion().subscribe(observer());
        RecordedRequest get = server.takeRequest();
        assertEquals("/app/infoConfig/api/getInfo/jsVersion", get.getRequestUrl().encodedPath());
        assertEquals("ANDROID", get.getRequestUrl().queryParameter("deviceType"));
        assertEquals("app", get.getRequestUrl().queryParameter("deviceTools"));
        assertEquals("5.3.4", get.getRequestUrl().queryParameter("appVersion"));
        assertEquals("tok-1", get.getHeader("WTS_TOKEN_A"));
        assertEquals("[data 12]", results.toString());

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("system", 0);
        // blockingFirst waits for the POST to finish, so takeRequest below has a recorded request.
        ApiClient.getService().getAppVersion(RequestBodies.buildJsonBody(params)).blockingFirst();
        RecordedRequest post = server.takeRequest();
        // Gson reads JSON numbers into an untyped map as Double, which is why system comes back as
        // 0.0.
        ArrayMap<?, ?> body = JsonUtils.getInstance().fromJson(post.getBody().readUtf8(), ArrayMap.class);
        assertEquals(0.0, body.get("system"));
        // The common parameters are merged into the JSON body as well as being added to the GET
        // query.
        assertEquals("ANDROID", body.get("deviceType"));
        assertEquals("5.3.4", body.get("appVersion"));
    }

    @Test
    public void observerTurnsTheEnvelopeIntoAMessageAndA403IntoALogin() {
        server.enqueue(new MockResponse().setBody("{\"httpCode\":500,\"msg\":\"服务繁忙\",\"data\":null}"));
        server.enqueue(new MockResponse().setBody("{\"httpCode\":500,\"msg\":\"x\",\"data\":{\"errorMsg\":\"参数错误\"}}"));
        server.enqueue(new MockResponse().setBody("{\"httpCode\":403,\"msg\":\"token expired\",\"data\":null}"));
        // A started screen is needed so the 403 handling has an activity to launch the login from.
        BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();

        ApiClient.getService().getJsVersion().subscribe(observer());
        ApiClient.getService().getJsVersion().subscribe(observer());
        // Results are checked right after subscribe, so delivery happens within the call. msg is
        // used when data is null, but data.errorMsg wins over msg ("x" is not shown).
        assertEquals("[error 服务繁忙, error 参数错误]", results.toString());

        ApiClient.getService().getJsVersion().subscribe(observer());
        assertEquals("error token expired", results.get(2));
        // After a 403 the saved user is gone and LoginProxyActivity is the next screen started.
        assertNull(UserSession.getInstance().loadUser());
        assertEquals(LoginProxyActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
