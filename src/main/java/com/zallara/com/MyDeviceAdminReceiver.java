package com.zallara.com;

import android.app.admin.DeviceAdminReceiver;

/**
 * Its component name is what lockScreen checks with isAdminActive before calling lockNow.
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
    // Você pode deixar esta classe vazia por enquanto. Ela serve como um componente para DevicePolicyManager.
}
