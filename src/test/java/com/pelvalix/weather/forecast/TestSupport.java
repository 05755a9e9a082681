package com.pelvalix.weather.forecast;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.utility.SharedPreference;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests: the stand-in server and waiting for answers delivered on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server and points the services' address setting at it. */
    public static StubServer startServer(Context context) throws Exception {
        StubServer server = new StubServer();
        SharedPreference.setString(context, "KEY_SERVICES_BASE_URL", server.start());
        return server;
    }

    /** Idles the main looper until the condition holds or about ten seconds have passed. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }
}
