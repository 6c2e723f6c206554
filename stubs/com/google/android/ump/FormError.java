package com.google.android.ump;

/**
 * Stand-in for Google's User Messaging Platform FormError (not served by any registry reachable
 * here): a consent failure with a code and a message.
 */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "FormError{code=" + errorCode + ", message=" + message + "}";
    }
}
