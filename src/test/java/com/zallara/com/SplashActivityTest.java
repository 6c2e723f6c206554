/*
 * Launches the manifest's launcher activity under Robolectric and checks the consent it keeps in
 * MyAppPrefs before handing over to MainActivity. Each test seeds consentGiven and
 * lastConsentTimestamp via storeConsent, sets the consent stubs' static switches, then calls
 * launch, which itself asserts that the splash finishes and starts MainActivity.
 */
package com.zallara.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * A day in milliseconds, kept long because 300 days is 25,920,000,000 ms, beyond the int
     * range.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = AppTestSupport.reset();
        prefs = AppTestSupport.prefs("MyAppPrefs");
    }

    /** Starts the manifest's launcher activity and returns what it started next. */
    private Intent launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() drives create, start and resume, and the consent stubs call back synchronously
        // inside it.
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcherClass, launcher).setup();
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * commit writes synchronously, so the backdated values are stored before launch reads them.
     */
    private void storeConsent(boolean given, long daysAgo) {
        prefs.edit().putBoolean("consentGiven", given)
                .putLong("lastConsentTimestamp", System.currentTimeMillis() - daysAgo * DAY).commit();
    }

    @Test
    public void launchFromLauncherOpensMainActivity() throws Exception {
        assertTrue(app instanceof MyApplication);
        Intent next = launch();
        // With the stubs' defaults, an update that succeeds and no form, a first launch still
        // records consent.
        assertTrue(prefs.getBoolean("consentGiven", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void consentWithin300DaysGoesStraightOn() throws Exception {
        // 299 days is still inside the window, so the stored timestamp must come back unchanged.
        storeConsent(true, 299);
        long stored = prefs.getLong("lastConsentTimestamp", 0);
        launch();
        assertEquals(stored, prefs.getLong("lastConsentTimestamp", 0));
    }

    @Test
    public void consentAfter300DaysIsResetAndFormLoadFailureLeavesIt() throws Exception {
        // At 300 days consent is cleared, and with the form failing to load nothing sets it back.
        storeConsent(true, 300);
        ConsentInformation.formAvailable = true;
        UserMessagingPlatform.formLoadFails = true;
        launch();
        assertFalse(prefs.getBoolean("consentGiven", true));
    }

    @Test
    public void dismissedFormSavesConsent() throws Exception {
        // The stub form reports dismissal at once with no error, which the splash takes as
        // consent.
        storeConsent(false, 1);
        ConsentInformation.formAvailable = true;
        launch();
        assertTrue(prefs.getBoolean("consentGiven", false));
    }

    @Test
    public void updateFailureRecordsNoConsent() throws Exception {
        storeConsent(false, 1);
        ConsentInformation.updateFails = true;
        launch();
        assertFalse(prefs.getBoolean("consentGiven", true));
    }
}
