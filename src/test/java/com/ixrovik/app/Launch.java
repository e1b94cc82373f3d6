/*
 * The app's start under Robolectric, its host here: mvn -q test -Dtest=Launch prints the URL that
 * the WebView loaded and what the page's Ixrovik.info() returns.
 */
package com.ixrovik.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test public void start() {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) ReflectionHelpers.getField(app, "web"));
        System.out.println(web.getLastLoadedUrl());
        System.out.println(((Bridge) web.getJavascriptInterface("Ixrovik")).info());
    }
}
