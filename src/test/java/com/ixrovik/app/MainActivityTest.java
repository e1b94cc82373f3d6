/*
 * Jobs of MainActivity through the started activity under Robolectric.
 */
package com.ixrovik.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Locale locale = Locale.getDefault();
    MainActivity app;

    @After public void restore() { Locale.setDefault(locale); }

    ShadowWebView start() {
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf((WebView) ReflectionHelpers.getField(app, "web"));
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
}
