package com.zallara.com;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

/**
 * Polls every 5000 ms for a running service with the given class name and reports to the listener
 * on every tick, changed or not.
 */
public class ServiceStatusChecker {

    private static final int CHECK_SERVICE_STATUS_INTERVAL = 5000; // Verifica a cada 5 segundos

    private Context context;
    private boolean isServiceRunning = false;
    /**
     * Handler() binds to the looper of the constructing thread, so this must be built on a thread
     * with a Looper; the listener runs on that thread.
     */
    private Handler handler = new Handler();
    private OnServiceStatusChangeListener listener;
    private ComponentName serviceComponent;

    // Interface para notificar mudanças no estado do serviço
    public interface OnServiceStatusChangeListener {
        void onServiceStatusChange(boolean isRunning);
    }

    // Construtor com o componente do serviço
    public ServiceStatusChecker(Context context, OnServiceStatusChangeListener listener, ComponentName serviceComponent) {
        this.context = context;
        this.listener = listener;
        this.serviceComponent = serviceComponent;
        startServiceStatusChecker();
    }

    private void startServiceStatusChecker() {
        // The first check runs as soon as the looper handles this post; the runnable then reposts
        // itself until stopServiceStatusChecker is called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                isServiceRunning = isServiceRunning(context, serviceComponent); // Usar o componente passado
                if (listener != null) {
                    listener.onServiceStatusChange(isServiceRunning);
                }
                handler.postDelayed(this, CHECK_SERVICE_STATUS_INTERVAL);
            }
        });
    }

    // Stops the polling; the owner calls it when it is destroyed.
    public void stopServiceStatusChecker() {
        handler.removeCallbacksAndMessages(null);
    }

    private boolean isServiceRunning(Context context, ComponentName serviceComponent) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Only class names are compared, so a same-named service in another package would also
            // match.
            if (serviceComponent.getClassName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
