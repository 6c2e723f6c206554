/*
 * Runs at launch before MainActivity: it initializes the mobile ads SDK, then uses the User
 * Messaging Platform to decide whether to ask for ad consent. The consent flag and the time it was
 * last saved live in "MyAppPrefs". On first launch, or once 300 days have passed, the stored
 * consent is reset and requested again. Every path, whether it succeeds or fails, ends in
 * startMainActivity, which closes the splash screen.
 */
package com.zallara.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class SplashActivity extends AppCompatActivity {

    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    private static final String LOG_TAG = "Consent";
    private static final String PREFS_NAME = "MyAppPrefs";
    private static final String CONSENT_STATUS_KEY = "consentGiven";
    private static final String LAST_CONSENT_TIMESTAMP_KEY = "lastConsentTimestamp";
    /**
     * When true, the next initialization forces one consent reset and then clears the flag.
     */
    private boolean resetConsent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {

            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                // Assigned before resetConsent and reqConsent run, since both of them use it.
                consentInformation = UserMessagingPlatform.getConsentInformation(SplashActivity.this);
                // On first launch no timestamp is stored, so isTimeToRequestConsentAgain returns
                // true and the reset path runs.
                if (resetConsent || isTimeToRequestConsentAgain()) {
                    resetConsent();
                    resetConsent = false;
                    reqConsent();
                } else if (!isConsentGiven()) {
                    reqConsent();
                } else {
                    startMainActivity();
                    Log.d(LOG_TAG, "Consent has already been given.");
                }
            }
        });
    }
    private void resetConsent() {
        Log.d(LOG_TAG, "Resetting consent.");
        saveConsentStatus(false); // Reset consent status
        // reset clears the consent state stored by the UMP SDK, so the next request starts from
        // scratch.
        consentInformation.reset();
    }
    private boolean isTimeToRequestConsentAgain() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The default 0 makes the gap equal to the current time, which is far past the limit.
        long lastConsentTimestamp = prefs.getLong(LAST_CONSENT_TIMESTAMP_KEY, 0);
        long currentTimestamp = System.currentTimeMillis();

        // 300L keeps the product in long arithmetic: 300 × 86,400,000 = 25,920,000,000 ms, which
        // would overflow an int.
        return currentTimestamp - lastConsentTimestamp >= 300L * 24 * 60 * 60 * 1000; // 300 days in milliseconds
    }

    private void reqConsent() {
        Log.d(LOG_TAG, "Requesting consent.");
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // When no form is available, consent is recorded as given, so later
                        // launches skip the request until the 300 days pass.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadConsentForm();
                        } else {
                            Log.d(LOG_TAG, "Consent form is not available.");
                            saveConsentStatus(true);
                            startMainActivity();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e(LOG_TAG, "Consent info update failed: " + formError.toString());
                        // Saving also stores a new timestamp, so the 300-day clock restarts; the
                        // false status alone makes the next launch ask again.
                        saveConsentStatus(false); // No consent given: the next launch asks again
                        startMainActivity();
                    }
                });
    }

    private void loadConsentForm() {
        Log.d(LOG_TAG, "Loading consent form.");
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        SplashActivity.this.consentForm = consentForm;
                        consentForm.show(
                                SplashActivity.this,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        // A dismissal with an error leaves the stored status
                                        // unchanged but still continues to MainActivity.
                                        if (formError == null) {
                                            Log.d(LOG_TAG, "Consent given.");
                                            saveConsentStatus(true);
                                        }
                                        startMainActivity();
                                    }
                                });
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.e(LOG_TAG, "Consent form load failed: " + formError.toString());
                        // A load failure saves nothing, so the stored status stays as it was
                        // (false after a reset) and the next launch asks again.
                        startMainActivity();
                    }
                });
    }

    private void startMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash screen from the back stack, so pressing Back in MainActivity
        // does not return here.
        finish();
    }

    private boolean isConsentGiven() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return prefs.getBoolean(CONSENT_STATUS_KEY, false);
    }

    private void saveConsentStatus(boolean isConsentGiven) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(CONSENT_STATUS_KEY, isConsentGiven);
        // Every save stamps the current time, whatever the status being saved.
        editor.putLong(LAST_CONSENT_TIMESTAMP_KEY, System.currentTimeMillis()); // Salva o timestamp atual
        editor.apply();
    }
}
