// Stand-in for Digits sign-in (com.digits.sdk.android), which no registry serves.
package com.digits.sdk.android;

public class DigitsException extends RuntimeException {
    public DigitsException(String message) {
        super(message);
    }
}
