// Stand-in for Twitter's Fabric kit, which no registry serves: it keeps its config and sends nothing.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {
    /**
     * This is a public field here, unlike the real TwitterCore, which hands it out through
     * getAuthConfig().
     */
    public final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
