/*
 * Jobs of MainActivity through the started activity under Robolectric.
 */
package com.ixrovik.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.window.OnBackInvokedCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Locale locale = Locale.getDefault();
    MainActivity app;
    WebView view;

    @After public void restore() {
        Locale.setDefault(locale);
        ShadowApplication.setEnableOnBackInvokedCallback(false);
    }

    // A WebView request for url, main frame or not.
    static WebResourceRequest req(final String url, final boolean main) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] { WebResourceRequest.class }, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        return m.getName().equals("getUrl") ? Uri.parse(url) : main;
                    }
                });
    }

    Intent started() { return shadowOf(app).getNextStartedActivity(); }

    ShadowWebView start() {
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = ReflectionHelpers.getField(app, "web");
        return shadowOf(view);
    }

    @Test public void startLoadsHomeForLanguageWithBridge() {
        Locale.setDefault(Locale.JAPAN);
        ShadowWebView web = start();
        assertEquals("https://www.ixrovik.com/ja", web.getLastLoadedUrl());
        Bridge b = (Bridge) web.getJavascriptInterface("Ixrovik");
        assertEquals("{\"platform\":\"android\",\"version\":\"" + Version.NAME + "\",\"code\":" + Version.CODE
                + ",\"sdk\":" + Build.VERSION.SDK_INT + "}", b.info());
        Locale.setDefault(Locale.FRANCE);
        assertEquals("https://www.ixrovik.com/", start().getLastLoadedUrl());
    }

    @Test public void startTidiesOldSharedFiles() throws Exception {
        File old = Files.write(RuntimeEnvironment.getApplication(), "old.txt", new byte[1]);
        File fresh = Files.write(RuntimeEnvironment.getApplication(), "fresh.txt", new byte[1]);
        old.setLastModified(System.currentTimeMillis() - 25L * 3600 * 1000);
        start();
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    @Test public void linksAreRoutedByKind() {
        ShadowWebView web = start();
        WebViewClient c = web.getWebViewClient();
        assertFalse(c.shouldOverrideUrlLoading(view, req("https://www.ixrovik.com/a", true)));
        assertTrue(c.shouldOverrideUrlLoading(view, req("http://ixrovik.com/b", true)));
        assertEquals("https://www.ixrovik.com/b", web.getLastLoadedUrl());
        assertTrue(c.shouldOverrideUrlLoading(view, req("https://example.org/", true)));
        assertEquals(Uri.parse("https://example.org/"), started().getData());
        assertTrue(c.shouldOverrideUrlLoading(view, req("mailto:a@b.c", true)));
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        assertTrue(c.shouldOverrideUrlLoading(view, req("intent://x#Intent;scheme=geo;component=a/.B;end", true)));
        Intent i = started();
        assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(i.getComponent());
        assertTrue(c.shouldOverrideUrlLoading(view, req("javascript:alert(1)", true)));
        assertNull(started());
        assertEquals("https://www.ixrovik.com/b", web.getLastLoadedUrl());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(c.shouldOverrideUrlLoading(view, req("noapp:x", true)));
        assertEquals(app.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
    }

    @Test public void backGoesThroughHistoryThenToSystem() {
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        ShadowWebView web = start();
        web.setCanGoBack(true);
        web.getWebViewClient().doUpdateVisitedHistory(view, "https://www.ixrovik.com/a", false);
        Object d = ReflectionHelpers.getField(app.getOnBackInvokedDispatcher(), "mActualDispatcher");
        ((OnBackInvokedCallback) ReflectionHelpers.callInstanceMethod(d, "getTopCallback")).onBackInvoked();
        app.onBackPressed();
        assertEquals(2, web.getGoBackInvocations());
        web.setCanGoBack(false);
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }

    @Test public void mainFrameErrorOffersRetry() {
        ShadowWebView web = start();
        web.getWebViewClient().onReceivedError(null, req("https://www.ixrovik.com/i.png", false), null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        web.getWebViewClient().onReceivedError(null, req("https://www.ixrovik.com/", true), null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web.getReloadInvocations());
    }

    @Test public void resumesOnlyAcceptedPage() {
        start();
        view.loadUrl("https://www.ixrovik.com/deals?x=1");
        app.onStop();
        assertEquals("https://www.ixrovik.com/deals?x=1", start().getLastLoadedUrl());
        view.loadUrl("https://www.ixrovik.com/a.pdf");
        app.onStop();
        assertEquals("https://www.ixrovik.com/deals?x=1", start().getLastLoadedUrl());
    }
}
