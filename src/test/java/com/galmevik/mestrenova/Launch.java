/*
 * A manual entry point run as a test. It builds the activity from either its launcher intent or an
 * ACTION_VIEW for the file named by the open property, takes it through setup, and prints the URI
 * the activity derived. It then tears the activity down. It asserts nothing, so it passes unless
 * launching throws.
 */
package com.galmevik.mestrenova;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host, Robolectric, as Android would: mvn test -Dtest=Launch, or with
 * -Dopen=PATH to open that file. The native side prints what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        String open = System.getProperty("open");
        // Without the property the package's launcher intent is used, the same one
        // MestReNovaActivityTest checks.
        Intent intent = open == null
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galmevik.mestrenova")
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(open)));
        ActivityController<MestReNovaActivity> app = Robolectric.buildActivity(MestReNovaActivity.class, intent).setup();
        System.out.println("getIntentUri(): " + app.get().getIntentUri());
        // Completes the lifecycle so the activity's pause, stop and destroy handling also runs.
        app.pause().stop().destroy();
    }
}
