// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: ads are not rebuilt.
package com.google.ads;

public class AdRequest {
    /**
     * Only NO_FILL is here; the real ErrorCode also has INVALID_REQUEST, NETWORK_ERROR and
     * INTERNAL_ERROR.
     */
    public enum ErrorCode { NO_FILL }
}
