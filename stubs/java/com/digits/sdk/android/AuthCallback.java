// Stand-in for Digits sign-in (com.digits.sdk.android), which no registry serves.
package com.digits.sdk.android;

public interface AuthCallback {
    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
