/*
 * Tests the push path end to end under Robolectric: the launcher's intent starts PushService,
 * getMsg() fetches a message from a TestServer, the service handler turns it into a notification,
 * and tapping that opens the screen its type names. poll() stands in for the service's worker by
 * calling getMsg() on the test thread and queueing the answer on the handler, then draining the
 * main looper so the notification exists before it is read. Types 1, 2 and 3 lead to product
 * detail, product list and a web page; other types post nothing. The ts of the last shown message
 * is kept in SharedPreferences and sent as the ts query of the next fetch.
 */
package com.braneza.mfjshop.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.braneza.mfjshop.TestServer;
import com.braneza.mfjshop.activity.A0_LaunchActivity;
import com.braneza.mfjshop.activity.B1_ProductListActivity;
import com.braneza.mfjshop.activity.B2_ProductDetailActivity;
import com.braneza.mfjshop.activity.PushMsgWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    TestServer server;

    @Before
    public void startServer() throws Exception {
        // Port 80, because the uri assertions below expect getMsg() requests to arrive here.
        server = new TestServer(80);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app as its launcher does and starts PushService with the intent the launcher sent. */
    PushService start() {
        Robolectric.buildActivity(A0_LaunchActivity.class).create();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1).get();
    }

    /** Polls the server with getMsg() and hands the answer to the handler as the worker does. */
    Notification poll(PushService service, String answer) {
        server.body = answer;
        Message message = service.handler.obtainMessage();
        // The raw answer travels under the "data" key with what set to HAS_MSG, the shape the
        // handler reads; obtainMessage() already targets service.handler.
        message.what = PushService.HAS_MSG;
        Bundle bundle = new Bundle();
        // getMsg() blocks on the HTTP request here, so server.uri is set before the handler ever
        // runs.
        bundle.putString("data", service.getMsg());
        message.setData(bundle);
        service.handler.sendMessage(message);
        // Delivers the queued message; without this the handler would not have run when the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> all = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Null means the answer posted nothing, as for an unknown type; the later polls in one
        // test read their newest message from index 0.
        return all.isEmpty() ? null : all.get(0);
    }

    /** The screen that tapping the notification opens. */
    <T extends Activity> T tap(Notification notification, Class<T> screen) {
        // getSavedIntent() exposes the intent wrapped in the notification's PendingIntent, so its
        // target can be checked and the intent replayed.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so onCreate has set the content view before the
        // screen is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The one view a screen shows. */
    static View content(Activity screen) {
        // setContentView puts its view as the only child of the android.R.id.content frame, so
        // child 0 is the TextView or WebView the activity made.
        return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launcherStartsPushServiceWithAppName() {
        A0_LaunchActivity launcher = Robolectric.buildActivity(A0_LaunchActivity.class).create().get();
        Intent intent = shadowOf(launcher).getNextStartedService();
        assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
        // "Shop" is the app_name string resource the launcher reads.
        assertEquals("Shop", intent.getStringExtra("app_name"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void eachTypePostsANotificationThatOpensItsScreen() {
        PushService service = start();

        Notification goods = poll(service, "{\"title\":\"New\",\"text\":\"Goods in\",\"type\":1,\"ts\":1,\"goodid\":7}");
        assertEquals("New", goods.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Goods in", goods.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The ticker carries the app name the launcher passed in its app_name extra.
        assertEquals("Shop", goods.tickerText.toString());
        B2_ProductDetailActivity detail = tap(goods, B2_ProductDetailActivity.class);
        assertEquals("Goods 7", ((TextView) content(detail)).getText().toString());
        // A second goods message checks that its tap carries goodid 8, not the 7 held by the first
        // notification's intent.
        Notification next = poll(service, "{\"title\":\"New\",\"text\":\"More\",\"type\":1,\"ts\":2,\"goodid\":8}");
        assertEquals("Goods 8", ((TextView) content(tap(next, B2_ProductDetailActivity.class))).getText().toString());

        Notification discount = poll(service, "{\"title\":\"Sale\",\"text\":\"Off\",\"type\":2,\"ts\":2,\"catid\":5}");
        assertEquals("Sale", discount.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        B1_ProductListActivity list = tap(discount, B1_ProductListActivity.class);
        // catid 5 reaches the list screen as category_id inside the filter JSON.
        assertEquals("Category 5", ((TextView) content(list)).getText().toString());

        Notification url = poll(service, "{\"title\":\"News\",\"text\":\"Read\",\"type\":3,\"ts\":3,\"url\":\"http://push.example/n.html\"}");
        assertEquals("News", url.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        PushMsgWebActivity web = tap(url, PushMsgWebActivity.class);
        WebView webView = (WebView) content(web);
        // The shadow records the URL handed to loadUrl instead of fetching the page.
        assertEquals("http://push.example/n.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void tsIsKeptAndSentWhileAnUnknownTypePostsNothing() {
        PushService service = start();
        // The first fetch sends ts=0, since nothing is stored yet; type 9 is no known type, so no
        // notification appears.
        assertNull(poll(service, "{\"title\":\"?\",\"text\":\"?\",\"type\":9,\"ts\":5}"));
        assertEquals("/app/pushmsg.php?ts=0", server.uri);

        poll(service, "{\"title\":\"New\",\"text\":\"Goods in\",\"type\":1,\"ts\":100,\"goodid\":7}");
        poll(service, "{\"title\":\"?\",\"text\":\"?\",\"type\":9,\"ts\":200}");
        // After the shown type 1 message with ts 100, the unknown type with ts 200 was fetched
        // with ts=100 and leaves last_ts at 100.
        assertEquals("/app/pushmsg.php?ts=100", server.uri);
        assertEquals(100, service.getSharedPreferences("mySP2", Context.MODE_PRIVATE).getLong("last_ts", 0));

        // A second service instance reads last_ts back from SharedPreferences, so its first fetch
        // also sends ts=100.
        start().getMsg();
        assertEquals("/app/pushmsg.php?ts=100", server.uri);
    }
}
