/*
 * Runs GoogleAIDAsyncTask on a Robolectric device and checks which callback it reaches. Without
 * the Play Services packages it calls onError. With both packages installed and a fake binder
 * bound to the advertising ID service's start intent, onSuccess receives the ID and the opt-out
 * flag that binder returns.
 */
package com.elnezo.cuebiqsdk.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Parcel;

import com.elnezo.cuebiqsdk.model.wrapper.GoogleAIDInfo;
import com.pelvalix.weather.forecast.TestSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each callback puts its result into one shared reference, either a GoogleAIDInfo or the text
     * "error". The test waits through TestSupport.idleUntil until one is set, and fails if none
     * arrives.
     */
    private Object run() throws Exception {
        AtomicReference<Object> got = new AtomicReference<>();
        new GoogleAIDAsyncTask(new GoogleAIDCallback() {
            public void onSuccess(GoogleAIDInfo info) {
                got.set(info);
            }

            public void onError() {
                got.set("error");
            }
        }).execute(app);
        assertTrue(TestSupport.idleUntil(() -> got.get() != null));
        return got.get();
    }

    @Test
    public void withoutPlayServicesReportsError() throws Exception {
        assertEquals("error", run());
    }

    @Test
    public void idAndOptOutReachOnSuccess() throws Exception {
        // The signature bytes come from the first element of the static array zzx in zzh, read
        // through the private getBytes of zze. This gives the installed packages the same
        // certificate bytes the Play Services library holds.
        Object cert = ((Object[]) field("com.google.android.gms.common.zzh", "zzx").get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature sig = new Signature((byte[]) bytes.invoke(cert));
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The store package and the services package are both installed with that signature and
        // the same version code.
        for (String name : new String[]{"com.android.vending", "com.google.android.gms"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            p.versionCode = 12451000;
            p.signatures = new Signature[]{sig};
            pm.installPackage(p);
        }
        Intent start = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // bindService for this exact intent is answered with the binder below, under a made-up
        // component name.
        shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(start, new ComponentName("com.google.android.gms", "S"), new Binder() {
            protected boolean onTransact(int code, Parcel in, Parcel out, int flags) {
                out.writeNoException();
                // Transaction code 1 answers with the ID string, and any other code answers with
                // the int 1, which the task reports as opt-out true, as asserted below.
                if (code == 1) {
                    out.writeString("aid-1");
                } else {
                    out.writeInt(1);
                }
                return true;
            }
        });
        GoogleAIDInfo info = (GoogleAIDInfo) run();
        assertEquals("aid-1", info.getGoogleAID());
        assertTrue(info.isOptOut());
    }

    /**
     * Reflection helper that finds a declared field by class and field name and makes it
     * accessible, so private static values can be read.
     */
    private static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
