/*
 * Runs the main screen of a sensor app. It starts and stops ForegroundService, keeps user settings
 * in the MyPrefs shared preferences, and manages device-admin screen locking, write-settings
 * access and ads. onCreate wires the controls and restores switch states, and it reads a purchase
 * flag from a separate MyAppPrefs file to decide whether banner and interstitial ads run;
 * BillingManager callbacks and refunds rewrite that flag. A background fetch of a remote JSON
 * config sets the ads* strings that showAds checks at each trigger (start, stop, info, drawer),
 * and an interstitial is shown only if its trigger reads "yes" and one has already loaded.
 * ServiceStatusChecker reports the service state through onServiceStatusChange, which, like
 * onClick, enables one of the start and stop buttons and dims the other.
 */
package com.zallara.com;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener, ServiceStatusChecker.OnServiceStatusChangeListener {
    /**
     * Request codes passed to startActivityForResult for the device-admin and write-settings
     * screens; onActivityResult compares requestCode against them.
     */
    private static final int REQUEST_ENABLE_ADMIN = 123;
    private static final int  WRITE_SETTINGS_REQUEST_CODE = 124;
    /**
     * Component of ForegroundService handed to ServiceStatusChecker so it can watch that service.
     */
    private static final ComponentName SERVICE_COMPONENT = new ComponentName("com.zallara.com", "com.zallara.com.ForegroundService");
    /**
     * These flags gate clicks in onClick on top of the buttons' enabled state: a start click sets
     * isStartButtonClickable false and isStopButtonClickable true, and a stop click does the
     * reverse. onServiceStatusChange changes only enabled state and alpha, not these flags.
     */
    private boolean isStartButtonClickable = true;
    private boolean isStopButtonClickable = true;
    /**
     * Remote switches for interstitials at each trigger; only the exact string "yes" turns one on,
     * and they stay "no" until fetchJsonAndControlAds has read the config.
     */
    private String adsOnStart = "no";
    private String adsOnStop = "no";
    private String adsOnOption = "no";
    private SwitchMaterial switchLockAfterOff;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    private ServiceStatusChecker serviceStatusChecker;
    private String TAG = "MainActivity";
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private AdView adView;
    private FrameLayout adContainerView;
    /**
     * Set on the first global layout pass so loadBanner runs once, after the container has a
     * width.
     */
    private boolean initialLayoutComplete = false;
    private final String JSON_TAG = "json";
    /**
     * True while no purchase is stored; recomputed from MyAppPrefs in onCreate and onStart and set
     * by the billing callbacks, and savePurchaseState writes its negation.
     */
    private boolean shouldShowAds = true;
    private BillingManager billingManager;
    private AdView mAdView;
    /**
     * Holds the next interstitial ready to show; null while loading, after a failed load or show,
     * and after dismissal until the next load finishes.
     */
    private  InterstitialAd mInterstitialAd;
    private String TAGA = "theads";
    /**
     * Set only from a parsed config in controlAds; showAds reads the ads* strings instead.
     */
    private boolean showAdsOnStart = false;
    private boolean showAdsOnStop = false;
    private boolean showAdsOnOption = false;
    /**
     * Switch for the info-icon trigger, read from the ads_info key.
     */
    private String adsOnInfo = "no";
    /**
     * Request code for the runtime notification permission asked for on API 33 and above.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 100;

    @Override
    public void onServiceStatusChange(boolean isServiceRunning) {
        Log.d(TAG, "onServiceStatusChange: Service is running = " + isServiceRunning);
        Button startButton = findViewById(R.id.start_button);
        Button stopButton = findViewById(R.id.stop_button);

        if (isServiceRunning) {
            Log.d(TAG, "onServiceStatusChange: Disabling Start button");
            startButton.setEnabled(false);
            startButton.setAlpha(0.5f); // Change opacity to indicate disabled state
            stopButton.setEnabled(true);
            stopButton.setAlpha(1f);
        } else {
            Log.d(TAG, "onServiceStatusChange: Enabling Start button");
            startButton.setEnabled(true);
            startButton.setAlpha(1f);
            stopButton.setEnabled(false);
            stopButton.setAlpha(0.5f);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The activity is both context and listener; the checker reports through
        // onServiceStatusChange and is stopped in onDestroy.
        serviceStatusChecker = new ServiceStatusChecker(this, this, SERVICE_COMPONENT);
        // Runs before any switch listener is attached, so restoring the stored states here
        // triggers no toasts, permission screens or admin requests.
        setupSwitches();
        // Starts the config fetch on a worker thread; until it returns, each trigger reads "no"
        // and showAds shows nothing. onResume calls this again, so on first start it runs twice.
        fetchJsonAndControlAds();
        ImageButton infoIcon = findViewById(R.id.info_icon);
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial, if one is shown, appears before InfoActivity starts.
                showAds("oninfo");
                Intent intent = new Intent(MainActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });

        // Notification posting is a runtime permission only from API 33; earlier versions grant it
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            }
        }

        Spinner soundSelectorSpinner = findViewById(R.id.sound_selector_spinner);
        // The adapter starts empty and is filled with add, so getPosition can map a stored name
        // back to its position when restoring.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);

        // Item order fixes positions 0 to 3; the name string itself, not the position, is what
        // gets stored.
        adapter.add("Bip");
        adapter.add("Door");
        adapter.add("Fart");
        adapter.add("Scream");

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        soundSelectorSpinner.setAdapter(adapter);

        soundSelectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the display name, such as "Door", under selected_sound.
                String selectedSound = adapter.getItem(position);
                SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("selected_sound", selectedSound);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        SwitchMaterial extraDetectionSwitch = findViewById(R.id.extra_detection);
        extraDetectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("extra_detection", isChecked);
                editor.apply();
                // Saving doesn't affect a running service; the toast tells the user to restart it.
                Toast.makeText(MainActivity.this, "Changes will take effect after restarting the service", Toast.LENGTH_LONG).show();
            }
        });

        final SwitchMaterial switchLaydown = findViewById(R.id.laydown);
        switchLaydown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("laydown", isChecked);
                editor.apply();

                // Turning laydown on without WRITE_SETTINGS opens the system page for this
                // package, which returns with WRITE_SETTINGS_REQUEST_CODE; with the permission,
                // auto-brightness is switched to manual at once. Turning it off only stores false
                // and leaves the brightness mode as it is.
                if (isChecked && !Settings.System.canWrite(getApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package: URI opens the permission page for this app rather than the full
                    // app list.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                } else if (isChecked) {
                    disableAutoBrightness();
                }
            }
        });

        Log.d(TAG, "onCreate: Activity created.");
        Button openDrawerButton = findViewById(R.id.open_drawer_button);
        openDrawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad check runs before the drawer opens; opening is skipped if the drawer is
                // already open.
                showAds("onoption");
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        Button startButton = findViewById(R.id.start_button);
        Button stopButton = findViewById(R.id.stop_button);
        Button purchaseButton = findViewById(R.id.purchaseButton);
        // The activity's own onClick handles start, stop and purchase by view id.
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);

        Button uninstallButton = findViewById(R.id.uninstall_Button);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallApp();
            }
        });

        SwitchMaterial soundOnOffSwitch = findViewById(R.id.switch_sound_on_off);
        final SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Defaults to off when never saved; set before its listener is attached, so restoring it
        // shows no toast.
        boolean switchState = sharedPreferences.getBoolean("sound_on_off", false);
        soundOnOffSwitch.setChecked(switchState);

        soundOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Context context = getApplicationContext();
                CharSequence text = "Will update next time you start the service";
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("sound_on_off", isChecked);
                editor.apply();
            }
        });

        // Restores the stored sound, defaulting to "Bip"; the item-selected listener is already
        // attached, so the resulting selection is written back under the same key.
        String savedSoundType = sharedPreferences.getString("selected_sound", "Bip");
        int spinnerPosition = adapter.getPosition(savedSoundType);
        soundSelectorSpinner.setSelection(spinnerPosition);

        // Billing callbacks keep shouldShowAds and the stored purchased flag together;
        // savePurchaseState must follow the field change, since it saves the field's negation.
        billingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onAdsDisabled() {
                Log.d(TAGA, "onAdsDisabled: Ads have been disabled due to purchase.");
                shouldShowAds = false;
                savePurchaseState();
                // Guarded because adView is assigned later in onCreate than this listener is
                // created.
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdsEnabled() {
                Log.d(TAGA, "onAdsEnabled: Ads are enabled.");
                shouldShowAds = true;
                savePurchaseState();
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
            }

            // A refund goes through revertAdsInApp, which turns ads back on and recreates the
            // activity.
            @Override
            public void onPossibleRefund() {
                // Handle the refund scenario
                revertAdsInApp();
            }
        });

        billingManager.queryAvailableProducts();


// Now, check the purchase state and load the ad if needed
        shouldShowAds = !checkPurchaseState();
        // Example: a stored purchased value of true gives shouldShowAds false, so no interstitial
        // loads, the label reads "Premium version" and the purchase button reads "Premium".
        TextView premiumText = findViewById(R.id.premiumText);
        if (shouldShowAds) {
            Log.d(TAGA, "onCreate: Ads are enabled.");

            loadAd(); // loadAd() checks internally whether ads should be loaded

            premiumText.setText("Free version");

        } else {
            Log.d(TAGA, "onCreate: Ads are disabled due to a previous purchase.");

            premiumText.setText("Premium version");
            purchaseButton.setText("Premium");
        }



        // The callback only logs; the ad requests in loadAd and loadBanner don't wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete: Mobile Ads SDK initialized.");
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);
        // The AdView is always created but added to the container only when ads are on, so the
        // billing callbacks always have a view whose visibility they can set.
        adView = new AdView(this);

        if (shouldShowAds) {

            adContainerView.addView(adView);
            // Global layout fires on every layout pass; the flag lets only the first one load the
            // banner, once the container has been measured.
            adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (!initialLayoutComplete) {
                                Log.d(TAGA, "onGlobalLayout: Loading banner ad.");
                                initialLayoutComplete = true;
                                loadBanner();
                            }
                        }
                    }
            );

        }

        // Initialize UI components for the "Lock After Off" feature
        switchLockAfterOff = findViewById(R.id.switch_lock_after_off);
        // Device admin is what allows locking the screen; MyDeviceAdminReceiver is the admin
        // component the user is asked to enable.
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, MyDeviceAdminReceiver.class);

        // Setup the listener for the switch
        switchLockAfterOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "Switch state changed: isChecked = " + isChecked);
                SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("lock_screen_switch", isChecked);
                editor.apply();

                // Handle the logic for enabling/disabling device admin based on the switch state
                if (isChecked) {
                    // Request for enabling Device Administration
                    requestEnableAdmin();
                } else {
                    // Turning the switch off stores false first, then removes the admin only if it
                    // is active, so repeated offs do nothing more.
                    Log.d(TAG, "Device Administration might be disabled");
                    if (devicePolicyManager.isAdminActive(adminComponent)) {
                        devicePolicyManager.removeActiveAdmin(adminComponent);
                    }
                }
            }
        });

        // Syncs the switch with the real admin state, and since the listener is attached by now, a
        // change fires it. Example: stored true but admin inactive sets false, which stores false
        // with nothing to remove; stored false but admin active sets true, which stores true while
        // requestEnableAdmin sees the admin active and asks nothing.
        boolean isAdminActive = devicePolicyManager.isAdminActive(adminComponent);
        Log.d(TAG, "isAdminActive = " + isAdminActive);
        switchLockAfterOff.setChecked(isAdminActive);
    }

    private void requestEnableAdmin() {
        // Only prompts when the admin isn't already active; the system screen returns with
        // REQUEST_ENABLE_ADMIN. The switch stays checked whether the user accepts or declines.
        if (!devicePolicyManager.isAdminActive(adminComponent)) {
            Log.d(TAG, "Requesting to enable Device Administration");
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Enable Device Administration for screen lock.");
            startActivityForResult(intent, REQUEST_ENABLE_ADMIN);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode = " + requestCode);
        // Only the write-settings result is handled. On success the user is asked to turn off
        // adaptive brightness in system settings rather than having it changed here.
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "WRITE_SETTINGS permission granted.");
                checkAndPromptForAdaptiveBrightness();
            } else {
                Log.d(TAG, "WRITE_SETTINGS permission denied.");
            }
        }
    }

    public void uninstallApp() {
        // Android won't uninstall a package whose device admin is active, so the admin is removed
        // before the system uninstall screen opens.
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            devicePolicyManager.removeActiveAdmin(adminComponent);
        }

        // The package: URI names this app, so the system uninstall dialog targets it.
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(uninstallIntent);
    }

    private void savePurchaseState() {
        // Purchase state lives in MyAppPrefs, a different file from the MyPrefs settings.
        SharedPreferences prefs = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("purchased", !shouldShowAds); // Set 'purchased' to true if shouldShowAds is false
        editor.apply();

        Log.d(TAG, "savePurchaseState: Purchase state saved.");
    }

    private boolean checkPurchaseState() {
        SharedPreferences prefs = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);

        // A fresh install has no key, so ads start on.
        boolean result = prefs.getBoolean("purchased", false); // Default to false if not found

        Log.d(TAGA, "checkPurchaseState: Purchase state checked, result: " + result);

        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        shouldShowAds = !checkPurchaseState();

        if (shouldShowAds) {
            Log.d(TAGA, "onStart: Loading ads as purchase state is false.");
            loadAd();
        } else {
            Log.d(TAGA, "onStart: Skipping ad load as purchase state is true.");
        }
    }

    private void disableAutoBrightness() {
        // Writing SCREEN_BRIGHTNESS_MODE needs WRITE_SETTINGS, which callers check with canWrite
        // first. The value is written only when the mode is automatic; a missing setting raises
        // SettingNotFoundException, which is only printed.
        try {
            int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Toast.makeText(this, "Auto-brightness disabled", Toast.LENGTH_SHORT).show();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons are looked up on each click so this handler can switch them together.
        Button startButton = findViewById(R.id.start_button);
        Button stopButton = findViewById(R.id.stop_button);

        int id = v.getId();
        if (id == R.id.start_button) {
            // A click gets here only if the button is enabled, and it goes further only if its
            // flag is set.
            if (!isStartButtonClickable) {
                Log.d("clickissue", "Start button is not clickable, ignoring the click.");
                return;
            }
            // Besides the flag, the running-services list is checked, so a start while
            // ForegroundService already runs only shows a toast.
            if (!isServiceRunning()) {
                Log.d("clickissue", "Starting the service...");

                // Disable start button and enable stop button
                startButton.setEnabled(false);
                startButton.setAlpha(0.5f);
                stopButton.setEnabled(true);
                stopButton.setAlpha(1f);

                Toast.makeText(this, "Sensor ON", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, ForegroundService.class);
                intent.setAction("com.zallara.com.action.startforeground");
                // Flipped before the service starts, so a quick second tap on start is ignored.
                isStartButtonClickable = false; // Disable start button after click
                isStopButtonClickable = true; // Enable stop button after click
                // The start-trigger interstitial is shown before the service starts.
                showAds("onstart");
                // From API 26 a service that must keep running is started with
                // startForegroundService, after which the service has to call startForeground
                // within a short time; older versions use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                Log.d("clickissue", "Service started.");
            } else {
                Log.d("clickissue", "Service is already running, ignoring the start request.");
                Toast.makeText(this, "Service is already running", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.stop_button) {
            if (!isStopButtonClickable) {
                Log.d("clickissue", "Stop button is not clickable, ignoring the click.");
                return;
            }
            // Unlike start, stop doesn't check isServiceRunning; the ad check runs first and
            // stopService is called even if the service isn't running.
            showAds("onstop");
            Log.d("clickissue", "Stopping the service...");

            // Change opacity of stop button to indicate it's disabled
            Toast.makeText(this, "Sensor OFF", Toast.LENGTH_SHORT).show();
            stopButton.setEnabled(false);
            stopButton.setAlpha(0.5f);

            Intent intent = new Intent(this, ForegroundService.class);
            intent.setAction("com.zallara.com.action.stopforeground");
            // stopService finds the service by its component, so the action string set above
            // doesn't change which service stops.
            stopService(intent);

            // Enable start button and change opacity
            startButton.setEnabled(true);
            startButton.setAlpha(1f);

            isStartButtonClickable = true; // Enable start button after click
            isStopButtonClickable = false; // Disable stop button after click
            Log.d("clickissue", "Service stopped.");
        } else if (id == R.id.purchaseButton) {
            Log.d("clickissue", "Purchase button clicked");
            // "remove_ads" is the product id handed to BillingManager; ad state changes from it
            // reach this activity through the listener built in onCreate.
            billingManager.initiatePurchaseFlow("remove_ads");
        }
    }


    private boolean isServiceRunning() {
        // Matches ForegroundService by class name among the running services; from API 26
        // getRunningServices lists only the caller's own services, which is all this check needs.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ForegroundService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void checkAndPromptForAdaptiveBrightness() {
        // Runs after WRITE_SETTINGS is granted; instead of writing the setting, it offers to open
        // display settings when the mode is automatic, and does nothing when it is already manual.
        try {
            int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                new AlertDialog.Builder(this)
                        .setTitle("Adaptive Brightness")
                        .setMessage("Please disable adaptive brightness in the settings to use this feature.")
                        .setPositiveButton("Open Settings", (dialog, which) -> {
                            Intent settingsIntent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                            startActivity(settingsIntent);
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadBanner() {
        // Set the ad unit ID for the banner
        adView.setAdUnitId(AD_UNIT_ID);
        // The size is computed now, after the first layout, so the container width is known.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Log.d(TAGA, "loadBanner: Banner ad loaded.");
    }

    private AdSize getAdSize() {
        // Each failure path falls back to the fixed 320x50 BANNER size.
        WindowManager windowManager = getWindowManager();
        if (windowManager == null) {
            Log.e(TAG, "getAdSize: WindowManager is null.");
            return AdSize.BANNER;
        }

        Rect bounds;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            if (windowMetrics == null) {
                Log.e(TAG, "getAdSize: WindowMetrics is null.");
                return AdSize.BANNER;
            }

            bounds = windowMetrics.getBounds();
        } else {
            // WindowMetrics exists from API 30; older platforms give the size through Display.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            bounds = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        if (bounds == null) {
            Log.e(TAG, "getAdSize: Bounds is null.");
            return AdSize.BANNER;
        }

        if (adContainerView == null) {
            Log.e(TAG, "getAdSize: AdContainerView is null.");
            return AdSize.BANNER;
        }

        // Example: a container 1080 px wide at density 2.75 gives 1080 / 2.75 = 392.7, cast to 392
        // dp; the SDK then picks an anchored adaptive height for 392 dp in the current
        // orientation. A width of 0, before layout, falls back to the window width.
        float adWidthPixels = adContainerView.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = bounds.width();
        }

        Resources resources = getResources();
        if (resources == null) {
            Log.e(TAG, "getAdSize: Resources is null.");
            return AdSize.BANNER;
        }

        int adWidth = (int) (adWidthPixels / resources.getDisplayMetrics().density);
        Log.d(TAG, "getAdSize: Calculated ad size.");
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void loadAd() {
        // Called from onCreate, onStart and after each dismissal; returns at once when a purchase
        // has turned ads off.
        Log.d(TAGA, "loadAd: shouldShowAds = " + shouldShowAds);
        if (!shouldShowAds) {
            Log.d(TAGA, "Ads are disabled, not loading interstitial ad.");
            return; // Don't load if shouldShowAds is false
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous; one of the two callbacks later sets mInterstitialAd.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/1111111111", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i(TAGA, "onAdLoaded");
                        // The show callbacks are attached as soon as the ad arrives, so a
                        // dismissal of this ad starts the next load.
                        setupFullScreenContentCallback();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                        Log.e(TAGA, "onAdFailedToLoad: " + loadAdError.toString());
                        // No retry here; the next onStart starts another load.
                        mInterstitialAd = null;
                    }
                });
    }

    private void setupFullScreenContentCallback() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    Log.d(TAG, "Ad was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAGA, "Ad dismissed fullscreen content.");
                    // The ad is shown only once, so it is dropped and a new one requested; loadAd
                    // itself stops when ads have been turned off.
                    mInterstitialAd = null;
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(TAGA, "Ad failed to show fullscreen content.");
                    // Cleared without reloading; a new one is requested at the next onStart.
                    mInterstitialAd = null;
                }

                @Override
                public void onAdImpression() {
                    Log.d(TAGA, "Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAGA, "Ad showed fullscreen content.");
                }
            });
        }
    }

    /**
     * Public entry to the same refund handling as the billing listener's onPossibleRefund.
     */
    public void onPossibleRefund() {
        revertAdsInApp();
    }

    // Method to revert ads in the app
    private void revertAdsInApp() {
        // Order matters: the field is set before savePurchaseState, which stores purchased as
        // false; recreate then runs onCreate again, which reads that flag and adds the banner.
        shouldShowAds = true;
        savePurchaseState();
        recreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing client created in onCreate and stops the status polling.
        billingManager.endConnection();
        serviceStatusChecker.stopServiceStatusChecker();
    }

    private void requestPermission() {
        // Repeats the version check so a call on older versions does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    NOTIFICATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result isn't inspected; a denied notification permission is requested again at the
        // next onCreate, as long as it is still not granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchJsonAndControlAds();
        setupSwitches();
        final SwitchMaterial laydownSwitch = findViewById(R.id.laydown);
        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        boolean laydownState = prefs.getBoolean("laydown", false);
        laydownSwitch.setChecked(laydownState);

        // Replaces the laydown listener from onCreate with one that, like it, stores the state and
        // then asks for WRITE_SETTINGS or turns auto-brightness off.
        laydownSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the prefs read in onResume, which point to the same MyPrefs file the
                // onCreate listener writes.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("laydown", isChecked);
                editor.apply();
                if (isChecked && !Settings.System.canWrite(getApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                } else if (isChecked) {
                    disableAutoBrightness();
                }
            }
        });
    }

    private void setupSwitches() {
        // All four switches read MyPrefs with false as the default.
        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        SwitchMaterial laydownSwitch = findViewById(R.id.laydown);
        laydownSwitch.setChecked(prefs.getBoolean("laydown", false));

        SwitchMaterial extraDetectionSwitch = findViewById(R.id.extra_detection);
        extraDetectionSwitch.setChecked(prefs.getBoolean("extra_detection", false));

        SwitchMaterial soundOnOffSwitch = findViewById(R.id.switch_sound_on_off);
        soundOnOffSwitch.setChecked(prefs.getBoolean("sound_on_off", false));

        SwitchMaterial lockScreenSwitch = findViewById(R.id.switch_lock_after_off);
        // lock_screen_switch holds the last stored choice, which may differ from the real admin
        // state; in onCreate the switch is re-synced with isAdminActive after this.
        lockScreenSwitch.setChecked(prefs.getBoolean("lock_screen_switch", false));
    }

    private void fetchJsonAndControlAds() {
        // Network access can't run on the main thread, so the fetch gets its own thread; results
        // go straight into the ads* fields with no callback to the UI.
        new Thread(() -> {
            try {
                URL url = new URL("https://config.example/cordova_apps/native_proximity/native_options.php");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    StringBuilder result = new StringBuilder();
                    // The body is read line by line and rejoined with newlines before being parsed
                    // as one JSON object.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line).append("\n");
                        }
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // optString gives "no" for each missing key, so a partial config turns on
                        // only the listed triggers; a failed request or malformed JSON throws
                        // before any assignment and leaves all four values as they were.
                        adsOnStart = jsonObject.optString("ads_onstart", "no");
                        adsOnStop = jsonObject.optString("ads_onstop", "no");
                        adsOnOption = jsonObject.optString("ads_onoption", "no");
                        adsOnInfo = jsonObject.optString("ads_info", "no");
                    }
                } finally {
                    // Disconnect runs whether reading succeeds or throws.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e(JSON_TAG, "Error fetching JSON data: " + e.getMessage(), e);
            }
        }).start();
    }

    public void displayInterstitial() {

    }

    private void controlAds(JSONObject jsonObject) {
        // Unlike fetchJsonAndControlAds, getString throws on a missing key, so if any of the three
        // is absent none of the flags changes. Matching is exact and case-sensitive: "Yes" counts
        // as off.
        try {
            String onStart = jsonObject.getString("ads_onstart");
            String onStop = jsonObject.getString("ads_onstop");
            String onOption = jsonObject.getString("ads_onoption");

            showAdsOnStart = onStart.equals("yes");
            showAdsOnStop = onStop.equals("yes");
            showAdsOnOption = onOption.equals("yes");

            Log.d(JSON_TAG, "Ad control settings - onStart: " + showAdsOnStart + ", onStop: " + showAdsOnStop + ", onOption: " + showAdsOnOption);

        } catch (JSONException e) {
            Log.e(JSON_TAG, "Error parsing JSON data: " + e.toString());
        }
    }

    public void showAds(String triggerPoint) {
        // A trigger name outside the four cases leaves shouldShowAd false.
        boolean shouldShowAd = false;
        switch (triggerPoint) {
            case "oninfo":
                shouldShowAd = "yes".equals(adsOnInfo);
                break;
            case "onstart":
                shouldShowAd = "yes".equals(adsOnStart);
                break;
            case "onstop":
                shouldShowAd = "yes".equals(adsOnStop);
                break;
            case "onoption":
                shouldShowAd = "yes".equals(adsOnOption);
                break;
        }

        // Both conditions are needed: the config must say "yes" and an ad must have loaded.
        // Example: ads_onstart "yes" while the load is still pending shows nothing. After a
        // purchase loadAd stops loading, so once the current ad is dismissed nothing more is
        // shown.
        if (shouldShowAd && mInterstitialAd != null) {
            mInterstitialAd.show(MainActivity.this);
            Log.d("TAGA", "Interstitial ad is showing for trigger: " + triggerPoint);
        } else {
            Log.d("TAGA", "Interstitial ad is not shown for trigger: " + triggerPoint);
        }
    }

    @Override
    public void onBackPressed() {
        // The back button is intentionally disabled
    }
}
