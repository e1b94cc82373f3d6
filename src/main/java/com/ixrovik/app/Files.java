/*
 * Content provider over cacheDir/shared. write() stores bytes under a free name, uriFor() turns
 * that file into a content URI, and openFile, query and getType map the URI's last segment back to
 * a file through file(). tidy() is the only cleanup, while insert, delete and update change
 * nothing.
 */
package com.ixrovik.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// Files: a cache-backed provider. Bytes are written to cacheDir/shared and exposed read-only
// through content:// URIs.
public final class Files extends ContentProvider {
    static final String AUTHORITY = "com.ixrovik.app.files";

    // cacheDir/shared, created on demand.
    static File dir(Context c) {
        File d = new File(c.getCacheDir(), "shared");
        if (!d.isDirectory()) d.mkdirs();
        return d;
    }

    // The content URI for a file in our shared dir.
    static Uri uriFor(File f) {
        // Uri.encode escapes spaces and parentheses, so "a (2).pdf" becomes one segment that
        // getLastPathSegment decodes back in file().
        return Uri.parse("content://" + AUTHORITY + "/" + Uri.encode(f.getName()));
    }

    // Write bytes into the shared dir, de-duplicating the name. Returns the file.
    static File write(Context c, String name, byte[] data) throws IOException {
        File d = dir(c);
        File f = new File(d, name);
        int i = 2;
        // With dot > 0, a name like ".env" keeps its leading dot in base and gets no extension. If
        // "a.pdf" exists, "a (2).pdf", then "a (3).pdf" and so on are tried.
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // The loop stops once i reaches 100, so "a (99).pdf" is the last candidate, and it is
        // opened whether or not it exists.
        while (f.exists() && i < 100) { f = new File(d, base + " (" + i + ")" + ext); i++; }
        FileOutputStream out = new FileOutputStream(f);
        try { out.write(data); } finally { out.close(); }
        return f;
    }

    // Delete any file in the shared dir older than 24h.
    static void tidy(Context c) {
        File[] fs = dir(c).listFiles();
        if (fs == null) return;
        // The cutoff is now minus 86,400,000 ms. Failed deletes are ignored.
        long min = System.currentTimeMillis() - 24L * 60L * 60L * 1000L;
        for (File f : fs) if (f.lastModified() < min) f.delete();
    }

    // --- resolution: never a directory crawl; the leaf must exist and stay inside our dir ---
    private File file(Uri u) throws FileNotFoundException {
        String leaf = u.getLastPathSegment();
        // getLastPathSegment returns the decoded text, so an encoded slash shows up here as "/"
        // and is rejected, as is any dot-leading name such as "..".
        if (leaf == null || leaf.isEmpty() || leaf.contains("/") || leaf.startsWith(".")) throw new FileNotFoundException();
        File f = new File(dir(getContext()), leaf);
        // Missing names and directories both fail this check: openFile then throws, while query
        // returns null.
        if (!f.isFile()) throw new FileNotFoundException();
        return f;
    }

    @Override public boolean onCreate() { return true; }

    @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
        // "r" passes, but "rw", "w" or null throw SecurityException.
        if (mode == null || !mode.startsWith("r") || mode.contains("w")) throw new SecurityException("read only");
        return ParcelFileDescriptor.open(file(u), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public Cursor query(Uri u, String[] proj, String sel, String[] args, String order) {
        File f;
        try { f = file(u); } catch (FileNotFoundException e) { return null; }
        // A null projection means name and size, and any other requested column is null in the
        // single row.
        if (proj == null) proj = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
        MatrixCursor cur = new MatrixCursor(proj, 1);
        Object[] row = new Object[proj.length];
        for (int i = 0; i < proj.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(proj[i])) row[i] = f.getName();
            else if (OpenableColumns.SIZE.equals(proj[i])) row[i] = f.length();
        }
        cur.addRow(row);
        return cur;
    }

    @Override public String getType(Uri u) {
        return Router.mimeOf(u.getLastPathSegment());
    }

    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
