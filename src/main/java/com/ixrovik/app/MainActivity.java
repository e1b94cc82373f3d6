/*
 * The app's one screen: a WebView on the site's home for the device language, with Bridge added
 * as "Ixrovik". Files.tidy clears old shared files at each start.
 */
package com.ixrovik.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

// Hosts the site and carries out what Bridge and Back33 ask of it.
public final class MainActivity extends Activity {
    private WebView web;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        Files.tidy(this);
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.addJavascriptInterface(new Bridge(this), "Ixrovik");
        setContentView(web);
        web.loadUrl(Router.home(Locale.getDefault().getLanguage()));
    }

    // Back one page in the WebView's history.
    void goBack() { web.goBack(); }

    // True while the WebView shows the site.
    boolean onSite() {
        Uri u = Uri.parse(String.valueOf(web.getUrl()));
        return Router.kind(u.getScheme(), u.getHost()) == Router.Kind.SITE;
    }

    void share(String json) {}

    void save(String name, String mime, String base64) {}

    void print(String title) {}
}
