// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves: it keeps the kits it is given
// and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Kit[] kits = new Kit[0];

    public static void with(Context context, Kit... given) {
        // Each call replaces the kits, unlike the real Fabric.with, which keeps the first setup
        // and returns the Fabric instance.
        kits = given;
    }
}
