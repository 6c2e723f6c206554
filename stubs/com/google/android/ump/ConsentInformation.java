package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for the User Messaging Platform's consent information. No consent server is reached:
 * an update succeeds at once and no form is available, unless a test switches on what that server
 * would answer.
 */
public class ConsentInformation {
    /** Test switches for the server's answers: a form to show, or a failed update. */
    public static boolean formAvailable;
    public static boolean updateFails;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        if (updateFails) {
            onFailure.onConsentInfoUpdateFailure(new FormError(2, "Consent server unreachable"));
        } else {
            onSuccess.onConsentInfoUpdateSuccess();
        }
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public void reset() {
    }
}
