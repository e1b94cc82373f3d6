/*
 * Gives page script four calls: info() answers synchronously, while share, save and print defer to
 * MainActivity on the UI thread, because interface methods are invoked on a WebView background
 * thread.
 */
package com.ixrovik.app;

import android.os.Build;
import android.webkit.JavascriptInterface;

// The native surface exposed to the page. Every call is moved to the UI thread and only acts
// while onSite() still holds at dispatch time.
final class Bridge {
    private final MainActivity app;

    Bridge(MainActivity a) { app = a; }

    @JavascriptInterface
    public String info() {
        // Example on SDK 34: {"platform":"android","version":"1.1.0","code":2,"sdk":34}; code and
        // sdk stay unquoted JSON numbers.
        return "{\"platform\":\"android\",\"version\":\"" + Version.NAME + "\",\"code\":" + Version.CODE
                + ",\"sdk\":" + Build.VERSION.SDK_INT + "}";
    }

    @JavascriptInterface
    public void share(final String json) {
        app.runOnUiThread(new Runnable() { public void run() {
            if (app.onSite()) app.share(json);
        }});
    }

    @JavascriptInterface
    public void save(final String name, final String mime, final String base64) {
        app.runOnUiThread(new Runnable() { public void run() {
            // The strings go through untouched; any base64 decoding is left to MainActivity.save.
            if (app.onSite()) app.save(name, mime, base64);
        }});
    }

    @JavascriptInterface
    public void print(final String title) {
        app.runOnUiThread(new Runnable() { public void run() {
            if (app.onSite()) app.print(title);
        }});
    }
}
