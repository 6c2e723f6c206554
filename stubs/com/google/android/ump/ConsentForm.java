package com.google.android.ump;

import android.app.Activity;

/** Stand-in for the User Messaging Platform's consent form: showing it is dismissed at once. */
public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
