/*
 * Robolectric tests of the activity's Dropbox calls against an account kept in a temporary folder.
 * They cover linking through AuthActivity, keeping the link in the Dropbox shared preferences,
 * listing entries as JSON and downloading a file. Before each test the dropbox.root property is
 * set to that folder, and the tests expect account paths such as /spectra to resolve under it.
 * Native callbacks are read from ShadowMestReNovaActivity, which is reset first.
 */
package com.galmevik.mestrenova;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.android.AuthActivity;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    @Rule
    public TemporaryFolder account = new TemporaryFolder();

    @Before
    public void start() {
        ShadowMestReNovaActivity.reset();
        System.setProperty("dropbox.root", account.getRoot().getPath());
    }

    @Test
    public void linksThroughSignInAndStaysLinkedUntilUnlinked() {
        ActivityController<MestReNovaActivity> app = MestReNovaActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        MestReNovaActivity activity = app.get();
        // With no stored access key, the launched activity starts unlinked.
        assertFalse(activity.dbxIsLinked());

        // back without signing in
        activity.dbxLink();
        // Linking opens AuthActivity rather than linking straight away.
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Coming back without signing in, the resume reports false to the native side.
        app.pause().resume();
        assertArrayEquals(new Object[] { false }, ShadowMestReNovaActivity.last("onDropboxLinkedJNI"));

        activity.dbxLink();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        app.pause();
        // Runs AuthActivity with the sign-in intent while the app is paused; the calls are cleared
        // afterwards so only the resume's callbacks are compared.
        Robolectric.buildActivity(AuthActivity.class, signIn).setup();
        ShadowMestReNovaActivity.calls.clear();
        app.resume();
        // On resume the link result is reported before onAboutToResumeJNI, in exactly that order.
        assertEquals(Arrays.asList("onDropboxLinkedJNI", "onAboutToResumeJNI"), MestReNovaActivityTest.nativeCalls());
        assertArrayEquals(new Object[] { true }, ShadowMestReNovaActivity.last("onDropboxLinkedJNI"));
        assertTrue(activity.dbxIsLinked());
        // Linking stores AccessKey in the Dropbox preferences, which later launches read.
        assertNotNull(activity.getSharedPreferences("Dropbox", Context.MODE_PRIVATE).getString("AccessKey", null));

        ShadowMestReNovaActivity.calls.clear();
        // Once linked, dbxLink starts no sign-in and reports true at once.
        activity.dbxLink();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertArrayEquals(new Object[] { true }, ShadowMestReNovaActivity.last("onDropboxLinkedJNI"));

        // A new activity reads the stored key and is linked without signing in again.
        MestReNovaActivity next = MestReNovaActivityTest.launch(new Intent(Intent.ACTION_MAIN)).get();
        assertTrue(next.dbxIsLinked());
        next.dbxUnlink();
        assertFalse(next.dbxIsLinked());
        // After unlinking, listing throws rather than returning an empty list.
        assertThrows(DropboxException.class, () -> next.dbxEntries("/"));
    }

    @Test
    public void listsAndDownloadsTheAccountsFiles() throws Exception {
        File folder = account.newFolder("spectra");
        account.newFolder("spectra", "raw");
        File file = new File(folder, "h1.jdx");
        // 2400 bytes so the size label has to round: 2400 / 1024 is about 2.34, shown as 2.3 KB.
        byte[] bytes = new byte[2400];
        Arrays.fill(bytes, (byte) 'x');
        Files.write(file.toPath(), bytes);
        file.setLastModified(1282429880000L);   // Sat, 21 Aug 2010 22:31:20 +0000

        // Storing an AccessKey directly makes the next launch start linked, with no AuthActivity
        // step.
        RuntimeEnvironment.getApplication().getSharedPreferences("Dropbox", Context.MODE_PRIVATE)
                .edit().putString("AccessKey", "token").commit();
        final MestReNovaActivity activity = MestReNovaActivityTest.launch(new Intent(Intent.ACTION_MAIN)).get();

        JSONArray entries = new JSONArray(activity.dbxEntries("/spectra"));
        // Both the file and the raw subfolder are listed; their order is not fixed, so the file is
        // picked out by its name.
        assertEquals(2, entries.length());
        JSONObject spectrum = entries.getJSONObject(0).getString("fileName").equals("h1.jdx")
                ? entries.getJSONObject(0) : entries.getJSONObject(1);
        assertFalse(spectrum.getBoolean("isDir"));
        // bytes comes back as a string, not a number, while size is the human-readable label.
        assertEquals("2400", spectrum.getString("bytes"));
        assertEquals("2.3 KB", spectrum.getString("size"));
        // path is relative to the account root, not to the local folder.
        assertEquals("/spectra/h1.jdx", spectrum.getString("path"));
        // The modified stamp keeps minutes and a Z zone but drops the 20 seconds set on the file.
        assertEquals("2010-08-21T22:31Z", spectrum.getString("modified"));
        JSONObject raw = spectrum == entries.getJSONObject(0) ? entries.getJSONObject(1) : entries.getJSONObject(0);
        assertEquals("raw", raw.getString("fileName"));
        assertTrue(raw.getBoolean("isDir"));

        // A path that does not exist in the account throws.
        assertThrows(DropboxException.class, () -> activity.dbxEntries("/missing"));

        File local = new File(account.newFolder("device"), "h1.jdx");
        // The download must copy every byte and then release the local file; isOpen checks the
        // second part.
        assertTrue(activity.dbxDownloadFile("/spectra/h1.jdx", local.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
        assertFalse(isOpen(local));
    }

    /** Whether this process still holds the file open (Linux lists its handles in /proc/self/fd). */
    static boolean isOpen(File file) throws IOException {
        // Each entry in /proc/self/fd is a link to an open file, so its canonical path is the
        // file's own path.
        for (File handle : new File("/proc/self/fd").listFiles())
            if (handle.getCanonicalPath().equals(file.getCanonicalPath()))
                return true;
        return false;
    }
}
