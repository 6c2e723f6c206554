/*
 * Keeps a foreground service that listens to the proximity sensor and accelerometer and reacts
 * when the screen is covered or the phone is laid flat. Setup in onCreate reads settings from the
 * "MyPrefs" preferences, builds a proximity wake lock, picks sensor rates from the extra-detection
 * setting and posts the persistent notification. onStartCommand then takes the wake lock. Each
 * sensor event goes through onSensorChanged to a handler: a near proximity reading may lock the
 * device through device admin and play the chosen sound, and an accelerometer tilt swaps the
 * screen brightness with a saved value. Sound and laydown settings are reread on each use, while
 * the lock-screen switch is read once at creation.
 */
package com.zallara.com;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class ForegroundService extends Service implements SensorEventListener {
    private static final String LOG_TAG = "ForegroundService";
    private SensorManager sensorManager;
    private PowerManager.WakeLock wl;
    /**
     * Proximity readings at or below this value count as near; Android reports proximity in
     * centimetres.
     */
    private static final float PROXIMITY_THRESHOLD_NEAR = 1.0f;
    /**
     * True between a face-down transition and the next face-up one, so brightness is saved once
     * and restored once per cycle.
     */
    private boolean isFaceDown = false;
    /**
     * Minimum gap between two brightness transitions, so an accelerometer value jittering around
     * the z threshold cannot flip the brightness back and forth.
     */
    private static final long CHANGE_DELAY = 1000; // 1 seconde en millisecondes
    /**
     * Time of the last transition in epoch milliseconds; starting at 0 lets the first transition
     * pass at once.
     */
    private long lastChangeTime = 0;
    /**
     * Brightness saved on a face-down transition and written back on face-up; it stays 0 until the
     * first face-down transition.
     */
    private int originalBrightness = 0; // Valeur par défaut pour indiquer qu'il n'a pas été défini

    private boolean switchState;
    private boolean soundEnabled;
    private boolean extraDetectionEnabled;
    private boolean laydownEnabled;
    private boolean lockScreenEnabled;
    private String selectedSound;
    /**
     * Set from the "extra_detection" preference in setModeBasedOnSwitch; it chooses the fastest
     * proximity rate and adds the light sensor.
     */
    private boolean isAdvancedMode;

    @Override
    public void onCreate() {
        super.onCreate();
        initializePreferences();
        initializeWakeLock();
        // Must run before initializeSensorManager, which reads isAdvancedMode to choose sensor
        // rates.
        setModeBasedOnSwitch();
        initializeSensorManager();
        // On API 26 and above this also calls startForeground; on older versions no notification
        // is posted.
        createNotificationChannel();
        if (isAdvancedMode) {
            Log.d(LOG_TAG, "Mode: advance");
        } else {
            Log.d(LOG_TAG, "Mode: basic");
        }
    }

    private void initializePreferences() {
        // lockScreen checks lockScreenEnabled from this snapshot, while the sound and laydown
        // methods reread their keys on each call, so changes to those apply without restarting the
        // service.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        switchState = sharedPreferences.getBoolean("sound_on_off", false);
        soundEnabled = sharedPreferences.getBoolean("sound_on_off", false);
        extraDetectionEnabled = sharedPreferences.getBoolean("extra_detection", false);
        laydownEnabled = sharedPreferences.getBoolean("laydown", false);
        lockScreenEnabled = sharedPreferences.getBoolean("lock_screen_switch", false);
        selectedSound = sharedPreferences.getString("selected_sound", "Bip");

        Log.d("MyApp", "Preferences: switchState=" + switchState +
                ", soundEnabled=" + soundEnabled +
                ", extraDetectionEnabled=" + extraDetectionEnabled +
                ", laydownEnabled=" + laydownEnabled +
                ", lockScreenEnabled=" + lockScreenEnabled +
                ", selectedSound=" + selectedSound);
    }
    // Método para ajustar o brilho da tela
    private void setBrightness(int brightnessValue) {
        // The laydown switch is reread here instead of taken from the field, so turning it off
        // stops brightness writes at once, including the one in onDestroy.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        boolean laydownEnabled = sharedPreferences.getBoolean("laydown", false);
        Log.d(LOG_TAG, "Interruptor Laydown ativado: " + laydownEnabled);

        if (!laydownEnabled) {
            Log.d(LOG_TAG, "Interruptor Laydown está desativado. Saindo de setBrightness.");
            return;
        }

        // From API 23, writing system settings needs the user-granted WRITE_SETTINGS permission,
        // which canWrite checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Marshmallow (API 23) ou superior
            if (Settings.System.canWrite(this)) {
                Log.d(LOG_TAG, "Permissão concedida para alterar configurações do sistema. Definindo brilho para: " + brightnessValue);
                // Writes a raw brightness level, which the platform defines on a 0 to 255 scale.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
            } else {
                Log.d(LOG_TAG, "Sem permissão para alterar configurações do sistema. Solicitando permissão.");
                // Without permission the value is not written; the system screen for granting it
                // to this package opens instead, and a later call can then succeed. NEW_TASK is
                // required to start an activity from a service context.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else { // Versões anteriores do Android
            Log.d(LOG_TAG, "Versão do Android abaixo do Marshmallow. Ajustando brilho diretamente.");
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
        }
    }
    private void initializeWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while the proximity sensor reads
            // near and back on when it clears, and ON_AFTER_RELEASE keeps the screen on briefly
            // after release. The lock is only created here and is acquired in onStartCommand.
            wl = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ForegroundService");
        }
    }

    private void initializeSensorManager() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The proximity listener is registered in both modes; basic mode only uses the slower
        // normal rate.
        if (isAdvancedMode) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Registre o acelerômetro para ambos os modos
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            // The accelerometer drives the laydown brightness logic in both modes.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            Log.e(LOG_TAG, "Acelerômetro não disponível");
        }

        // Registrar sensor de luz apenas no modo avançado
        if (isAdvancedMode) {
            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor != null) {
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                Log.e(LOG_TAG, "Sensor de luz não disponível");
            }
        }
    }

    private void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The notification builder must use the same ID, which is why it is passed on to
            // startForegroundWithNotification.
            String NOTIFICATION_CHANNEL_ID= "com.zallara.com";

            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            Log.d("NotificationService", "Notification channel created with ID: " + NOTIFICATION_CHANNEL_ID);
            startForegroundWithNotification(NOTIFICATION_CHANNEL_ID);
        }
    }
    private void startForegroundWithNotification(String NOTIFICATION_CHANNEL_ID) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Android 12 and above requires a PendingIntent to declare its mutability; tapping the
        // notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_small)
                .setContentTitle("Smart cover ON")
                .setContentIntent(pendingIntent)
                .setContentText("Smart cover is running")
                .build();

        // startForeground needs a nonzero ID; the notification stays while the service runs in the
        // foreground.
        startForeground(1, notification);
        Log.d("NotificationService", "Foreground service started with notification");
    }

    private void setModeBasedOnSwitch() {
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Advanced mode shares the "extra_detection" key with extraDetectionEnabled.
        isAdvancedMode = sharedPreferences.getBoolean("extra_detection", false);
    }

    private void lockScreen() {
        // Uses the creation-time snapshot, so toggling the lock switch applies only after the
        // service is recreated.
        if (lockScreenEnabled) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName adminComponent = new ComponentName(this, MyDeviceAdminReceiver.class);

            // lockNow needs MyDeviceAdminReceiver to be an active device admin; otherwise nothing
            // is locked and only a log line is written.
            if (devicePolicyManager != null && devicePolicyManager.isAdminActive(adminComponent)) {
                devicePolicyManager.lockNow();
            } else {
                // The device admin is not active, you could log a message or take alternative action.
                Log.d(LOG_TAG, "Device Admin not active, cannot lock the screen");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start the service but cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Wake locks are reference-counted by default, so the isHeld check keeps repeated start
        // requests from stacking acquisitions. With no timeout, the lock is held until onDestroy
        // releases it.
        if (wl != null && !wl.isHeld()) {
            wl.acquire();
        }
        // START_STICKY asks the system to recreate the service after killing it, and
        // onStartCommand may then receive a null intent.
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dispatch is by sensor type; events of any other type have no effect here.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            handleProximitySensor(event);
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            handleAccelerometerChanged(event);
        }
    }

    private void handleProximitySensor(SensorEvent event) {
        // Example: a covered sensor reporting 0.0 locks the device and plays the sound, while an
        // uncovered reading of 5.0 only plays the sound. Both actions are still gated by the lock
        // and sound switches.
        if (event.values[0] <= PROXIMITY_THRESHOLD_NEAR) {
            lockScreen();
            playTone();
        } else {
            playTone(); // Tocar o som
        }
    }

    private void turnOnScreen() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and the 5000 ms
            // timeout releases the lock on its own.
            int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
            PowerManager.WakeLock wl = powerManager.newWakeLock(flags, "MyApp:WakeLock");
            wl.acquire(5000); // Acquire WakeLock for 5 seconds (adjust as needed)
        }
    }

    private void handleAccelerometerChanged(SensorEvent event) {
        // values[2] is acceleration along the axis out of the screen: about +9.8 m/s² when lying
        // face up and about −9.8 face down, so a value below 6 means the screen has tilted away
        // from facing up.
        float z = event.values[2];
        long currentTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        boolean laydownEnabled = sharedPreferences.getBoolean("laydown", false);

        if (laydownEnabled) {
            // Example: at t=5000 with lastChangeTime 3500 and z=3, the 1500 ms gap exceeds 1000,
            // so brightness is saved and set to 200. If z returns to 9 at t=5800, the 800 ms gap
            // blocks the restore until an event after t=6000. A z of exactly 6 matches neither
            // branch.
            if (z < 6 && !isFaceDown && (currentTime - lastChangeTime) > CHANGE_DELAY) {
                isFaceDown = true;
                // Saved before setBrightness overwrites the setting, so the face-up branch can put
                // it back.
                originalBrightness = getCurrentBrightness(); // Método para obter o brilho atual
                setBrightness(200);
                lastChangeTime = currentTime;
            } else if (z > 6 && isFaceDown && (currentTime - lastChangeTime) > CHANGE_DELAY) {
                isFaceDown = false;
                setBrightness(originalBrightness);
                lastChangeTime = currentTime;
            }
        }
    }

    private int getCurrentBrightness() {
        // Returns 0 when the setting is missing, and the face-up branch then writes that 0 back.
        int brightnessValue = 0;
        try {
            brightnessValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightnessValue;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void playTone() {
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Sound settings are read on every call, so a new choice applies to the next event.
        String selectedSound = sharedPreferences.getString("selected_sound", "Bip");
        boolean soundEnabled = sharedPreferences.getBoolean("sound_on_off", false);

        if (!soundEnabled) {
            return; // Não fazer nada se o som estiver desativado
        }

        // A name other than the four known ones leaves resId at 0, and no sound plays.
        int resId = 0;
        if ("Bip".equals(selectedSound)) {
            resId = R.raw.beep;
        } else if ("Door".equals(selectedSound)) {
            resId = R.raw.door;
        } else if ("Fart".equals(selectedSound)) {
            resId = R.raw.fart;
        } else if ("Scream".equals(selectedSound)) {
            resId = R.raw.scream;
        }

        if (resId != 0) {
            // Each call creates a new player, so events in quick succession can play overlapping
            // sounds; every player releases itself when its playback completes.
            MediaPlayer mediaPlayer = MediaPlayer.create(this, resId);
            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        }
    }

    @Override
    public void onDestroy() {

        // Goes through setBrightness, so 200 is only written when the laydown switch is on and
        // writing settings is allowed.
        setBrightness(200);

        if (sensorManager != null) {
            // One call unregisters every sensor registered with this listener.
            sensorManager.unregisterListener(this);
        }
        // Released here because acquire had no timeout; the isHeld check avoids releasing a lock
        // that is not held, which throws.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        super.onDestroy();
    }
}
