/*
 * Router's rules that the app's jobs rest on, grouped by method.
 */
package com.ixrovik.app;

import static org.junit.Assert.*;

import org.junit.Test;

public class RouterTest {
    @Test public void kindClassifiesBySchemeAndHost() {
        assertEquals(Router.Kind.SITE, Router.kind("HTTPS", "IXROVIK.com"));
        assertEquals(Router.Kind.WEB, Router.kind("https", "m.ixrovik.com"));
        assertEquals(Router.Kind.INTENT, Router.kind("intent", null));
        assertEquals(Router.Kind.APP, Router.kind("tel", null));
        assertEquals(Router.Kind.BLOCK, Router.kind("file", null));
        assertEquals(Router.Kind.PASS, Router.kind("blob", null));
        assertEquals(Router.Kind.PASS, Router.kind(null, null));
    }

    @Test public void onSiteForcesHttpsAndWww() {
        assertEquals("https://www.ixrovik.com/x", Router.onSite("http://ixrovik.com/x"));
        assertEquals("https://www.ixrovik.com/x", Router.onSite("https://www.ixrovik.com/x"));
        assertEquals("https://www.ixrovik.com/", Router.onSite(null));
    }

    @Test public void homeByLanguage() {
        assertEquals("https://www.ixrovik.com/ar", Router.home("AR"));
        assertEquals("https://www.ixrovik.com/", Router.home("de"));
        assertEquals("https://www.ixrovik.com/", Router.home(null));
    }

    @Test public void resumableOnlyPlainSitePages() {
        assertTrue(Router.resumable("https://www.ixrovik.com/a?b=c.pdf"));
        assertFalse(Router.resumable("https://www.ixrovik.com/download/a"));
        assertFalse(Router.resumable("https://www.ixrovik.com/A.PDF#x"));
        assertFalse(Router.resumable("https://ixrovik.com/a"));
        assertFalse(Router.resumable("https://www.ixrovik.com/" + "a".repeat(2048)));
        assertFalse(Router.resumable(null));
    }
}
