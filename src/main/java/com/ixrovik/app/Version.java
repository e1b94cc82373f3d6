/*
 * Holds the version constants that Bridge.info() reports to the page as "version" and "code".
 */
package com.ixrovik.app;

// The app's own version identity. NAME is the display string; CODE is the numeric version code.
final class Version {
    static final String NAME = "1.1.0";
    static final int CODE = 2;

    private Version() {}
}
