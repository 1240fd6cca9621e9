/*
 * Exercises MessageService under Robolectric against a local HttpServer whose /pull handler
 * records each request's query and answers with the status and body the test last set. setUp
 * writes the endpoint URL, uid, token and a one-second pull time into SettingsConfig, and gives
 * the shadow phone a device id. Each test then starts the service and blocks on the query queue,
 * one poll at a time. It checks the queries, the posted notifications or the static
 * MessageService.RETRY_TIME. tearDown destroys the service before it stops the server.
 */
package com.as.app.service;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.as.app.activity.MainActivity;
import com.as.app.config.SettingsConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    /**
     * The server's handler thread fills this queue and the test thread reads it with a timeout, so
     * the blocking queue is what hands each query across.
     */
    private final BlockingQueue<String> queries = new LinkedBlockingQueue<>();
    /**
     * The test thread writes status and body and the handler thread reads them, so they are
     * volatile: a change is seen by the next request.
     */
    private volatile int status = 200;
    private volatile String body = "";
    private HttpServer server;
    private Application app;
    private ServiceController<MessageService> service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the backlog of 0 asks for the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pull", exchange -> {
            int code = status;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The query is queued only after status and body were read above, so the answer to a
            // poll is fixed before nextPoll returns it; a change the test makes afterwards applies
            // from the following poll on.
            queries.add(exchange.getRequestURI().getQuery());
            // An empty body gives length 0, which HttpServer treats as a chunked response; closing
            // the stream below ends it.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The URL is built from the port the server actually bound.
        SettingsConfig.putString(app, "pull_base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/pull");
        SettingsConfig.putString(app, "uid", "u1");
        SettingsConfig.putString(app, "token", "t1");
        // One second, since pull_time is read as seconds (see the RETRY_TIME test below), so polls
        // come about 1000 ms apart.
        SettingsConfig.putInt(app, "pull_time", 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device id is what the first test expects to find as the uuid query parameter.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
    }

    @After
    public void tearDown() {
        // service stays null in tests that never call start, such as the RETRY_TIME test.
        if (service != null) {
            service.destroy();
        }
        server.stop(0);
    }

    /** Starts the service as startService does; its first poll, 20 s after the start, is moved to now. */
    private void start() throws Exception {
        service = Robolectric.buildService(MessageService.class);
        Field firstPoll = MessageService.class.getDeclaredField("START_TIME");
        firstPoll.setAccessible(true);
        // START_TIME is set on the instance from service.get() before create(), so the service
        // already sees 0 when it schedules the first poll.
        firstPoll.setLong(service.get(), 0L);
        service.create().startCommand(0, 1);
    }

    /** The query of the next poll; once it arrives the poll before it has been handled. */
    private String nextPoll() throws InterruptedException {
        String query = queries.poll(5, TimeUnit.SECONDS);
        assertNotNull("no poll", query);
        return query;
    }

    private Notification[] notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().toArray(new Notification[0]);
    }

    @Test
    public void pollsEveryPullTimeAndShowsTheMessageAsANotificationOpeningTheWebShell() throws Exception {
        // Every answer carries this body until a test changes it.
        body = "{\"token\":\"t2\",\"msg\":\"新消息\"}";
        start();
        String first = nextPoll();
        long firstAt = System.nanoTime();
        assertTrue(first, first.contains("uid=u1") && first.contains("token=t1") && first.contains("uuid=imei-1"));
        String second = nextPoll();
        // With pull_time 1 the gap should be about 1000 ms; 700 leaves room for timing noise.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - firstAt) > 700);
        // The second poll uses t2, the token from the first answer, instead of the stored t1.
        assertTrue(second, second.contains("token=t2"));
        Notification[] shown = notifications();
        assertEquals(1, shown.length);
        assertEquals("新消息", shadowOf(shown[0]).getContentText().toString());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown[0].contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aFailedPollLeavesTheNextOnesRunning() throws Exception {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setReadPhoneStatePermission(false); // the device id read throws
        start();
        // The device id read fails while the permission is off, so no request reaches the server
        // within 1.5 s, covering the polls at 0 s and at 1 s.
        assertNull(queries.poll(1500, TimeUnit.MILLISECONDS));
        phone.setReadPhoneStatePermission(true);
        // Once the permission is back, a later poll still arrives, so a failure did not end the
        // schedule.
        nextPoll();
    }

    @Test
    public void pullTimeSetsTheIntervalInSecondsAndZeroKeepsTheLastOne() {
        SettingsConfig.putInt(app, "pull_time", 30);
        Robolectric.buildService(MessageService.class).create().destroy();
        // 30 seconds becomes 30000 ms; RETRY_TIME is static, so it outlives the service instance
        // that set it.
        assertEquals(30000L, MessageService.RETRY_TIME);
        SettingsConfig.putInt(app, "pull_time", 0);
        Robolectric.buildService(MessageService.class).create().destroy();
        // A pull_time of 0 leaves the 30000 ms from the previous create in place.
        assertEquals(30000L, MessageService.RETRY_TIME);
    }

    @Test
    public void non200AnswersAreSkippedAndAnEmptyMessageOnlyUpdatesTheToken() throws Exception {
        status = 500;
        // The first answer is a 500 carrying a token and a message; neither should be used.
        body = "{\"token\":\"t9\",\"msg\":\"x\"}";
        start();
        nextPoll();
        status = 200;
        body = "{\"token\":\"t3\",\"msg\":\"\"}";
        // Status and body were read for the first poll before nextPoll returned, so the second
        // poll gets the 200 answer; it still sends t1, because the 500 answer's t9 was ignored.
        assertTrue(nextPoll().contains("token=t1"));
        // The third poll sends t3, so an answer with an empty msg still updates the token.
        assertTrue(nextPoll().contains("token=t3"));
        // Neither the 500 answer nor the empty message posted a notification.
        assertEquals(0, notifications().length);
    }
}
