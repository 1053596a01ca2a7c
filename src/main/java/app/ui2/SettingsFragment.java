/*
 * Shows the settings screen from a preference XML resource and routes taps on its preferences, by
 * key, to actions: analytics events, email and share choosers, in-app web pages, confirmation
 * dialogs that wipe stored data, and the system battery-optimization request. A host Context that
 * implements ClearListener is notified after a full data wipe. The battery entry is hidden
 * whenever the app is already exempt. That is checked once at creation and again in onResume after
 * returning from the system request, with awaitingBatteryResult carrying the pending state between
 * the tap and the resume.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.helpers.AnalyticsEvents;
import app.helpers.AppIntents;
import app.player.DownloadStorage;
import app.battery.BatteryOptimizationHelper;

import com.telvatro.radiolite.activities.BatteryOptimizationActivity;
import com.telvatro.radiolite.activities.WebActivity;
import com.telvatro.radiolite.managers.AdsManager;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Implemented by the host Context to react after clearApplicationData has wiped the
     * preferences and the podcast cache.
     */
    public interface ClearListener {
        void onCleared();
    }

    /**
     * Set in onAttach only when the context implements ClearListener, and nulled in onDetach, so
     * the clear callback never reaches a detached host.
     */
    private ClearListener listener;
    /**
     * True from the battery preference tap until the next onResume, which is how the fragment
     * tells that a resume followed the system request.
     */
    private boolean awaitingBatteryResult;

    /**
     * Builds a mailto URI with the app name as subject and wraps it in a chooser; if no activity
     * can handle it, nothing is started and the user sees no message.
     */
    private void composeEmail() {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(
                Uri.parse(String.format("mailto:%s?subject=%s", "support@radio.example", getString(R.string.app_name))));
        Intent intent = Intent.createChooser(sendIntent, getString(R.string.send_via));
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Positive-button handler for the clear-application dialog; dialog and which are unused but
     * match DialogInterface.OnClickListener so the method can be passed as a method reference.
     */
    private void clearApplicationData(DialogInterface dialog, int which) {
        AnalyticsEvents.logEvent(getContext(), "settings_clear_application");
        // commit writes synchronously, so the preferences are already empty when the listener is
        // notified below.
        getPreferenceManager().getSharedPreferences()
                .edit()
                .clear()
                .commit();
        // Only the podcast cache is removed here; downloaded podcasts and radio recordings are
        // left, unlike in clearPodcastCache and clearRecordedData.
        DownloadStorage.clearPodcastCache(getContext());
        if (listener != null) {
            listener.onCleared();
        }
    }

    /**
     * Removes both the cache and the downloaded podcasts, then confirms with a long toast.
     */
    private void clearPodcastCache(DialogInterface dialog, int which) {
        AnalyticsEvents.logEvent(getContext(), "settings_podcast_all_cleared");
        DownloadStorage.clearPodcastCache(getContext());
        DownloadStorage.clearDownloadedPodcasts(getContext());
        Toast.makeText(getContext(), getString(R.string.all_cleared), Toast.LENGTH_LONG).show();
    }

    private void clearRecordedData(DialogInterface dialog, int which) {
        AnalyticsEvents.logEvent(getContext(), "settings_recorded_all_cleared");
        DownloadStorage.clearRadioRecordings(getContext());
        Toast.makeText(getContext(), getString(R.string.all_cleared), Toast.LENGTH_LONG).show();
    }

    /**
     * Starts WebActivity with the page name and title as extras; these extra keys must match the
     * ones WebActivity reads.
     */
    private void openWebPage(String content, String displayName) {
        Bundle extras = new Bundle();
        extras.putString("extra_content", content);
        extras.putString("extra_display_name", displayName);
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Called from onCreatePreferences after the XML is added; findPreference returns null for a
     * key absent from the XML, and the chained setSummary would then throw.
     */
    private void updatePreferenceSummaries() {
        findPreference(getString(R.string.key_app_version))
                .setSummary("v. 2.3");
        findPreference(getString(R.string.key_contact_us))
                .setSummary("support@radio.example");
        // The entry is hidden when the exemption is already granted, since the request would have
        // nothing left to do.
        if (BatteryOptimizationHelper.isIgnoringOptimizations(getContext())) {
            findPreference(getString(R.string.key_battery_optimization))
                    .setVisible(false);
        }
    }

    /**
     * Shares a plain-text invite whose message template embeds the link; the chooser is started
     * only if some activity resolves it.
     */
    private void shareApp(String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_invite_message, link));
        intent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(intent, getString(R.string.share_invite_title));
        if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(shareIntent);
        }
    }

    /**
     * The three dialog builders differ only in message and positive handler; cancel passes a null
     * listener, so that button just closes the dialog.
     */
    private void showClearApplicationDialog() {
        new AlertDialog
                .Builder(getActivity())
                .setMessage(R.string.clear_application_title)
                .setPositiveButton(R.string.ok, this::clearApplicationData)
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void showClearPodcastCacheDialog() {
        new AlertDialog
                .Builder(getActivity())
                .setMessage(R.string.podcast_clear_cache_desc)
                .setPositiveButton(R.string.ok, this::clearPodcastCache)
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void showClearRecordedDialog() {
        new AlertDialog
                .Builder(getActivity())
                .setMessage(R.string.clear_all_recorded_desc)
                .setPositiveButton(R.string.ok, this::clearRecordedData)
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String s) {
        // Preferences must be added before updatePreferenceSummaries looks them up by key.
        addPreferencesFromResource(R.xml.settings_preference);
        updatePreferenceSummaries();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement ClearListener are accepted; listener then stays null and
        // clearApplicationData skips the callback.
        if (context instanceof ClearListener) {
            listener = (ClearListener) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the system battery optimization request
        if (awaitingBatteryResult) {
            // Cleared before the check, so only the first resume after the request can log the
            // event; if the exemption was refused, the entry stays visible.
            awaitingBatteryResult = false;
            if (BatteryOptimizationHelper.isIgnoringOptimizations(getContext())) {
                AnalyticsEvents.logEvent(getContext(), "battery_optimize_allowed_settings");
                findPreference(getString(R.string.key_battery_optimization))
                        .setVisible(false);
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference prefs) {
        // Keys are compared against their string resources in order and the first match runs its
        // action; every non-empty key, matched or not, then falls through to super, whose result
        // is returned.
        String key = prefs.getKey();
        if (TextUtils.isEmpty(key)) {
            // A preference without a key is reported as unhandled, and super is not called.
            return false;
        }
        Context ctx = getContext();

        if (getString(R.string.key_contact_us).equals(key)) {
            AnalyticsEvents.logEvent(ctx, "settings_email");
            composeEmail();
        } else if (getString(R.string.key_clear_cache).equals(key)) {
            showClearApplicationDialog();
        } else if (getString(R.string.key_rate).equals(key)) {
            AnalyticsEvents.logEvent(ctx, "settings_rate_us");
            AppIntents.openStoreListing(getActivity(), ctx.getPackageName());
        } else if (getString(R.string.key_legal).equals(key)) {
            AnalyticsEvents.logEvent(ctx, "settings_legal");
            openWebPage("legal.html", getString(R.string.legal));
        } else if (getString(R.string.key_privacy_policy).equals(key)) {
            AnalyticsEvents.logEvent(ctx, "settings_privacy");
            openWebPage("privacy_policy.html", getString(R.string.privacy_policy));
        } else if (getString(R.string.key_disclaimer).equals(key)) {
            AnalyticsEvents.logEvent(ctx, "settings_disclaimer");
            openWebPage("disclaimer.html", getString(R.string.disclaimer));
        } else if (getString(R.string.key_auto_start_player).equals(key)) {
            // Auto-start and ket_pause_instead_of_ducking only log an event here; this method
            // takes no other action for them.
            AnalyticsEvents.logEvent(ctx, "settings_auto_start");
        } else if (getString(R.string.ket_pause_instead_of_ducking).equals(key)) {
            AnalyticsEvents.logEvent(ctx, "settings_pause_ducking");
        } else if (getString(R.string.key_podcast_cache).equals(key)) {
            showClearPodcastCacheDialog();
        } else if (getString(R.string.key_feedback).equals(key)) {
            AnalyticsEvents.logEvent(ctx, "settings_feedback");
            FeedbackDialog.newInstance(false)
                    .show(getChildFragmentManager(), FeedbackDialog.class.getSimpleName());
        } else if (getString(R.string.key_clear_recorded).equals(key)) {
            showClearRecordedDialog();
        } else if (getString(R.string.key_suggest_new_radio_podcast).equals(key)) {
            new SuggestionDialog()
                    .show(getChildFragmentManager(), SuggestionDialog.class.getSimpleName());
        } else if (getString(R.string.key_share_selection_preference).equals(key)) {
            AnalyticsEvents.logEvent(getContext(), "settings_share_app");
            // The share link is read from the AdsManager singleton each time the preference is
            // tapped.
            String link = AdsManager.getInstance().getAdsKey().getShareLink();
            shareApp(link);
        } else if ( getString(R.string.key_copy_right_content).equals(key)) {
            openWebPage("copy_right.html", getString(R.string.copy_right));
        } else if (getString(R.string.key_battery_optimization).equals(key)) {
            // Below API 23 (M) the tap does nothing. If opening the settings throws, the in-app
            // BatteryOptimizationActivity is started instead; the flag then stays true, so the
            // next onResume still rechecks the exemption.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Set before opening the settings so that onResume sees it when the user
                    // returns from the system screen.
                    awaitingBatteryResult = true;
                    BatteryOptimizationHelper.openSettings(getContext(), "battery_optimize_from_settings");
                }
            } catch (Exception e) {
                startActivity(new Intent(getContext(), BatteryOptimizationActivity.class));
            }
        }
        return super.onPreferenceTreeClick(prefs);
    }
}
