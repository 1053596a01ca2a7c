/*
 * Robolectric test of RecordsActivity over two recording files written with set sizes and
 * modification times. The screen is built after the files exist, so its list reads them at
 * creation, and row() finds each row by its title rather than by position. One recording is played
 * once a media controller is attached, and the other is deleted through the confirmation dialog,
 * after which the file, the toast and the adapter count are checked.
 */
package com.telvatro.radiolite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import app.player.DownloadStorage;

import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.models.RadioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** J21: the recordings screen lists, plays (through RadioService) and deletes recordings. */
@RunWith(RobolectricTestRunner.class)
public class RecordsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private File recording(String name, int bytes, String date) throws Exception {
        // Writes a zero-filled file of the given size at the location DownloadStorage picks for
        // the name, then backdates it to the given day.
        File file = DownloadStorage.createRecordFile(app, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        // The day is parsed with a US-locale "dd MMM yyyy" format, so month names parse whatever
        // the default locale; the screen shows this date beside the size.
        file.setLastModified(new SimpleDateFormat("dd MMM yyyy", Locale.US).parse(date).getTime());
        return file;
    }

    /** The row whose title is the given name, laid out. */
    private View row(RecordsActivity activity, String name) {
        RecyclerView rv = activity.findViewById(R.id.records_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        // Searches only the children present after layout at 480 by 2000, so a row that does not
        // fit is never found and the AssertionError fires.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.local_source_tv_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsPlaysAndDeletesRecordings() throws Exception {
        TestSupport.loadCatalogue(app);
        TestSupport.bindRadioService();
        File jazz = recording("Jazz Hits", 1572864, "05 Mar 2024");
        File news = recording("Morning News", 0, "06 Mar 2024");

        RecordsActivity activity = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.records_tv_empty).getVisibility());
        // The size is bytes divided by 1048576 with two decimals: 1572864 bytes gives 1.50MB and
        // an empty file gives 0.00MB, joined to the date by two spaces, a dash and two spaces.
        assertEquals("05 Mar 2024  -  1.50MB",
                ((TextView) row(activity, "Jazz Hits").findViewById(R.id.local_source_tv_time)).getText().toString());
        assertEquals("06 Mar 2024  -  0.00MB",
                ((TextView) row(activity, "Morning News").findViewById(R.id.local_source_tv_time)).getText().toString());

        // The play button depends on the activity's MediaControllerCompat, which is only attached
        // after the service connects, so the test waits for it first.
        TestSupport.idleUntil(() -> MediaControllerCompat.getMediaController(activity) != null);
        row(activity, "Jazz Hits").findViewById(R.id.local_source_ib_play).performClick();
        RadioRecord playing = (RadioRecord) PlaybackController.getInstance().getPlayable(app);
        assertEquals(jazz, playing.getLocalFile());
        // A played recording carries the recorded string as its first tag.
        assertEquals(app.getString(R.string.recorded), playing.getTag().get(0));

        row(activity, "Morning News").findViewById(R.id.local_source_ib_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the recording being deleted.
        assertEquals("Morning News", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(news.exists());
        assertTrue(jazz.exists());
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        // Only the recording that was kept remains in the adapter.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.records_rv)).getAdapter().getItemCount());
    }
}
