// Stand-in for Twitter's Fabric kit, which no registry serves: it keeps the key pair and sends nothing.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public final String consumerKey, consumerSecret;

    /**
     * A null key or secret is kept as given, unlike the real TwitterAuthConfig, which throws
     * IllegalArgumentException.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
