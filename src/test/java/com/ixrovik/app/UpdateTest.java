/*
 * The update check at start, with the site's https address led to a loopback HTTP server.
 */
package com.ixrovik.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    static volatile String body = "";
    static volatile boolean served;
    MainActivity app;

    @BeforeClass public static void site() throws IOException {
        final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/app/android.json", new HttpHandler() { public void handle(HttpExchange x) throws IOException {
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write(body.getBytes("UTF-8"));
            x.close();
            served = true;
        }});
        s.start();
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() { public URLStreamHandler createURLStreamHandler(String p) {
            return !p.equals("https") ? null : new URLStreamHandler() { protected URLConnection openConnection(URL u) throws IOException {
                return new URL("http://127.0.0.1:" + s.getAddress().getPort() + u.getFile()).openConnection();
            }};
        }});
    }

    @After public void quiet() { body = ""; }

    // Start the app with the site answering json; the dialog that the check shows, if any.
    AlertDialog start(String json) throws InterruptedException {
        body = json;
        served = false;
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 40 && getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            if (served) shadowOf(Looper.getMainLooper()).idle();
        }
        return getLatestAlertDialog();
    }

    @Test public void newerCodeOffersUpdate() throws Exception {
        start("{\"code\": " + (Version.CODE + 1) + ", \"url\": \"https://www.ixrovik.com/a.apk\"}").getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.ixrovik.com/a.apk", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test public void sameCodeOrBadAnswerShowsNothing() throws Exception {
        assertNull(start("{\"code\": " + Version.CODE + ", \"url\": \"u\"}"));
        assertNull(start("not json"));
    }
}
