package com.pelvalix.weather.forecast.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.utility.DebugLog;
import com.pelvalix.weather.forecast.receiver.LockScreenReceiver;
import com.pelvalix.weather.forecast.receiver.ScreenStateReceiver;

/**
 * Started by BaseApplication.startScreenStateMonitoring before API 26: screen on/off and user
 * present reach only receivers registered at run time, so this service holds them for as long as
 * it runs.
 */
public class CheckScreenStateService extends Service {

    private LockScreenReceiver lockScreenReceiver;
    private ScreenStateReceiver screenStateReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("CheckScreenStateService onCreate");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        lockScreenReceiver = new LockScreenReceiver();
        screenStateReceiver = new ScreenStateReceiver();
        registerReceiver(lockScreenReceiver, filter);
        registerReceiver(screenStateReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recreated after being killed, so the monitoring goes on.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(lockScreenReceiver);
        unregisterReceiver(screenStateReceiver);
        super.onDestroy();
    }
}
