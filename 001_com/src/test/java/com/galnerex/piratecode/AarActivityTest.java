/*
 * Robolectric tests of AarActivity's static GetInformation and of GetCountryCode and ShareMenu on
 * its getInstance() object, run against a plain set-up Activity. GetInformation is expected to
 * append its argument to a fixed prefix, and GetCountryCode to give the country of the first
 * default locale. ShareMenu is expected to start an ACTION_SEND intent whose stream is a
 * FileProvider content URI, and to throw for a file outside the provider's folders.
 */
package com.galnerex.piratecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.LocaleList;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AarActivityTest {
    /**
     * setup() drives the activity through create, start and resume, so its shadow records the
     * activities it starts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void getInformationAppendsTheInfo() {
        assertEquals("This is a Plugin's content!level 3", AarActivity.GetInformation("level 3"));
    }

    @Test
    public void getCountryCodeIsTheCountryOfTheFirstLocale() {
        // Japan comes first, so JP is expected even though US is in the list.
        LocaleList.setDefault(new LocaleList(Locale.JAPAN, Locale.US));
        assertEquals("JP", AarActivity.getInstance().GetCountryCode(activity));
    }

    @Test
    public void shareMenuSendsAnImageFromTheSharedFoldersOnly() throws Exception {
        // One test, as FileProvider keeps its folders per authority for the whole process.
        File image = new File(activity.getFilesDir(), "shot.png");
        // The image file is never written; only its path goes to ShareMenu.
        AarActivity.getInstance().ShareMenu(activity, image.getPath(), "Share", "");

        // ShareMenu is expected to start the send intent itself, not wrapped in a chooser.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        // filesDir is expected to map to the files segment under the fileprovider authority.
        assertEquals(Uri.parse("content://com.galnerex.piratecode.fileprovider/files/shot.png"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));

        File cached = new File(activity.getCacheDir(), "shot.png");
        // The cache folder is not one the provider shares, and FileProvider's getUriForFile throws
        // IllegalArgumentException for a path outside its roots.
        assertThrows(IllegalArgumentException.class,
                () -> AarActivity.getInstance().ShareMenu(activity, cached.getPath(), "Share", ""));
    }
}
