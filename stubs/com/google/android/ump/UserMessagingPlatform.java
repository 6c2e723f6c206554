package com.google.android.ump;

import android.content.Context;

/**
 * Stand-in for the User Messaging Platform's entry point: one consent information per process,
 * and a form that loads at once unless a test switches on the load failure.
 */
public class UserMessagingPlatform {
    /** Test switch: the consent server fails to hand out the form. */
    public static boolean formLoadFails;

    private static final ConsentInformation consentInformation = new ConsentInformation();

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        if (formLoadFails) {
            onFailure.onConsentFormLoadFailure(new FormError(1, "Consent form unavailable"));
        } else {
            onSuccess.onConsentFormLoadSuccess(new ConsentForm());
        }
    }
}
