/*
 * Robolectric tests of MestReNovaActivity's Android-facing behaviour. They cover lifecycle
 * callbacks forwarded to the native side, finding the file an incoming intent refers to, sharing a
 * file and an email through a chooser, the device id and toasts. ShadowMestReNovaActivity records
 * native calls as arrays whose first element is the callback name, and it is reset before each
 * test. BillingTest and DropboxTest also use launch and nativeCalls.
 */
package com.galmevik.mestrenova;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MestReNovaActivityTest {

    @Before
    public void resetNativeSide() {
        ShadowMestReNovaActivity.reset();
    }

    static List<String> nativeCalls() {
        List<String> names = new ArrayList<String>();
        // call[0] is the callback name, and the remaining elements are the arguments that
        // ShadowMestReNovaActivity.last returns.
        for (Object[] call : ShadowMestReNovaActivity.calls)
            names.add((String) call[0]);
        return names;
    }

    static ActivityController<MestReNovaActivity> launch(Intent intent) {
        // setup runs create, start and resume, so the first native call recorded after a launch is
        // onAboutToResumeJNI.
        return Robolectric.buildActivity(MestReNovaActivity.class, intent).setup();
    }

    /** The ACTION_SEND that the chooser started by the activity offers, after checking its title. */
    static Intent chosen(MestReNovaActivity activity) {
        // Takes the next started activity, which must be a chooser wrapping the real send.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void startsFromItsLauncherAndReportsItsLifecycleToTheNativeSide() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galmevik.mestrenova");
        ActivityController<MestReNovaActivity> app = launch(launcher);
        // A launcher intent carries no data, so the activity reports an empty URI.
        assertEquals("", app.get().getIntentUri());
        // The billing helper is a static field, created during launch and cleared on destroy.
        assertNotNull(MestReNovaActivity.mHelper);

        app.pause().resume().pause().stop();
        // The first resume comes from the launch itself; the chain then adds pause, resume, pause
        // and stop, one callback each, while create and start forward nothing.
        assertEquals(Arrays.asList("onAboutToResumeJNI", "onAboutToPauseJNI", "onAboutToResumeJNI",
                "onAboutToPauseJNI", "onAboutToStopJNI"), nativeCalls());
        app.destroy();
        assertNull(MestReNovaActivity.mHelper);
    }

    @Test
    public void opensTheFileAnIntentHandsIn() throws Exception {
        ActivityController<MestReNovaActivity> app = launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/My%20Spectra/h1.mnova")));
        MestReNovaActivity activity = app.get();
        // The percent-encoded space is decoded, so the native side receives a readable path.
        assertEquals("file:///sdcard/My Spectra/h1.mnova", activity.getIntentUri());

        // a provider that gives the file's path in its _data column
        ShadowContentResolver.registerProviderInternal("media", new FileProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, "_data" });
                cursor.addRow(new Object[] { "c13.mnova", "/sdcard/c13.mnova" });
                return cursor;
            }
        });
        // When the provider gives a _data path, that path comes back as a file: URI and nothing is
        // copied.
        assertEquals("file:///sdcard/c13.mnova", MestReNovaActivity.getPathFromIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/42"))));

        // a share whose provider gives only a display name: its bytes are copied into the cache dir
        File shared = new File(activity.getFilesDir(), "peak list.csv");
        Files.write(shared.toPath(), "1.2,3.4\n".getBytes("UTF-8"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/csv")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile("com.galmevik.mestrenova", shared));
        File copy = new File(activity.getCacheDir(), "peak list.csv");
        // The copy is named after the display name and returned with a file: prefix, its space
        // left unencoded.
        assertEquals("file:" + copy.getPath(), MestReNovaActivity.getPathFromIntent(send));
        assertEquals("1.2,3.4\n", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));

        // An intent that arrives while the activity runs is forwarded to the native side as its
        // URI string.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/h2.mnova")));
        assertArrayEquals(new Object[] { "file:///sdcard/h2.mnova" },
                ShadowMestReNovaActivity.last("onNewIntentUriJNI"));
    }

    @Test
    public void sharesAFileThroughTheAppsOwnProvider() throws Exception {
        MestReNovaActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        File file = new File(activity.getCacheDir(), "report.pdf");
        Files.write(file.toPath(), "%PDF-1.4".getBytes("UTF-8"));

        // The path is expected to be shared as a content URI with read permission granted, set
        // both as EXTRA_STREAM and as the data.
        activity.onShare(file.getPath(), "application/pdf");
        Intent send = chosen(activity);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(uri, send.getData());
        assertEquals("application/pdf", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("A shared file", send.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
        assertEquals("Here is a file for you.", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // Reading the URI back through the resolver shows it reaches FileProvider's openFile and
        // query.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertEquals("%PDF-1.4", new String(in.readAllBytes(), "UTF-8"));
            assertTrue(cursor.moveToFirst());
            assertEquals("report.pdf", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }

    @Test
    public void sendsAnEmailThroughAChooser() {
        MestReNovaActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        activity.sendEmail("lab@example.org", "Results", "Attached.");
        Intent send = chosen(activity);
        assertArrayEquals(new String[] { "lab@example.org" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Results", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Attached.", send.getStringExtra(Intent.EXTRA_TEXT));
        // message/rfc822 is the email MIME type, so the chooser offers mail apps.
        assertEquals("message/rfc822", send.getType());
    }

    @Test
    public void givesTheDeviceIdAndToastsFromAnyThread() throws Exception {
        MestReNovaActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        // The id is written to secure settings and must be read back unchanged.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", activity.getAndroidID());

        // toast is static; the toast appears only after the main looper runs, so the loop idles it
        // for up to about two seconds.
        MestReNovaActivity.toast("Spectrum saved");
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Spectrum saved", ShadowToast.getTextOfLatestToast());
    }
}
