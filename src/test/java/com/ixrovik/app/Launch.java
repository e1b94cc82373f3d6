/*
 * Starts the app under Robolectric, its host here, and prints the URL that the WebView loaded and
 * what the page's Ixrovik.info() returns: mvn -q test -Dtest=Launch
 */
package com.ixrovik.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test public void start() {
        MainActivityTest t = new MainActivityTest();
        Bridge b = t.start();
        System.out.println(t.web.getLastLoadedUrl());
        System.out.println(b.info());
    }
}
