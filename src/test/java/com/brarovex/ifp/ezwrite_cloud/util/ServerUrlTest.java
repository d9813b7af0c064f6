/*
 * Checks how server URLs are chosen and used. Utility.getServerUrlByServerType picks a Config URL
 * from the build type and the region property, while FileUrlRequestTask and OtaCheckTask send
 * requests to URLs stored in the app's preferences. A local HttpServer records each request URI
 * and answers with mReply, so each test sets mReply before starting a task and reads mRequests
 * afterwards. The tasks run on the calling thread, and their results arrive only once the main
 * looper is idled.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brarovex.ifp.ezwrite_cloud.App;
import com.brarovex.ifp.ezwrite_cloud.Config;
import com.brarovex.ifp.ezwrite_cloud.storage.FileUrlRequestTask;
import com.brarovex.ifp.ezwrite_cloud.storage.OnUrlRequestListener;
import com.brarovex.ifp.ezwrite_cloud.updater.controller.OtaCheckTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = ServerUrlTest.NoAccountServiceApp.class)
public class ServerUrlTest {
    /** The app without the account service (Robolectric would connect it with a null binder). */
    public static class NoAccountServiceApp extends App {
        @Override
        public void onCreate() {
            // Declared before super.onCreate, so the declaration is already in place when App's
            // own start-up code runs.
            shadowOf(this).declareActionUnbindable("com.brarovex.accountsetting.apiservice");
            super.onCreate();
        }
    }

    private HttpServer mServer;
    private final List<String> mRequests = new ArrayList<>();
    private String mReply;
    private String mBase;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and mBase is then built from the port
        // actually assigned, so runs do not clash over a fixed port.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // Requests are recorded in arrival order, so index 0 is the first request a test's
            // task made.
            mRequests.add(exchange.getRequestURI().toString());
            byte[] body = mReply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private void setPref(String key, String value) {
        // commit writes synchronously, so a task started straight afterwards already reads the new
        // value.
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    @Test
    public void regionAndStageChooseConfigUrls() {
        // The cases build on one another, each keeping the build type and region set by earlier
        // lines. With "user" and no region the result is world production, and region CN gives
        // China production. "userdebug" switches to stage, and region "eu" falls back to the world
        // stage URL.
        ShadowBuild.setType("user");
        assertEquals(Config.WORLD_PRODUCTION_SOCKETIO_SERVER_URL, Utility.getServerUrlByServerType(Config.SOCKETIO_SERVER_URL));
        ShadowSystemProperties.override(Config.PRODUCT_REGION_KEY, "CN");
        assertEquals(Config.CHINA_PRODUCTION_WEB_SERVER_URL, Utility.getServerUrlByServerType(Config.WEB_SERVER_URL));
        ShadowBuild.setType("userdebug");
        assertEquals(Config.CHINA_STAGE_SOCKETIO_SERVER_URL, Utility.getServerUrlByServerType(Config.SOCKETIO_SERVER_URL));
        ShadowSystemProperties.override(Config.PRODUCT_REGION_KEY, "eu");
        assertEquals(Config.WORLD_STAGE_UPDATE_SERVER_URL, Utility.getServerUrlByServerType(Config.UPDATE_SERVER_URL));
    }

    @Test
    public void fileUrlRequestGoesToTheWebServerSetInPreferences() throws Exception {
        setPref(Config.WEB_SERVER_URL, mBase);
        mReply = "{\"download_url\":\"d\",\"upload_url\":\"u\"}";
        String[] got = new String[1];
        new FileUrlRequestTask(new WeakReference<>(RuntimeEnvironment.getApplication()), new OnUrlRequestListener() {
            @Override
            public void onSuccess(String filePath, String result) {
                got[0] = filePath + " " + result;
            }

            @Override
            public void onFailure() {
                got[0] = "failure";
            }
        }, true).executeOnExecutor(Runnable::run, "/sdcard/a.png", "image/png");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("/sdcard/a.png " + mReply, got[0]);
        // The mime type is URL-encoded into the type parameter, so "image/png" becomes
        // "image%2Fpng".
        assertEquals("/api/v1/storage/short_url?type=image%2Fpng", mRequests.get(0));
    }

    @Test
    public void updateCheckFillsDeviceFieldsIntoTheUrlSetInPreferences() {
        ShadowSystemProperties.override(Config.PROP_MODEL, "RP 8603");
        // The brace placeholders are filled from the device: the model property, the app's package
        // name and its version code.
        setPref(Config.UPDATE_SERVER_URL,
                mBase + "check?device_name={deviceName}&package_name={packageName}&version_code={versionCode}");
        // The test expects result code 2002 to count as a successful check.
        mReply = "{\"result_code\":2002}";
        Boolean[] ok = new Boolean[1];
        new OtaCheckTask(new WeakReference<>(RuntimeEnvironment.getApplication()), result -> ok[0] = result)
                .executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ok[0]);
        // The space in the model "RP 8603" is encoded as '+'.
        assertEquals("/check?device_name=RP+8603&package_name=com.brarovex.ifp.ezwrite_cloud&version_code=1",
                mRequests.get(0));
    }
}
