// Stand-in for the native C++ program behind MestReNovaActivity's JNI methods (a host, not
// rebuilt): isDebugJNI and getPayload answer what a run sets, and every callback is printed and
// recorded in order with its arguments.
package com.galmevik.mestrenova;

import com.galmevik.android.util.IabResult;
import com.galmevik.android.util.Inventory;
import com.galmevik.android.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MestReNovaActivity.class)
public class ShadowMestReNovaActivity extends ShadowActivity {
    public static boolean debug;
    public static String payload;
    /** Each callback: its name, then its arguments. */
    public static final List<Object[]> calls = new ArrayList<Object[]>();

    static {
        reset();
    }

    public static void reset() {
        debug = false;
        payload = "native-payload";
        calls.clear();
    }

    /** The arguments of the last callback of that name, or null. */
    public static Object[] last(String name) {
        for (int i = calls.size() - 1; i >= 0; i--)
            if (calls.get(i)[0].equals(name))
                return Arrays.copyOfRange(calls.get(i), 1, calls.get(i).length);
        return null;
    }

    private static void record(Object... call) {
        System.out.println("native <- " + Arrays.toString(call));
        calls.add(call);
    }

    @Implementation protected static boolean isDebugJNI() { return debug; }
    @Implementation protected static String getPayload() { return payload; }
    @Implementation protected static void onQueryInventoryFinishedJNI(IabResult r, Inventory i) { record("onQueryInventoryFinishedJNI", r, i); }
    @Implementation protected static void onIabConsumeFinishedJNI(IabResult r) { record("onIabConsumeFinishedJNI", r); }
    @Implementation protected static void onIabPurchaseFinishedJNI(IabResult r, Purchase p) { record("onIabPurchaseFinishedJNI", r, p); }
    @Implementation protected static void onIabSetupFinishedJNI(IabResult r) { record("onIabSetupFinishedJNI", r); }
    @Implementation protected static void onAboutToPauseJNI() { record("onAboutToPauseJNI"); }
    @Implementation protected static void onAboutToResumeJNI() { record("onAboutToResumeJNI"); }
    @Implementation protected static void onAboutToStopJNI() { record("onAboutToStopJNI"); }
    @Implementation protected static void onDropboxLinkedJNI(boolean linked) { record("onDropboxLinkedJNI", linked); }
    @Implementation protected static void onNewIntentUriJNI(String path) { record("onNewIntentUriJNI", path); }
}
