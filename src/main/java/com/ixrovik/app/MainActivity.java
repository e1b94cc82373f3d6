/*
 * The app's one screen: a WebView on the site's home for the device language (or the last page
 * that Router.resumable accepted), with Bridge added as "Ixrovik". Files.tidy clears old shared
 * files at each start. Links are routed by Router.kind, back goes through the page history, and a
 * main-frame load error offers a retry.
 */
package com.ixrovik.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.Locale;

// Hosts the site and carries out what Bridge and Back33 ask of it.
public final class MainActivity extends Activity {
    private WebView web;
    private Back33 back;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        Files.tidy(this);
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.addJavascriptInterface(new Bridge(this), "Ixrovik");
        web.setWebViewClient(new Client());
        if (Build.VERSION.SDK_INT >= 33) back = new Back33(this);
        setContentView(web);
        String last = getPreferences(MODE_PRIVATE).getString("last", null);
        web.loadUrl(Router.resumable(last) ? last : Router.home(Locale.getDefault().getLanguage()));
    }

    // Going to the background: remember the page if it is worth resuming.
    @Override protected void onStop() {
        super.onStop();
        String u = web.getUrl();
        if (Router.resumable(u)) getPreferences(MODE_PRIVATE).edit().putString("last", u).apply();
    }

    // Below API 33: back in the page history, else the system's default.
    @Override public void onBackPressed() {
        if (web.canGoBack()) goBack();
        else super.onBackPressed();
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

    // Start another app, or say that none can take it.
    private void start(Intent i) {
        try { startActivity(i); } catch (ActivityNotFoundException e) { toast(R.string.no_app); }
    }

    private void toast(int id) { Toast.makeText(this, id, Toast.LENGTH_SHORT).show(); }

    // Routes links by Router.kind, follows the page history for Back33 and offers a retry offline.
    private final class Client extends WebViewClient {
        @Override public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest r) {
            Uri u = r.getUrl();
            String url = u.toString();
            switch (Router.kind(u.getScheme(), u.getHost())) {
                case SITE:
                    if (Router.onSite(url).equals(url)) return false;
                    v.loadUrl(Router.onSite(url));
                    return true;
                case INTENT:
                    try {
                        Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        i.setComponent(null);
                        i.setSelector(null);
                        start(i);
                    } catch (URISyntaxException e) { }
                    return true;
                case WEB: case APP: start(new Intent(Intent.ACTION_VIEW, u)); return true;
                case BLOCK: return true;
                default: return false;
            }
        }

        @Override public void doUpdateVisitedHistory(WebView v, String url, boolean reload) {
            if (back != null) back.want(v.canGoBack());
        }

        @Override public void onReceivedError(WebView v, WebResourceRequest r, WebResourceError e) {
            if (!r.isForMainFrame()) return;
            new AlertDialog.Builder(MainActivity.this).setTitle(R.string.offline_title)
                    .setMessage(R.string.offline_body)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int w) { web.reload(); }
                    }).show();
        }
    }
}
