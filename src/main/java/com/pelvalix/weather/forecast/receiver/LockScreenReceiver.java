package com.pelvalix.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.utility.DebugLog;
import com.pelvalix.weather.forecast.database.ApplicationModules;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.service.LockScreenService;
import com.pelvalix.weather.forecast.util.AppUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stops the lock screen on any broadcast when the lock-screen setting is off. Otherwise it
 * requests audio focus on the voice-call stream and acts on the focus callbacks. Full loss,
 * duckable loss and gain start the lock-screen service, but only when at least one address is
 * stored. A transient loss checks the audio mode 100 ms later and stops the lock screen if the
 * phone is ringing or in a call. The manager and listener are fields, so a later broadcast to the
 * same instance replaces the earlier listener.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * Assigned in onReceive just before focus is requested; requestAudioFocus and
     * handleAudioModeChange read it, so they depend on onReceive having run on this instance.
     */
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!PreferenceHelper.isLockScreenEnable(context)) {
            AppUtils.stopLockScreen(context);
        } else {
            String action = intent.getAction();
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The focus listener outlives onReceive, so it captures the application context rather
            // than the broadcast's context.
            requestAudioFocus(context.getApplicationContext(), action);
        }
    }

    private void startLockScreenService(Context context, String action) {
        if (context == null) {
            return;
        }

        try {
            Intent serviceIntent = new Intent(context, LockScreenService.class);
            // With an empty address list nothing is started; failures while starting are logged
            // and swallowed.
            if (!ApplicationModules.getAddressList(context).isEmpty()) {
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void requestAudioFocus(final Context context, final String action) {
        // The listener of the previous broadcast gives up its focus, so one stays registered.
        if (mAudioFocusChangeListener != null) {
            audioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
        mAudioFocusChangeListener = focusChange -> onAudioFocusChanged(context, action, focusChange);
        // Requests lasting focus, so the callbacks below fire when another app, such as a call,
        // takes focus away or when focus comes back.
        audioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void onAudioFocusChanged(Context context, String action, int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Each transient loss gets its own one-thread executor, and the mode is read 100 ms
            // after the callback rather than at once.
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(() -> {
                        handleAudioModeChange(context);
                    }, 100, TimeUnit.MILLISECONDS);
            // The scheduled check still runs; the thread ends after it.
            executor.shutdown();

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            startLockScreenService(context, action);
        }
    }

    private void handleAudioModeChange(Context context) {
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());

        // A ringing phone or a call stops the lock screen. Any other mode leaves it as it is.
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                AppUtils.stopLockScreen(context);
                break;
            default:
                break;
        }
    }
}
