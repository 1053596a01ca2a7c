/*
 * Settings screen built from the settings_preference XML. onPreferenceTreeClick matches each
 * tapped preference's key against string resources and routes it to an action: email, the store
 * listing, local pages in WebActivity, sharing, feedback and suggestion dialogs, the battery
 * optimization screen, or confirmation dialogs that clear stored data. Clearing all app data wipes
 * the shared preferences and the podcast cache, then asks the host, through FragmentInterface, to
 * reset the app. Some keys only log an analytics event and leave the preference's own change to
 * the superclass handling.
 */
package com.telvatro.radiolite.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.BatteryOptimizationActivity;
import com.telvatro.radiolite.activities.WebActivity;
import com.telvatro.radiolite.managers.AdsManager;
import app.player.DownloadStorage;
import app.helpers.AppIntents;
import app.helpers.AnalyticsEvents;

public class SettingsPreference extends PreferenceFragmentCompat {

    /**
     * Used both in the mailto link and as the summary of the contact preference.
     */
    public static final String EMAIL = "support@mail.example";
    /**
     * Host activity if it implements FragmentInterface. It is null while detached, so the reset
     * call checks for null.
     */
    private FragmentInterface mListener;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Preferences must be loaded before setUpViews, because findPreference returns null for
        // keys not yet added.
        addPreferencesFromResource(R.xml.settings_preference);
        setUpViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInterface) mListener = (FragmentInterface) context;
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();

        // A preference without a key is not handled here and reports false.
        if (TextUtils.isEmpty(key)) return false;

        Context context = getContext();

        if (getString(R.string.key_contact_us).equals(key)) {
            AnalyticsEvents.logEvent(context, "settings_email");
            email();
        } else if (getString(R.string.key_clear_cache).equals(key)) {
            showClearCacheConfirmationDialog();
        } else if (getString(R.string.key_rate).equals(key)) {
            AnalyticsEvents.logEvent(context, "settings_rate_us");
            AppIntents.openStoreListing(getActivity(), context.getPackageName());
        } else if (getString(R.string.key_legal).equals(key)) {
            AnalyticsEvents.logEvent(context, "settings_legal");
            openWebView("legal.html", getString(R.string.legal));
        } else if (getString(R.string.key_privacy_policy).equals(key)) {
            AnalyticsEvents.logEvent(context, "settings_privacy");
            openWebView("privacy_policy.html", getString(R.string.privacy_policy));
        } else if (getString(R.string.key_disclaimer).equals(key)) {
            AnalyticsEvents.logEvent(context, "settings_disclaimer");
            openWebView("disclaimer.html", getString(R.string.disclaimer));
        } else if (getString(R.string.key_auto_start_player).equals(key)) {
            // Toggle preferences only log an event here. The superclass call below still performs
            // their default handling.
            AnalyticsEvents.logEvent(context, "settings_auto_start");
        } else if (getString(R.string.ket_pause_instead_of_ducking).equals(key)) {
            AnalyticsEvents.logEvent(context, "settings_pause_ducking");
        } else if (getString(R.string.key_podcast_cache).equals(key)) {
            showClearPodcastCacheConfirmationDialog();
        } else if (getString(R.string.key_feedback).equals(key)) {
            AnalyticsEvents.logEvent(context, "settings_feedback");
            FeedbackFragment.newInstance(false).show(getChildFragmentManager(), "FeedbackFragment");
        } else if (getString(R.string.key_clear_recorded).equals(key)) {
            showClearRecordedFilesConfirmationDialog();
        } else if (getString(R.string.key_suggest_new_radio_podcast).equals(key)) {
            new SuggestionFragment().show(getChildFragmentManager(), "SuggestionFragment");
        } else if (getString(R.string.key_share_selection_preference).equals(key)) {
            AnalyticsEvents.logEvent(getContext(), "settings_share_app");
            // The shared link comes from the ads key object held by AdsManager.
            shareLinkThroughMail(AdsManager.getInstance().getAdsKey().getShareLink());
        } else if (getString(R.string.key_copy_right_content).equals(key)) {
            openWebView("copy_right.html", getString(R.string.copy_right));
        } else if (getString(R.string.key_battery_optimization).equals(key)) {
            startActivity(new Intent(getContext(), BatteryOptimizationActivity.class));
        }

        // The superclass result is returned for every keyed preference, whether or not a branch
        // above matched it.
        return super.onPreferenceTreeClick(preference);
    }

    private void shareLinkThroughMail(String shareLink) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_invite_message, shareLink));
        sendIntent.setType("text/plain");
        Intent chooser = Intent.createChooser(sendIntent, getString(R.string.share_invite_title));

        // Only start the chooser if some app can handle it
        if (chooser.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(chooser);
        }
    }

    private void email() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        // Builds a mailto URI addressed to EMAIL, with the app name as subject.
        String uriText = String.format("mailto:%s?subject=%s", EMAIL, getString(R.string.app_name));
        intent.setData(Uri.parse(uriText));
        Intent emailIntent = Intent.createChooser(intent, getString(R.string.send_via));
        // As with sharing, the chooser is started only when some activity resolves it.
        if (emailIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    private void setUpViews() {
        // The version summary is a fixed string set here.
        findPreference(getString(R.string.key_app_version)).setSummary("v. 2.1");
        findPreference(getString(R.string.key_contact_us)).setSummary(EMAIL);
    }

    private void showClearCacheConfirmationDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.clear_application_title)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    AnalyticsEvents.logEvent(getContext(), "settings_clear_application");

                    // commit() writes synchronously, so the preferences are empty before the cache
                    // is cleared and the host is told to reset.
                    getPreferenceManager().getSharedPreferences().edit().clear().commit();
                    DownloadStorage.clearPodcastCache(getContext());

                    if (mListener != null) mListener.onAppResetCalled();
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void showClearPodcastCacheConfirmationDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.podcast_clear_cache_desc)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    AnalyticsEvents.logEvent(getContext(), "settings_podcast_all_cleared");

                    // Clears both the podcast cache and downloaded podcasts. Unlike the full
                    // clear, preferences are kept and the host is not asked to reset.
                    DownloadStorage.clearPodcastCache(getContext());
                    DownloadStorage.clearDownloadedPodcasts(getContext());

                    Toast.makeText(getContext(), getString(R.string.all_cleared), Toast.LENGTH_LONG)
                            .show();
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void showClearRecordedFilesConfirmationDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.clear_all_recorded_desc)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    AnalyticsEvents.logEvent(getContext(), "settings_recorded_all_cleared");

                    // Only radio recordings are removed here; podcast data is left as it is.
                    DownloadStorage.clearRadioRecordings(getContext());

                    Toast.makeText(getContext(), getString(R.string.all_cleared), Toast.LENGTH_LONG)
                            .show();
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void openWebView(String contentPath, String displayName) {
        Bundle bundle = new Bundle();
        // WebActivity reads these two extras: a page file name such as "legal.html" and the title
        // to show.
        bundle.putString("extra_content", contentPath);
        bundle.putString("extra_display_name", displayName);
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Implemented by the host to rebuild the app after a full data clear.
     */
    public interface FragmentInterface {
        void onAppResetCalled();
    }
}
