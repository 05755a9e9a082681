/*
 * Checks InfoMetadataProvider.standard on a Robolectric device. Battery level comes from the
 * sticky ACTION_BATTERY_CHANGED broadcast, network type and roaming from TelephonyManager,
 * background state from this process's importance, and debug mode from the ApiConfiguration
 * environment. A second test checks the defaults given when these readings are missing.
 */
package com.elnezo.cuebiqsdk.sdk2.providers;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.os.BatteryManager.EXTRA_LEVEL;
import static android.os.BatteryManager.EXTRA_SCALE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.elnezo.cuebiqsdk.api.ApiConfiguration;
import com.elnezo.cuebiqsdk.api.Environment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void standardReadsTheDevice() {
        // Level 50 on a scale of 200 is 25 percent, which the battery assertion below expects.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, 50).putExtra(EXTRA_SCALE, 200));
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setIsNetworkRoaming(true);
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.pid = Process.myPid();
        p.importance = IMPORTANCE_CACHED;
        // The only listed process has this test's pid and IMPORTANCE_CACHED, so the provider
        // should report the app as in the background.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(p));
        // The environment is DEVELOPMENT while the provider is built and PRODUCTION when it is
        // read. Debug mode is false at first, then true after switching back, so it follows the
        // environment at call time, not at build time.
        ApiConfiguration.INSTANCE.setWorkingEnvironment(Environment.DEVELOPMENT);
        InfoMetadataProvider info = InfoMetadataProvider.standard(app);
        ApiConfiguration.INSTANCE.setWorkingEnvironment(Environment.PRODUCTION);
        // NETWORK_TYPE_LTE is 13, and the connection type is reported as that number in text.
        assertEquals("13", info.getInfoMetadataDataConnectionType());
        assertEquals(25f, info.getInfoMetadataBatteryLevel(), 0);
        assertTrue(info.getIsAppInBackground());
        assertTrue(info.getIsRoaming());
        assertFalse(info.getIsDebugMode());
        ApiConfiguration.INSTANCE.setWorkingEnvironment(Environment.DEVELOPMENT);
        assertTrue(info.getIsDebugMode());
    }

    @Test
    public void missingReadingsGiveDefaults() {
        InfoMetadataProvider info = InfoMetadataProvider.standard(app);
        // With no network type set, the type is null; with no battery broadcast, the level is -1.
        assertNull(info.getInfoMetadataDataConnectionType());
        assertEquals(-1f, info.getInfoMetadataBatteryLevel(), 0);
        assertFalse(info.getIsAppInBackground());
        assertFalse(info.getIsRoaming());
        // A broadcast with a level but no scale still gives -1, so both extras are needed for a
        // reading.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, 50));
        assertEquals(-1f, InfoMetadataProvider.standard(app).getInfoMetadataBatteryLevel(), 0);
    }
}
