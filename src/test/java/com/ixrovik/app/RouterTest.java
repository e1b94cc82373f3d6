/*
 * Router's rules that the app's jobs rest on, beyond the paths that MainActivityTest takes.
 */
package com.ixrovik.app;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Plain JUnit calls on Router's static functions, without Robolectric, each test pinning edge
 * cases: case and subdomains in kind, what resumable refuses, how safeName falls back and
 * shortens, how mime cleans and defaults, and how common and shareText fold their inputs.
 */
public class RouterTest {
    @Test public void kindKeepsSubdomainsOffAndPassesBlobs() {
        // Scheme and host compare without case, but a subdomain is WEB, opened outside, not SITE.
        assertEquals(Router.Kind.SITE, Router.kind("HTTPS", "IXROVIK.com"));
        assertEquals(Router.Kind.WEB, Router.kind("https", "m.ixrovik.com"));
        assertEquals(Router.Kind.BLOCK, Router.kind("file", null));
        // blob and a null scheme pass to the WebView unrouted.
        assertEquals(Router.Kind.PASS, Router.kind("blob", null));
        assertEquals(Router.Kind.PASS, Router.kind(null, null));
    }

    @Test public void resumableRefusesDownloadsOffSiteAndLong() {
        // Only the path counts: a pdf ending in the query still resumes.
        assertTrue(Router.resumable("https://www.ixrovik.com/a?b=c.pdf"));
        assertFalse(Router.resumable("https://www.ixrovik.com/download/a"));
        assertFalse(Router.resumable("https://ixrovik.com/a"));
        assertFalse(Router.resumable("https://www.ixrovik.com/" + "a".repeat(2048)));
    }

    @Test public void safeNameFallsBackAndShortens() {
        assertEquals("f", Router.safeName(" . ", "f"));
        // 126 x plus ".pdf", 130 characters, shortens to 120 by trimming the stem and keeping the
        // extension.
        assertEquals("x".repeat(116) + ".pdf", Router.safeName("x".repeat(126) + ".pdf", "f"));
    }

    @Test public void mimeDropsParametersAndDefaults() {
        // Parameters drop and case lowers; an unknown type with no name gives octet-stream.
        assertEquals("text/csv", Router.mime("Text/CSV; charset=utf-8", "a.bin"));
        assertEquals("application/octet-stream", Router.mime("application/x-foo", null));
    }

    @Test public void commonAndShareTextFold() {
        assertEquals("*/*", Router.common("image/png", "text/csv"));
        assertEquals("u", Router.shareText(" ", "u"));
        assertEquals("see u", Router.shareText("see u", "u"));
    }
}
