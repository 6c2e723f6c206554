/*
 * Launches MainActivity under Robolectric and checks its controls: start and stop buttons against
 * the service state and a periodic running check, the three switches and sound spinner against
 * "MyPrefs", the permission requests behind the laydown and lock switches, and the info, drawer
 * and uninstall actions. Helpers keep the launched activity in a field, and reset clears shared
 * state before each test.
 */
package com.zallara.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private SharedPreferences prefs;
    private MainActivity main;

    @Before
    public void setUp() {
        app = AppTestSupport.reset();
        prefs = AppTestSupport.prefs("MyPrefs");
    }

    private MainActivity launch() {
        // Stores the activity in main, which click and enabled use.
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private boolean enabled(int id) {
        return main.findViewById(id).isEnabled();
    }

    /**
     * Puts the system brightness mode in automatic, the state the laydown and lock tests start
     * from.
     */
    private void setAutoBrightness() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * Marks MyDeviceAdminReceiver as an active device admin and returns its component, so tests
     * can later check that it was removed.
     */
    private ComponentName admin() {
        ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        return admin;
    }

    @Test
    public void mainScreenShowsFreeVersionAndIgnoresBack() {
        launch();
        assertEquals("Free version", ((TextView) main.findViewById(R.id.premiumText)).getText().toString());
        // Back is swallowed: the activity does not start finishing.
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void buttonsFollowTheServiceStateUntilDestroyed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        assertTrue(enabled(R.id.start_button));
        assertFalse(enabled(R.id.stop_button));

        // Reports ForegroundService as running; five seconds of looper time let the periodic
        // status check see it and swap the enabled buttons.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ForegroundService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(enabled(R.id.start_button));
        assertTrue(enabled(R.id.stop_button));

        click(R.id.start_button);
        // With the service already running, start only shows a toast and starts nothing.
        assertEquals("Service is already running", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        controller.destroy();
        // Counts status checks so far; idling 15 more seconds after destroy must add none, so the
        // periodic check stops with the activity.
        long checks = AppTestSupport.logged("MainActivity", "onServiceStatusChange: Service is running = true");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(checks, AppTestSupport.logged("MainActivity", "onServiceStatusChange: Service is running = true"));
    }

    @Test
    public void startAndStopButtonsRunTheService() {
        launch();
        click(R.id.start_button);
        assertEquals("Sensor ON", ShadowToast.getTextOfLatestToast());
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(enabled(R.id.start_button));
        assertTrue(enabled(R.id.stop_button));

        click(R.id.stop_button);
        assertEquals("Sensor OFF", ShadowToast.getTextOfLatestToast());
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(enabled(R.id.start_button));
        assertFalse(enabled(R.id.stop_button));
    }

    @Test
    public void switchesAreRestoredAndStored() {
        // Each switch starts checked from the stored true values; one click turns it off, and
        // reading with a default of true proves false was written.
        prefs.edit().putBoolean("sound_on_off", true).putBoolean("extra_detection", true).putBoolean("laydown", true).commit();
        launch();
        for (int id : new int[]{R.id.switch_sound_on_off, R.id.extra_detection, R.id.laydown}) {
            assertTrue(((Checkable) main.findViewById(id)).isChecked());
            click(id);
        }
        assertFalse(prefs.getBoolean("sound_on_off", true));
        assertFalse(prefs.getBoolean("extra_detection", true));
        assertFalse(prefs.getBoolean("laydown", true));
    }

    @Test
    public void laydownAsksForWriteSettingsThenPromptsOrTurnsAutoBrightnessOff() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // WRITE_SETTINGS is denied, so turning laydown on must ask for it.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        setAutoBrightness();
        launch();
        click(R.id.laydown);
        // The switch is stored on before permission is granted; the request goes out through
        // startActivityForResult with the manage-write-settings action.
        assertTrue(prefs.getBoolean("laydown", false));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());

        // Returning from that screen while brightness is still automatic shows a prompt dialog.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Turned off, then turned on again with permission now allowed: this time brightness mode
        // is set to manual directly.
        click(R.id.laydown);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        click(R.id.laydown);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void lockSwitchAsksForDeviceAdminAndOffRemovesIt() {
        // Brightness is automatic so that a brightness prompt would be shown if the admin result
        // reached that path.
        setAutoBrightness();
        launch();
        click(R.id.switch_lock_after_off);
        assertTrue(prefs.getBoolean("lock_screen_switch", false));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.intent.getAction());

        // The admin grant is not the WRITE_SETTINGS grant: no brightness dialog.
        ComponentName admin = admin();
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Turning the switch off clears the pref and removes the admin registered above.
        click(R.id.switch_lock_after_off);
        assertFalse(prefs.getBoolean("lock_screen_switch", true));
        assertFalse(app.getSystemService(DevicePolicyManager.class).isAdminActive(admin));
    }

    @Test
    public void soundPickerRestoresAndStoresTheChoice() {
        prefs.edit().putString("selected_sound", "Scream").commit();
        launch();
        Spinner spinner = main.findViewById(R.id.sound_selector_spinner);
        // "Scream" maps to position 3, and position 2 maps to "Fart".
        assertEquals(3, spinner.getSelectedItemPosition());

        spinner.setSelection(2);
        // The selection callback is posted, so the looper must run before the pref is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fart", prefs.getString("selected_sound", null));
    }

    @Test
    public void infoIconOpensInfoScreen() {
        launch();
        click(R.id.info_icon);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The captured intent builds InfoActivity, which gets a support action bar from its
        // toolbar.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, opened).setup().get();
        assertNotNull(info.getSupportActionBar());
        assertEquals(View.VISIBLE, info.findViewById(R.id.textViewInfo).getVisibility());
    }

    @Test
    public void optionsButtonOpensDrawer() {
        launch();
        click(R.id.open_drawer_button);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens by animation: up to 100 steps of 50 ms of looper time, 5 seconds at
        // most, each followed by computeScroll to advance the settle, stopping as soon as it is
        // open.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.nav_view)));
    }

    @Test
    public void uninstallDropsDeviceAdminThenOpensDeleteScreen() {
        ComponentName admin = admin();
        launch();
        click(R.id.uninstall_Button);
        // Uninstall both removes the admin registered before launch and opens the delete screen
        // for package com.zallara.com.
        assertFalse(app.getSystemService(DevicePolicyManager.class).isAdminActive(admin));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, opened.getAction());
        assertEquals("package:com.zallara.com", opened.getDataString());
    }
}
