/*
 * Derives display and playback details from the Playable model types and checks connectivity.
 * getTitle and getSubtitle dispatch on the concrete type of the Playable and fall back to an empty
 * string. Together with getUserAgent, they supply the metadata and stream settings other helpers
 * use.
 */
package app.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Station;

import java.util.List;

import com.google.android.exoplayer2.util.Util;

public abstract class PlayableInfo {
    /**
     * Reads the active network; no network at all yields false instead of an exception.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A null station is not castable. A station is castable when it has no user agent, or when its
     * not-supported-for-casting field is empty. For example, a station with user agent "X" and
     * that field set is not castable.
     */
    public static boolean isCastable(Station station) {
        if (station == null) {
            return false;
        }
        return !hasUserAgent(station) || TextUtils.isEmpty(station.getUserAgentNotSupportedForCasting());
    }

    private static boolean hasUserAgent(Station station) {
        // The trim check makes a whitespace-only user agent count as absent.
        return !TextUtils.isEmpty(station.getUserAgent()) && station.getUserAgent().trim().length() > 0;
    }

    public static String getTitle(Playable playable) {
        if (playable instanceof Station) {
            return ((Station) playable).getName();
        }
        if (playable instanceof Podcast) {
            return ((Podcast) playable).getName();
        }
        if (playable instanceof RadioRecord) {
            return ((RadioRecord) playable).getName();
        }
        return "";
    }

    /**
     * Stations use their first tag and podcasts their description. Records, other types and
     * stations with no tags get an empty string.
     */
    public static String getSubtitle(Playable playable) {
        String subtitle = "";
        if (playable instanceof Station) {
            List<String> tags = ((Station) playable).getTag();
            if (tags != null && !tags.isEmpty()) {
                subtitle = tags.get(0);
            }
        } else if (playable instanceof Podcast) {
            subtitle = ((Podcast) playable).getDescription();
        }
        return subtitle;
    }

    /**
     * Only a station with a non-empty user agent uses its own value.
     */
    public static String getUserAgent(Context context, Playable playable) {
        if (playable instanceof Station) {
            Station station = (Station) playable;
            String userAgent = station.getUserAgent();
            if (!TextUtils.isEmpty(userAgent)) {
                return userAgent;
            }
        }
        // Non-station playables, and stations without a user agent, use Util.getUserAgent with the fixed
        // name "exoplayer2example".
        return Util.getUserAgent(context, "exoplayer2example");
    }
}
