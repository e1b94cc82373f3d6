/*
 * Stateless string rules for classifying navigation targets, normalising and filtering URLs on the
 * site host, and picking file names and MIME types for exports and shares. Every method accepts
 * null, mapping it to an empty string, the site root, the fallback or the other argument, so
 * callers need no checks first.
 */
package com.ixrovik.app;

import java.util.Locale;

// Navigation policy: pure string functions, no Android types.
// Unknown schemes are classified as APP; dangerous ones as BLOCK.
final class Router {
    static final String SITE = "https://www.ixrovik.com";

    enum Kind { SITE, WEB, INTENT, APP, BLOCK, PASS }

    private Router() {}

    // Classify a target by its scheme and host. host may be null.
    static Kind kind(String scheme, String host) {
        if (scheme == null || scheme.isEmpty()) return Kind.PASS;
        String s = scheme.toLowerCase(Locale.ROOT);
        if (s.equals("https") || s.equals("http")) {
            String h = host == null ? "" : host.toLowerCase(Locale.ROOT);
            // Only the exact bare and www hosts count; a subdomain such as m.ixrovik.com is WEB.
            return (h.equals("www.ixrovik.com") || h.equals("ixrovik.com")) ? Kind.SITE : Kind.WEB;
        }
        if (s.equals("intent")) return Kind.INTENT;
        if (s.equals("about") || s.equals("data") || s.equals("blob")) return Kind.PASS;
        if (s.equals("javascript") || s.equals("file") || s.equals("content")
                || s.equals("chrome") || s.equals("android-app")) return Kind.BLOCK;
        return Kind.APP;                                // mailto, tel, sms, any other scheme
    }

    // Force https and the www host for our own URLs.
    static String onSite(String url) {
        if (url == null) return SITE + "/";
        String r = url.replaceFirst("^(?i)http://", "https://");
        return r.replaceFirst("^(?i)https://ixrovik\\.com", SITE);
    }

    // Language home: zh/ja/ko/ar have their own home, anything else (unknown or empty) -> English.
    static String home(String lang) {
        String l = lang == null ? "" : lang.toLowerCase(Locale.ROOT);
        if (l.equals("zh") || l.equals("ja") || l.equals("ko") || l.equals("ar")) return SITE + "/" + l;
        return SITE + "/";
    }

    // An on-site URL worth resuming: not too long, not a download and not a file export.
    static boolean resumable(String url) {
        if (url == null || url.length() > 2048) return false;
        if (!url.startsWith(SITE + "/")) return false;
        String p = url.substring(SITE.length()).split("[?#]", 2)[0].toLowerCase(Locale.ROOT);
        if (p.startsWith("/download/")) return false;
        if (p.endsWith(".apk") || p.endsWith(".csv") || p.endsWith(".pdf")) return false;
        return true;
    }

    // Sanitize a server-suggested filename: the server suggests, the client decides.
    static String safeName(String server, String fallback) {
        String s = server == null ? "" : server;
        // Example: "../a.pdf" turns into ".. a.pdf", and the dot-stripping loop then leaves
        // "a.pdf".
        s = s.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", " ").replaceAll("\\s+", " ").trim();
        while (s.startsWith(".")) s = s.substring(1).trim();
        if (s.isEmpty()) s = fallback;
        if (s.length() > 120) {
            int dot = s.lastIndexOf('.');
            // An extension is kept only if it is at most eight characters including the dot: a
            // 130-character name ending ".pdf" keeps its first 116 characters plus ".pdf".
            String ext = dot > 0 && s.length() - dot <= 8 ? s.substring(dot) : "";
            s = s.substring(0, 120 - ext.length()).trim() + ext;
        }
        return s;
    }

    // Server Content-Type wins only for the export types we recognise; else derive from the name.
    static String mime(String contentType, String fileName) {
        // Parameters after ";" are dropped, so "text/csv; charset=utf-8" counts as text/csv. Any
        // type not listed defers to the name.
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT).split(";", 2)[0].trim();
        if (ct.equals("application/pdf") || ct.equals("image/jpeg") || ct.equals("image/png")
                || ct.equals("image/webp") || ct.equals("text/csv") || ct.equals("text/plain")) return ct;
        return mimeOf(fileName);
    }

    static String mimeOf(String fileName) {
        String f = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        if (f.endsWith(".pdf")) return "application/pdf";
        if (f.endsWith(".jpg") || f.endsWith(".jpeg")) return "image/jpeg";
        if (f.endsWith(".png")) return "image/png";
        if (f.endsWith(".webp")) return "image/webp";
        if (f.endsWith(".csv")) return "text/csv";
        if (f.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    // Batch MIME: most specific common type; a full wildcard only when the types are truly mixed.
    static String common(String a, String b) {
        if (a == null) return b;
        if (b == null || a.equals(b)) return a;
        String fa = a.split("/", 2)[0];
        if (fa.equals(b.split("/", 2)[0])) return fa + "/*";
        return "*/*";
    }

    // Compose share text from a title and url. Separator only when both are present.
    static String shareText(String title, String url) {
        String t = title == null ? "" : title.trim();
        String u = url == null ? "" : url.trim();
        if (t.isEmpty()) return u;
        // A title that already contains the URL is returned alone, so the link does not appear
        // twice.
        if (u.isEmpty() || t.contains(u)) return t;
        return t + "\n" + u;
    }

    // True when the candidate version code is strictly newer.
    static boolean newer(int candidate, int current) {
        return candidate > current;
    }

}
