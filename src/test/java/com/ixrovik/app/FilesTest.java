/*
 * The Files provider's rules, reached as other apps reach it: through a ContentResolver.
 */
package com.ixrovik.app;

import static org.junit.Assert.*;

import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;

/**
 * Each test writes through Files.write and reads the result back by content URI through the
 * application's ContentResolver, so the provider's open, query and getType paths run as another
 * app would meet them. The tests pin read-only opening, the name and size columns, not-found
 * answers for dot-leading or absent names, and numbering of repeated names.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    final Context c = RuntimeEnvironment.getApplication();
    final ContentResolver cr = c.getContentResolver();

    @Test public void readsWrittenFileReadOnly() throws Exception {
        Uri u = Files.uriFor(Files.write(c, "a (1).pdf", new byte[] { 7, 8 }));
        ParcelFileDescriptor fd = cr.openFileDescriptor(u, "r");
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        assertEquals(7, in.read());
        fd.close();
        // Opening for writing must throw SecurityException; fail() is reached only if the "rw"
        // open succeeds.
        try { cr.openFileDescriptor(u, "rw"); fail(); } catch (SecurityException e) { }
        Cursor q = cr.query(u, null, null, null, null);
        assertTrue(q.moveToFirst());
        // Column 0 holds the display name as written and column 1 the size, here the two bytes.
        assertEquals("a (1).pdf", q.getString(0));
        assertEquals(2, q.getLong(1));
        assertEquals("application/pdf", cr.getType(u));
    }

    @Test public void dotLeadingOrMissingNameIsNotFound() throws Exception {
        // A real ".env" exists, so its not-found result comes from the leading dot rather than
        // from absence.
        Files.write(c, ".env", new byte[1]);
        for (String leaf : new String[] { ".env", "..", "none.txt" }) {
            Uri u = Uri.parse("content://" + Files.AUTHORITY + "/" + Uri.encode(leaf));
            try { cr.openFileDescriptor(u, "r"); fail(leaf); } catch (FileNotFoundException e) { }
            assertNull(cr.query(u, null, null, null, null));
        }
    }

    @Test public void writeNumbersTakenNames() throws Exception {
        Files.write(c, "d.txt", new byte[1]);
        // The second write of a taken name is expected as "d (2).txt", so numbering starts at 2.
        assertEquals("d (2).txt", Files.write(c, "d.txt", new byte[1]).getName());
    }
}
