/*
 * The app's one screen: a WebView on the site with Bridge added as "Ixrovik". It routes links,
 * goes back in the page history, offers a retry offline, resumes the last page, carries out the
 * page's calls and downloads, and checks for an update at each start.
 */
package com.ixrovik.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintManager;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

// Hosts the site and carries out what Bridge and Back33 ask of it.
public final class MainActivity extends Activity implements DownloadListener {
    private WebView web;
    private Back33 back;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        Files.tidy(this);
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.addJavascriptInterface(new Bridge(this), "Ixrovik");
        web.setWebViewClient(new Client());
        web.setDownloadListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) back = new Back33(this);
        setContentView(web);
        String last = getPreferences(MODE_PRIVATE).getString("last", null);
        web.loadUrl(Router.resumable(last) ? last : Router.home(Locale.getDefault().getLanguage()));
        checkUpdate();
    }

    // Ask the site off the UI thread for a newer build; offer it when there is one.
    private void checkUpdate() {
        new Thread(new Runnable() { public void run() {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(Router.SITE + "/app/android.json").openConnection();
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return;
                JSONObject o = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                final String url = o.getString("url");
                if (Router.newer(o.getInt("code"), Version.CODE)) runOnUiThread(new Runnable() {
                    public void run() { offerUpdate(url); }
                });
            } catch (Exception e) { }
        }}).start();
    }

    // update_now opens the new build's address in the browser; later dismisses.
    private void offerUpdate(final String url) {
        new AlertDialog.Builder(this).setTitle(R.string.update_title).setMessage(R.string.update_body)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) { start(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }
                }).setNegativeButton(R.string.later, null).show();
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

    // Share the page's title and url, with its base64 files as content URIs, through the chooser.
    void share(String json) {
        try {
            JSONObject o = new JSONObject(json);
            Intent i = new Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT, Router.shareText(o.optString("title"), o.optString("url")));
            JSONArray fs = o.optJSONArray("files");
            ArrayList<Uri> uris = new ArrayList<Uri>();
            String type = null;
            for (int n = 0; fs != null && n < fs.length(); n++) {
                JSONObject f = fs.getJSONObject(n);
                String name = Router.safeName(f.optString("name"), "file");
                uris.add(Files.uriFor(Files.write(this, name, Base64.decode(f.optString("data"), Base64.DEFAULT))));
                type = Router.common(type, Router.mime(f.optString("type"), name));
            }
            if (uris.size() == 1) i.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            if (uris.size() > 1) i.setAction(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            i.setType(type == null ? "text/plain" : type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i, null));
        } catch (Exception e) { }
    }

    // Decode and keep a file from the page, then offer to open it.
    void save(String name, String mime, String base64) {
        String safe = Router.safeName(name, "file");
        final File f;
        try { f = Files.write(this, safe, Base64.decode(base64, Base64.DEFAULT)); }
        catch (Exception e) { toast(R.string.save_failed); return; }
        final Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(Files.uriFor(f), Router.mime(mime, safe))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        new AlertDialog.Builder(this).setMessage(R.string.saved)
                .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) { start(i); }
                }).show();
    }

    // Print the page; PrintManager refuses an empty job name.
    void print(String title) {
        String t = title == null || title.trim().isEmpty() ? getString(R.string.app_name) : title;
        ((PrintManager) getSystemService(PRINT_SERVICE)).print(t, web.createPrintDocumentAdapter(t), null);
    }

    // Hand a download that the page starts to DownloadManager, with the page's cookies.
    public void onDownloadStart(String url, String agent, String disposition, String type, long size) {
        String name = Router.safeName(URLUtil.guessFileName(url, disposition, type), "download");
        try {
            DownloadManager.Request r = new DownloadManager.Request(Uri.parse(url))
                    .setMimeType(Router.mime(type, name))
                    .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                    .addRequestHeader("User-Agent", agent)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(r);
            toast(R.string.downloading);
        } catch (IllegalArgumentException e) { toast(R.string.save_failed); }
    }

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
                    String fixed = Router.onSite(url);
                    if (fixed.equals(url)) return false;
                    v.loadUrl(fixed);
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
