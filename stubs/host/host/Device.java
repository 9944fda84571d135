// The stand-in device: registers the stand-in Play services with the
// host (Robolectric) the way a device offers them, then drives the main looper for the app.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

public final class Device {
    private static final String STORE_PACKAGE = "com.android.vending";

    private Device() {
    }

    public static void install(IBinder store) {
        offer("com.android.vending.billing.InAppBillingService.BIND", "PlayStore", store);
        offer("com.android.vending.licensing.ILicensingService", "LicensingService", new LicensingService());
    }

    private static void offer(String action, String name, IBinder binder) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(STORE_PACKAGE), new ComponentName(STORE_PACKAGE, name), binder);
    }

    /** Runs the main looper until the condition holds or the seconds pass; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, int seconds) {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > deadline) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
    }
}
