/*
 * Manages the app's local podcast and radio recording files in three folders: "podcast" under the
 * cache directory for streaming cache, and "podcast" and "radio" under the app's external
 * downloads directory. The clear methods delete a whole folder tree, including the folder itself.
 * Podcast lookups match a file whose name equals the podcast code exactly. Recording files are
 * named by createRecordFile and turned back into display names by getRecordDisplayName.
 * getPodcastCacheFile keeps the cache for one podcast at a time by deleting entries that belong to
 * another.
 */
package app.player;

import android.content.Context;
import android.os.Environment;

import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to manipulate local podcast and radio recording files
 */
public abstract class DownloadStorage {

    public static void clearPodcastCache(final Context context) {
        File path = new File(context.getCacheDir() + "/podcast");
        if (!path.exists()) {
            return;
        }

        // A missing folder is left alone; otherwise the folder itself is removed too, not just its
        // contents.
        deleteRecursively(path);
    }

    public static void clearDownloadedPodcasts(final Context context) {
        File path = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/podcast");
        if (!path.exists()) {
            return;
        }

        deleteRecursively(path);
    }

    public static void clearRadioRecordings(final Context context) {
        File path = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/radio");
        if (!path.exists()) {
            return;
        }

        deleteRecursively(path);
    }

    public static void deletePodcastFile(final Context context, final String fileName) {
        final File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/podcast");

        // The directory check comes before list(), which returns null for a non-directory; an
        // empty folder also returns early.
        if (!dir.exists() || !dir.isDirectory() || dir.list().length <= 0) {
            return;
        }

        for (final File file : dir.listFiles()) {
            // Every file whose name equals fileName exactly is deleted; the delete result is not
            // checked.
            if (fileName.equals(file.getName())) {
                file.delete();
            }
        }
    }

    public static void deleteFile(final File file) {
        // Null or missing files are ignored.
        if (null == file || !file.exists()) {
            return;
        }
        file.delete();
    }

    private static void deleteRecursively(final File path) {
        if (path.isDirectory()) {
            // Children go first because File.delete fails on a non-empty directory.
            for (File child : path.listFiles()) {
                deleteRecursively(child);
            }
        }

        path.delete();
    }

    /**
     * Returns a raw List holding RadioRecord entries, empty when the radio folder is missing or
     * empty.
     */
    public static List getRadioRecords(final Context context) {

        List recordings;
        final File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/radio");

        if (!dir.exists() || !dir.isDirectory() || dir.list().length <= 0) {
            recordings = new ArrayList();
        } else {
            recordings = new ArrayList();
            for (final File file : dir.listFiles()) {
                RadioRecord record = new RadioRecord();
                record.setName(getRecordDisplayName(context, file.getName()));
                record.setLocalFile(file);
                recordings.add(record);
            }
            // Reversed from whatever order listFiles returned.
            Collections.reverse(recordings);
        }

        return recordings;
    }

    static File getPodcastCacheFile(Context context, String podcastCode) {

        // Returns the folder, named by the podcast code, that the streaming cache uses; it is not
        // created here.
        File path = new File(context.getCacheDir() + "/podcast");
        if (!path.exists() || !path.isDirectory()) {
            return new File(path, podcastCode);
        }

        File[] list = path.listFiles();
        int len = list.length;
        if (len <= 0) {
            return new File(path, podcastCode);
        }

        // reuse the cached file if it belongs to this podcast
        if (list[0].getName().equals(podcastCode)) {
            return list[0];
        }

        // the cache belongs to another podcast: delete all of it

        for (int i = len; i > 0; i--) {

            File file = list[i - 1];
            deleteRecursively(file);
        }

        return new File(path, podcastCode);
    }

    /**
     * The name is the station with spaces and slashes turned into hyphens, then "___", then the
     * current millis, e.g. "Jazz Hits" gives "Jazz-Hits___<millis>.dat".
     */
    public static File createRecordFile(final Context context, final String station) {

        String fileName = station.replace(" ", "-").replace("/", "-");

        final File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/radio");

        if (!dir.exists()) {
            // mkdir creates only the last folder level, and its result is not checked.
            dir.mkdir();
        }

        // getRecordDisplayName splits on "___" and turns hyphens back into spaces, so a station
        // name that contained a slash or a hyphen comes back with a space.
        return new File(dir, fileName + "___" + System.currentTimeMillis() + ".dat");
    }

    public static String getPodcastCacheKey(Podcast podcast) {
        // Cache key uses the same "podcast/" prefix followed by the code.
        return "podcast/" + podcast.getCode();
    }

    public static URI getPodcastUri(final Context context, final Podcast podcast) {
        final File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/podcast");

        if (!dir.exists() || !dir.isDirectory() || dir.list().length <= 0) {
            // Null means the podcast is not downloaded.
            return null;
        }

        for (final File file : dir.listFiles()) {
            if (podcast.getCode().equals(file.getName())) {
                return file.toURI();
            }
        }
        return null;
    }

    private static String getRecordDisplayName(final Context context, final String fileName) {

        try {
            // A name such as "___" splits into an empty array, so fragments[0] throws; the
            // exception is recorded and the generic recorder name is returned.
            String[] fragments = fileName.split("___");
            return fragments[0].replace("-", " ");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return context.getString(R.string.radio_recorder);
        }

    }

    public static boolean hasEnoughStorage() {

        // external not mounted, return
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }

        // check if there is enough space in phone
        final long availableSpace = Environment.getExternalStorageDirectory().getFreeSpace() / 1024 / 1024;
        return availableSpace > 100;
    }

    public static boolean isPodcastDownloaded(final Context context, final Podcast podcast) {
        final File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/podcast");
        if (!dir.exists() || !dir.isDirectory() || dir.list().length <= 0) {
            return false;
        }


        // A podcast counts as downloaded only when a file name equals its code exactly.
        for (final String file : dir.list()) {
            if (podcast.getCode().equals(file)) {
                return true;
            }
        }
        return false;
    }

}
