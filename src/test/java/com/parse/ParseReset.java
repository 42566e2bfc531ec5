/*
 * Forwards to Parse.destroy from within the com.parse package, for tests to call.
 */
package com.parse;

/** Parse keeps its setup in static fields, which outlive a test; this lets the next test start the app again. */
public class ParseReset {
    public static void destroy() {
        Parse.destroy();
    }
}
