package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdError (not served by any registry reachable here): an ad
 * failure with a code and a message.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
