/*
 * Tests the home weather, the beauty tips list and a tip's content against a MockWebServer that
 * answers in place of the API. startServer installs a dispatcher that picks a canned JSON reply by
 * request path, starts the server and sets the api.base.url property to its /plan/ address.
 * stopServer puts the old value back and shuts the server down. Every JSON reply embeds the
 * server's own /pic.png address, so the pictures the screens load come back here and get the
 * bundled image. weatherState lets a test change the home reply's state code before the activity
 * asks for it.
 */
package com.sylarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;
import com.sylarel.common.tools.UIHelper;
import com.sylarel.main.ui.MainActivity;
import com.sylarel.setting.ui.BeautyTipContentActivity;
import com.sylarel.setting.ui.BeautyTipsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import okio.Buffer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weather and tips from the server, here a local MockWebServer. */
public class ServerTest extends AppTestBase {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server and request
     * queue.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Spliced raw into the home reply as its state code: "0" is the case that shows the weather,
     * and "1" is set by the failure test.
     */
    private String weatherState = "0";
    /**
     * Read at construction, before startServer overwrites the property, so stopServer can restore
     * it.
     */
    private final String baseUrl = System.getProperty("api.base.url");

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The recorded path includes the query string, so the cases below match on the act
                // parameter.
                String path = request.getPath();
                // Built on each request so it carries the port that start() picked.
                String pic = server.url("/pic.png").toString();
                // The picture is matched exactly and first, so its path can never fall into the
                // JSON cases.
                if (path.equals("/pic.png")) return picture();
                if (path.contains("act=index,home")) {
                    return json("{\"state\":{\"code\":" + weatherState + "},\"data\":{\"weather\":"
                            + "{\"temperature\":\"3\",\"weather\":\"Sunny\",\"icon\":\"" + pic + "\"}}}");
                }
                // The list holds two tips, ids 4 and 9, both using the same picture.
                if (path.contains("act=article,list")) {
                    return json("{\"state\":{\"code\":0},\"data\":[{\"id\":4,\"title\":\"Warm water\",\"pic\":\"" + pic
                            + "\"},{\"id\":9,\"title\":\"Skin\",\"pic\":\"" + pic + "\"}]}");
                }
                // Any other path, including act=article,info, gets tip 9 with an HTML body.
                return json("{\"state\":{\"code\":0},\"data\":{\"id\":9,\"title\":\"Skin\",\"pic\":\"" + pic
                        + "\",\"content\":\"<p>Drink before you are thirsty.</p>\"}}");
            }
        });
        // start() binds the port, so server.url() on the next line only holds after it.
        server.start();
        System.setProperty("api.base.url", server.url("/plan/").toString());
    }

    @After
    public void stopServer() throws Exception {
        System.setProperty("api.base.url", baseUrl);
        server.shutdown();
    }

    private static MockResponse json(String body) {
        // DISCONNECT_AT_END closes the connection after each reply, so no connection is kept alive
        // between requests.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body)
                .setSocketPolicy(SocketPolicy.DISCONNECT_AT_END);
    }

    /** A 90 x 160 picture. */
    private static MockResponse picture() {
        // The bundled wake_up_bg image is served as the PNG; its 90 x 160 size is what the content
        // test's height ratio expects.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.mipmap.wake_up_bg)) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().readFrom(in))
                    .setSocketPolicy(SocketPolicy.DISCONNECT_AT_END);
        } catch (Exception e) {
            // Wrapped because dispatch cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * GPS is enabled and the last known location is set on the shadow before the activity is
     * built, so MainActivity already finds them when setup() runs create, start and resume.
     */
    private static MainActivity homeAt(double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheWeatherOfTheLastKnownLocation() throws Exception {
        final MainActivity home = homeAt(39.9, 116.4);
        // The icon comes from the /pic.png request that follows the weather reply, so a drawable
        // on it is awaited before the texts are read.
        idleUntil(() -> ((ImageView) home.findViewById(R.id.home_weather_icon)).getDrawable() != null);
        assertEquals("3\u2103", text(home, R.id.home_tem_id));
        assertEquals("Sunny", text(home, R.id.home_weather_id));
        // takeRequest gives the oldest request, which is the weather call, made before the
        // picture.
        assertTrue(server.takeRequest().getPath().endsWith("act=index,home&latlon=39.9,116.4"));
    }

    @Test
    public void failedStateLeavesTheWeatherAndNoConnectionIsTold() throws Exception {
        weatherState = "1";
        final MainActivity home = homeAt(31.2, 121.5);
        // Blocks until the weather request has arrived, so the loop below starts after the reply
        // has been sent.
        server.takeRequest();
        // 25 rounds of 20 ms give about 500 ms for the reply to be handled, with the main looper
        // drained each round; there is no change to wait on, because none should happen.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("", text(home, R.id.home_tem_id));

        // With the server down, the second activity's request cannot connect.
        server.shutdown();
        final MainActivity offline = homeAt(31.2, 121.5);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(offline.getString(R.string.net_error_no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(offline, R.id.home_tem_id));
    }

    @Test
    public void tipsAreListedAndATapOpensTheTipById() throws Exception {
        BeautyTipsActivity tips = Robolectric.buildActivity(BeautyTipsActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) tips.findViewById(R.id.beauty_tips_list);
        // The count reaches 2 once the list reply has been bound.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // RecyclerView creates child views only after measure and layout; a 480 x 800 pass lays
        // out both rows, so getChildAt(1) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View second = list.getChildAt(1);
        assertEquals("Skin", ((TextView) second.findViewById(R.id.beauty_title)).getText().toString());
        second.performClick();
        Intent open = shadowOf(tips).getNextStartedActivity();
        assertEquals(BeautyTipContentActivity.class.getName(), open.getComponent().getClassName());
        // The extra is the tip's id from the JSON (9), not its position (1).
        assertEquals(9, open.getIntExtra("aid", 0));
    }

    @Test
    public void tipContentShowsPictureTitleBodyAndSharesTheTip() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyTipContentActivity.class).putExtra("aid", 9);
        final BeautyTipContentActivity tip = Robolectric.buildActivity(BeautyTipContentActivity.class, intent).setup().get();
        // Expected top height = width * 160 / 90 with integer division; for example, width 300
        // gives 533.
        final int width = UIHelper.getScreenWidth(tip) - (int) UIHelper.dip2px(tip, 20);
        final View top = tip.findViewById(R.id.tip_content_top_layout);
        idleUntil(() -> top.getLayoutParams().height == width * 160 / 90);
        // The first recorded request must be the info call for aid 9; the picture request comes
        // after it.
        assertTrue(server.takeRequest().getPath().endsWith("act=article,info&aid=9"));
        assertEquals("Skin", text(tip, R.id.beauty_content_title));
        WebView web = (WebView) tip.findViewById(R.id.beauty_content_web);
        assertEquals("<p>Drink before you are thirsty.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        // Registers WeChat's share screens, so the share entries start an activity instead of
        // failing.
        SettingsTest.installWeChat();
        // A fixed host, not the mock server: the shared text is expected to be the title, a space
        // and this link.
        String link = "http://www.tips.example/plan/?act=article,info&aid=9";
        int[] entries = {R.id.share_weixin, R.id.share_comment};
        String[] screens = {SettingsTest.WECHAT_CHAT, SettingsTest.WECHAT_CIRCLE};
        View shareButton = ((ViewGroup) tip.findViewById(R.id.base_navigation_right)).getChildAt(0);
        assertEquals("Share", ((TextView) shareButton).getText().toString());
        // Each round taps Share again to open a sheet, then picks chat (i = 0) or circle (i = 1).
        for (int i = 0; i < 2; i++) {
            shareButton.performClick();
            Intent shared = SettingsTest.shareTo(tip, entries[i]);
            assertEquals(screens[i], shared.getComponent().getClassName());
            assertEquals("Skin", shared.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("Skin " + link, shared.getStringExtra(Intent.EXTRA_TEXT));
            // The shared stream is the tip's picture address on the mock server.
            assertEquals(server.url("/pic.png").toString(), shared.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        }
    }
}
