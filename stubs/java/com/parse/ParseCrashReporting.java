// Stand-in for Parse crash reporting, which is in no served Parse release: crash reporting is not rebuilt.
package com.parse;

import android.content.Context;

public class ParseCrashReporting {
    public static boolean enabled;

    public static void enable(Context context) {
        // The context is ignored, and the flag only records that enable was called.
        enabled = true;
    }
}
