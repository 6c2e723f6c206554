/*
 * Drives ForegroundService directly under Robolectric: setUp registers proximity, accelerometer
 * and light sensors, media info for the four raw sounds and a starting brightness of 100. Each
 * test then writes "MyPrefs" switches, starts the service with the start action and feeds sensor
 * events straight into onSensorChanged. Assertions read the foreground notification, sensor
 * listeners, wake lock, device lock state, created media players, system brightness and any
 * started activity.
 */
package com.zallara.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    private Application app;
    private SharedPreferences prefs;
    private SensorManager sensorManager;
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    /**
     * Filled by the create listener with each media player's shadow in creation order, so its size
     * counts the sounds played.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = AppTestSupport.reset();
        prefs = AppTestSupport.prefs("MyPrefs");
        sensorManager = app.getSystemService(SensorManager.class);
        shadowOf(sensorManager).addSensor(proximity);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(light);
        // Each sound gets a 200 ms duration and no preparation delay; without registered info the
        // shadow player cannot prepare these sources.
        for (int resId : new int[]{R.raw.beep, R.raw.door, R.raw.fart, R.raw.scream}) {
            ShadowMediaPlayer.addMediaInfo(sound(resId), new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
    }

    private DataSource sound(int resId) {
        // Builds the android.resource URI from package name and resource id, so it can be compared
        // with each player's data source.
        return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + resId));
    }

    /** Starts the service the way MainActivity's start button does. */
    private ServiceController<ForegroundService> start() {
        Intent intent = new Intent(app, ForegroundService.class).setAction("com.zallara.com.action.startforeground");
        // Creates the service and delivers one start command with flags 0 and start id 1; each
        // call builds a new service instance.
        return Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1);
    }

    private void send(ForegroundService service, Sensor sensor, float... values) {
        service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    private int brightness() {
        // -1 means the setting was never written.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    @Test
    public void serviceRunsInForegroundWithSensorsAndWakeLock() {
        ServiceController<ForegroundService> controller = start();
        ForegroundService service = controller.get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Smart cover ON", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_small, notification.getSmallIcon().getResId());
        assertTrue(shadowOf(sensorManager).hasListener(service, proximity));
        assertTrue(shadowOf(sensorManager).hasListener(service, accelerometer));
        // Light is not listened to unless extra_detection is on, as the next test shows.
        assertFalse(shadowOf(sensorManager).hasListener(service, light));
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // Destroying must release the wake lock and unregister every sensor listener.
        controller.destroy();
        assertFalse(wakeLock.isHeld());
        assertFalse(shadowOf(sensorManager).hasListener(service));
    }

    @Test
    public void extraDetectionAlsoListensToLight() {
        prefs.edit().putBoolean("extra_detection", true).commit();
        assertTrue(shadowOf(sensorManager).hasListener(start().get(), light));
    }

    @Test
    public void nearLocksOnlyWithLockSwitchAndActiveAdmin() {
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        // Three cases, each on a fresh service after changing prefs: lock switch without an active
        // admin, admin with the switch off, and both; only the last locks. A proximity value of 0
        // is sent as the near reading.
        prefs.edit().putBoolean("lock_screen_switch", true).commit();
        send(start().get(), proximity, 0f);
        assertFalse(keyguard.isDeviceLocked());

        DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
        shadowOf(policy).setActiveAdmin(new ComponentName(app, MyDeviceAdminReceiver.class));
        prefs.edit().putBoolean("lock_screen_switch", false).commit();
        send(start().get(), proximity, 0f);
        assertFalse(keyguard.isDeviceLocked());

        prefs.edit().putBoolean("lock_screen_switch", true).commit();
        send(start().get(), proximity, 0f);
        assertTrue(keyguard.isDeviceLocked());
    }

    @Test
    public void nearAndFarPlayTheChosenSound() {
        prefs.edit().putBoolean("sound_on_off", true).putString("selected_sound", "Door").commit();
        ForegroundService service = start().get();
        send(service, proximity, 0f);
        // 5 is sent as the far reading; near and far each create a player, so two in all, both on
        // the door sound and started.
        send(service, proximity, 5f);
        assertEquals(2, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(sound(R.raw.door), player.getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        }
    }

    @Test
    public void soundOffPlaysNothing() {
        // sound_on_off is left unset, so only the sound choice is stored and nothing may play.
        prefs.edit().putString("selected_sound", "Scream").commit();
        send(start().get(), proximity, 0f);
        assertTrue(players.isEmpty());
    }

    @Test
    public void faceDownSetsBrightnessAtMostOnceASecondAndUpRestoresIt() throws InterruptedException {
        prefs.edit().putBoolean("laydown", true).commit();
        ServiceController<ForegroundService> controller = start();
        ForegroundService service = controller.get();

        // Trace: starting at 100, a z value of 2 sets brightness to 200, and a z value of 9 within
        // the same second still leaves 200.
        send(service, accelerometer, 0f, 0f, 2f);
        assertEquals(200, brightness());
        send(service, accelerometer, 0f, 0f, 9f);
        assertEquals(200, brightness());

        // A real sleep past one second, so the next reading falls outside the once-a-second window
        // and restores 100.
        Thread.sleep(1100);
        send(service, accelerometer, 0f, 0f, 9f);
        assertEquals(100, brightness());

        // After destroy the expected brightness is 200 again.
        controller.destroy();
        assertEquals(200, brightness());
    }

    @Test
    public void faceDownWithoutWriteSettingsOpensItsScreen() {
        prefs.edit().putBoolean("laydown", true).commit();
        // WRITE_SETTINGS is denied for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        send(start().get(), accelerometer, 0f, 0f, 2f);

        // Instead of writing brightness the service opens the write-settings screen, and
        // brightness stays at 100.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, opened.getAction());
        assertEquals(100, brightness());
    }
}
