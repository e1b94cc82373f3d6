/*
 * MainActivity's jobs through the started activity under Robolectric; the site's https address is
 * led to a loopback HTTP server for the update check.
 */
package com.ixrovik.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.webkit.*;
import android.webkit.CookieManager;
import android.window.OnBackInvokedCallback;

import com.sun.net.httpserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.Locale;

/**
 * Each test builds MainActivity through start(), pulls out its private WebView and the bridge,
 * then drives the WebViewClient, download listener or bridge directly and reads started intents,
 * dialogs and toasts from Robolectric shadows. Proxy requests from req() stand in for WebView's
 * own. The update check reaches a loopback server set up once in site(); body and served are
 * shared between its handler thread and the test thread. restore() resets body, locale and the
 * back-callback switch after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Captured at construction so restore() can put back the locale that tests change.
     */
    private final Locale locale = Locale.getDefault();
    MainActivity app;
    WebView view;
    ShadowWebView web;
    /**
     * volatile because the handler reads body and writes served on the server's thread while the
     * test thread polls them.
     */
    static volatile String body = "";
    static volatile boolean served;

    @BeforeClass public static void site() throws IOException {
        // Port 0 lets the system pick a free port, read back later through getAddress().
        final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/app/android.json", new HttpHandler() { public void handle(HttpExchange x) throws IOException {
            // A length of 0 makes the response chunked, so the body length need not be known
            // first.
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write(body.getBytes("UTF-8"));
            x.close();
            // Set only after the answer is sent, so update() idles the main looper once the
            // checker thread can have posted its dialog.
            served = true;
        }});
        s.start();
        // The factory can be set only once per JVM, hence in @BeforeClass; returning null for
        // other protocols keeps their default handlers, and an https URL keeps its path and query
        // through u.getFile().
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() { public URLStreamHandler createURLStreamHandler(String p) {
            return !p.equals("https") ? null : new URLStreamHandler() { protected URLConnection openConnection(URL u) throws IOException {
                return new URL("http://127.0.0.1:" + s.getAddress().getPort() + u.getFile()).openConnection();
            }};
        }});
    }

    @After public void restore() {
        body = "";
        Locale.setDefault(locale);
        // Switched back off so later tests take the onBackPressed path.
        ShadowApplication.setEnableOnBackInvokedCallback(false);
    }

    /**
     * setup() runs the lifecycle through onCreate, so the first load, the tidy and the update
     * check all happen here; each call makes a new activity and repoints the fields at it.
     */
    Bridge start() {
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = ReflectionHelpers.getField(app, "web");
        web = shadowOf(view);
        return (Bridge) web.getJavascriptInterface("Ixrovik");
    }

    // A WebView request for url, main frame or not.
    static WebResourceRequest req(final String url, final boolean main) {
        // getUrl answers with the parsed url and every other method with main, which is what
        // isForMainFrame returns.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] { WebResourceRequest.class }, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        return m.getName().equals("getUrl") ? Uri.parse(url) : main;
                    }
                });
    }

    /**
     * true means the client kept the load from the WebView.
     */
    boolean go(String url) { return web.getWebViewClient().shouldOverrideUrlLoading(view, req(url, true)); }

    /**
     * Pops the next started intent, or null when none remain, so repeated calls walk them in
     * order.
     */
    Intent started() { return shadowOf(app).getNextStartedActivity(); }

    void click() {
        // -1 is the positive button; idling runs what its click handler posts.
        getLatestAlertDialog().getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void startLoadsLanguageHomeWithBridgeAndTidies() throws Exception {
        // Written before start() so the tidy in onCreate sees them: old is backdated 25 hours,
        // fresh is new, and only old must go.
        File old = Files.write(RuntimeEnvironment.getApplication(), "old.txt", new byte[1]);
        File fresh = Files.write(RuntimeEnvironment.getApplication(), "fresh.txt", new byte[1]);
        old.setLastModified(System.currentTimeMillis() - 25L * 3600 * 1000);
        Locale.setDefault(Locale.JAPAN);
        assertEquals("{\"platform\":\"android\",\"version\":\"" + Version.NAME + "\",\"code\":" + Version.CODE
                + ",\"sdk\":" + Build.VERSION.SDK_INT + "}", start().info());
        // Japanese gets a language path while French, below, falls back to the root.
        assertEquals("https://www.ixrovik.com/ja", web.getLastLoadedUrl());
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        Locale.setDefault(Locale.FRANCE);
        start();
        assertEquals("https://www.ixrovik.com/", web.getLastLoadedUrl());
    }

    @Test public void linksAreRoutedByKind() {
        start();
        assertFalse(go("https://www.ixrovik.com/a"));
        // Plain http on the bare host is rewritten and loaded by the client itself, so it returns
        // true.
        assertTrue(go("http://ixrovik.com/b"));
        assertEquals("https://www.ixrovik.com/b", web.getLastLoadedUrl());
        assertTrue(go("https://example.org/"));
        assertEquals(Uri.parse("https://example.org/"), started().getData());
        assertTrue(go("mailto:a@b.c"));
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        // The intent names a component; the client must clear it and add BROWSABLE before starting
        // it.
        assertTrue(go("intent://x#Intent;scheme=geo;component=a/.B;end"));
        Intent i = started();
        assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(i.getComponent());
        // javascript: is swallowed: nothing starts and the last load stays unchanged.
        assertTrue(go("javascript:alert(1)"));
        assertNull(started());
        assertEquals("https://www.ixrovik.com/b", web.getLastLoadedUrl());
        // Makes startActivity throw when no activity matches, so start() shows the no_app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(go("noapp:x"));
        assertEquals(app.getString(R.string.no_app), getTextOfLatestToast());
    }

    @Test public void backGoesThroughHistoryThenToSystem() {
        // With callbacks enabled, the callback that onCreate registers through Back33 can be found
        // in the dispatcher.
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        start();
        web.setCanGoBack(true);
        // Reports canGoBack true to Back33 through want().
        web.getWebViewClient().doUpdateVisitedHistory(view, "https://www.ixrovik.com/a", false);
        // Invokes the top callback as a system back gesture would; with the onBackPressed call
        // that follows, goBack runs twice.
        Object d = ReflectionHelpers.getField(app.getOnBackInvokedDispatcher(), "mActualDispatcher");
        ((OnBackInvokedCallback) ReflectionHelpers.callInstanceMethod(d, "getTopCallback")).onBackInvoked();
        app.onBackPressed();
        assertEquals(2, web.getGoBackInvocations());
        // Without history onBackPressed falls through to the system default, which finishes the
        // activity.
        web.setCanGoBack(false);
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }

    @Test public void mainFrameErrorOffersRetry() {
        start();
        // A sub-resource error returns early, so no dialog; the null error is never read.
        web.getWebViewClient().onReceivedError(view, req("https://www.ixrovik.com/i.png", false), null);
        assertNull(getLatestAlertDialog());
        web.getWebViewClient().onReceivedError(view, req("https://www.ixrovik.com/", true), null);
        click();
        assertEquals(1, web.getReloadInvocations());
    }

    @Test public void resumesOnlyAcceptedPage() {
        start();
        // A page with a query is stored by onStop and resumed; the pdf page is refused, leaving
        // the stored page in place for the next start.
        view.loadUrl("https://www.ixrovik.com/deals?x=1");
        app.onStop();
        start();
        assertEquals("https://www.ixrovik.com/deals?x=1", web.getLastLoadedUrl());
        view.loadUrl("https://www.ixrovik.com/a.pdf");
        app.onStop();
        start();
        assertEquals("https://www.ixrovik.com/deals?x=1", web.getLastLoadedUrl());
    }

    @Test public void shareSendsTextOrFiles() {
        Bridge b = start();
        b.share("{\"title\":\"T\",\"url\":\"u\"}");
        // The chooser wraps the real intent in EXTRA_INTENT.
        Intent i = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("T\nu", i.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", i.getType());
        b.share("{\"files\":[{\"name\":\"a.png\",\"data\":\"AQI=\"},{\"name\":\"b\",\"type\":\"image/jpeg\",\"data\":\"AQI=\"}]}");
        i = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, i.getAction());
        assertEquals("image/*", i.getType());
        assertEquals(Uri.parse("content://com.ixrovik.app.files/b"),
                i.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(1));
        // Neither the malformed JSON nor the call made off the site may start anything.
        b.share("{bad");
        view.loadUrl("https://example.org/");
        b.share("{}");
        assertNull(started());
    }

    @Test public void saveOffersOpenOrFails() {
        Bridge b = start();
        // The leading "../" must be dropped from the name, and a null mime is taken from the pdf
        // extension.
        b.save("../r.pdf", null, "AQI=");
        click();
        Intent i = started();
        assertEquals(Uri.parse("content://com.ixrovik.app.files/r.pdf"), i.getData());
        assertEquals("application/pdf", i.getType());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Base64.decode rejects a one-character payload, so save toasts and returns before any
        // dialog.
        b.save("x.txt", "text/plain", "A");
        assertEquals(app.getString(R.string.save_failed), getTextOfLatestToast());
    }

    @Test public void printReachesPrintManager() {
        // A blank title must still yield a print job; the shadow logs under the PrintManager tag.
        start().print("");
        assertFalse(ShadowLog.getLogsForTag("PrintManager").isEmpty());
    }

    @Test public void downloadIsQueuedWithCookies() {
        start();
        // The page's cookie must reach the Cookie header that onDownloadStart copies from
        // CookieManager.
        CookieManager.getInstance().setCookie("https://www.ixrovik.com/", "k=v");
        web.getDownloadListener().onDownloadStart("https://www.ixrovik.com/f", "UA", "attachment; filename=\"r.csv\"", "text/csv", 3);
        ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0));
        assertEquals("text/csv", r.getMimeType());
        assertEquals("r.csv", r.getDestination().getLastPathSegment());
        assertTrue(r.getRequestHeaders().toString().contains("k=v"));
        assertEquals(app.getString(R.string.downloading), getTextOfLatestToast());
        // DownloadManager.Request accepts only http and https, so a blob URL throws
        // IllegalArgumentException.
        web.getDownloadListener().onDownloadStart("blob:x", "UA", null, null, 0);
        assertEquals(app.getString(R.string.save_failed), getTextOfLatestToast());
    }

    // Start with the site answering json; the dialog that the update check shows, if any.
    AlertDialog update(String json) throws InterruptedException {
        // served is reset so the loop below idles only once this answer has gone out.
        body = json;
        served = false;
        start();
        // Polls up to 40 times 50 ms, two seconds; idling runs the offerUpdate posted by
        // runOnUiThread.
        for (int i = 0; i < 40 && getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            if (served) shadowOf(Looper.getMainLooper()).idle();
        }
        return getLatestAlertDialog();
    }

    @Test public void newerCodeOffersUpdate() throws Exception {
        // A code one above Version.CODE counts as newer; the positive button opens the given url.
        update("{\"code\": " + (Version.CODE + 1) + ", \"url\": \"https://www.ixrovik.com/a.apk\"}");
        click();
        assertEquals("https://www.ixrovik.com/a.apk", started().getDataString());
    }

    @Test public void sameCodeOrBadAnswerShowsNothing() throws Exception {
        // An equal code is not newer, and non-JSON throws inside the checker thread, where it is
        // swallowed.
        assertNull(update("{\"code\": " + Version.CODE + ", \"url\": \"u\"}"));
        assertNull(update("not json"));
    }
}
