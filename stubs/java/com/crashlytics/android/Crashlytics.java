// Stand-in for Crashlytics, which no registry serves: it keeps the user it is given and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    /**
     * These public fields exist only in this stub, so tests can read back the user the app set.
     */
    public static String userIdentifier, userEmail, userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
