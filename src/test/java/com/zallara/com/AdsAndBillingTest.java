/*
 * Launches MainActivity under Robolectric and checks how ads react to billing and to the served
 * flag JSON: the banner in ad_view_container, the premium label, the stored "purchased" flag and
 * the interstitial log lines. Each test sets billing ownership and flags before or after launch,
 * then runs queued main-looper work or waits for flag fetches before asserting.
 */
package com.zallara.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsAndBillingTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Clears the served flags, fetch count and billing ownership left by earlier tests.
        AppTestSupport.reset();
    }

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    private void idle() {
        // Runs work queued on the main looper, so results posted after a click or launch are
        // handled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String premiumText() {
        return ((TextView) controller.get().findViewById(R.id.premiumText)).getText().toString();
    }

    private View banner() {
        // The banner is the container's first child; null means nothing was added, as for the
        // premium version.
        return ((ViewGroup) controller.get().findViewById(R.id.ad_view_container)).getChildAt(0);
    }

    private boolean purchased() {
        return AppTestSupport.prefs("MyAppPrefs").getBoolean("purchased", false);
    }

    private boolean interstitialShownFor(String trigger) {
        return AppTestSupport.logged("TAGA", "Interstitial ad is showing for trigger: " + trigger) > 0;
    }

    @Test
    public void freeVersionLoadsBannerAfterFirstLayout() {
        launch();
        assertTrue(banner() instanceof AdView);
        assertTrue(AppTestSupport.logged("theads", "loadBanner: Banner ad loaded.") > 0);
    }

    @Test
    public void unpaidPurchaseFlowKeepsAds() {
        launch();
        click(R.id.purchaseButton);
        idle();
        assertFalse(purchased());
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void completedPurchaseHidesBanner() {
        launch();
        // Ownership is switched on only after launch, so the first purchase check finds nothing
        // owned and the banner loads; the purchase flow then completes as owned.
        BillingClient.setOwnedForTest("remove_ads");
        click(R.id.purchaseButton);
        idle();
        assertTrue(purchased());
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void ownedPurchaseHidesBannerThenGivesPremiumVersionWithoutAds() throws InterruptedException {
        BillingClient.setOwnedForTest("remove_ads");
        AppTestSupport.servedFlags = "{\"ads_onstart\":\"yes\"}";
        launch();
        idle();
        assertTrue(purchased());
        assertEquals(View.GONE, banner().getVisibility());

        // A second launch reads the stored flag and shows the premium version without adding any
        // banner.
        launch();
        // Four fetches: two for each launch, as the single-launch tests wait for two.
        AppTestSupport.awaitFetches(4);
        assertEquals("Premium version", premiumText());
        assertNull(banner());
        click(R.id.start_button);
        // Even with ads_onstart set to yes, the premium version shows no interstitial.
        assertFalse(interstitialShownFor("onstart"));
    }

    @Test
    public void refundRestoresAdsAndRecreatesScreen() {
        AppTestSupport.prefs("MyAppPrefs").edit().putBoolean("purchased", true).commit();
        launch();
        idle();
        assertFalse(purchased());
        // Two creations: the first launch and the recreation after the possible refund is handled.
        assertEquals(2, AppTestSupport.logged("MainActivity", "onCreate: Activity created."));
        assertEquals("Free version", premiumText());
        assertTrue(banner() instanceof AdView);
    }

    @Test
    public void interstitialShowsOnlyForYesFlags() throws InterruptedException {
        AppTestSupport.servedFlags = "{\"ads_onstart\":\"yes\",\"ads_onstop\":\"no\"}";
        launch();
        AppTestSupport.awaitFetches(2);
        click(R.id.start_button);
        click(R.id.stop_button);
        assertTrue(interstitialShownFor("onstart"));
        assertFalse(interstitialShownFor("onstop"));
    }

    @Test
    public void failedFlagFetchKeepsPreviousFlags() throws InterruptedException {
        AppTestSupport.servedFlags = "{\"ads_info\":\"yes\"}";
        launch();
        AppTestSupport.awaitFetches(2);
        // From here every fetch fails; pause and resume trigger one more, awaited so the failure
        // is handled before the click, and the earlier ads_info flag must still show the
        // interstitial.
        AppTestSupport.servedFlags = null;
        controller.pause().resume();
        AppTestSupport.awaitFetches(1);
        click(R.id.info_icon);
        assertTrue(interstitialShownFor("oninfo"));
    }
}
