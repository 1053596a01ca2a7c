/*
 * Robolectric tests that place single fragments and dialogs into activities by hand and check what
 * they show against the sample catalogue. host() swaps a fragment into a container with commitNow
 * and show() attaches a dialog under its simple class name; both idle the main looper so views and
 * posted work are ready before reading. rows() reads one text per laid-out list row, while texts()
 * walks a whole view tree depth-first and collects visible, non-empty texts in order, so most
 * assertions compare ordered lists of strings. station() looks stations up by code and player()
 * selects one in PlaybackController before building the radio player on it.
 */
package com.telvatro.radiolite.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.activities.HomeActivity;
import com.telvatro.radiolite.activities.RadioPlayerActivity;
import com.telvatro.radiolite.activities.SearchActivity;
import com.telvatro.radiolite.activities.SelectableListActivity;
import com.telvatro.radiolite.activities.SettingsActivity;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.StationFilter;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Station;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The other version's screens, unrouted: each hosted once where the program hosts its namesake. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.loadCatalogue(app);
        TestSupport.bindRadioService();
    }

    private HomeActivity home() {
        // The extra is set to false, so Home starts without auto-starting playback before a
        // fragment is swapped in.
        return Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("should_auto_start", false)).setup().get();
    }

    /** The fragment in place of what the activity put in the container. */
    private static <T extends FragmentActivity> T host(T activity, int container, Fragment fragment) {
        // commitNow runs the replace synchronously; the looper idle after it runs work the
        // fragment posted while being created.
        activity.getSupportFragmentManager().beginTransaction().replace(container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of the given view in each laid-out row of the list. */
    private static List<String> rows(RecyclerView list, int textId) throws Exception {
        // Waits only for an adapter, not for rows, so an empty list gives an empty result rather
        // than a timeout.
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        // Children come in layout order, so only rows that fit in 2000 pixels are counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The texts a view shows once laid out on a phone-sized screen, in order. */
    private static List<String> texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped together with its whole subtree, as is an empty
        // TextView; a Button is a TextView, so button labels are collected too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof check sits in the loop condition, so a plain View recurses into nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static View dialogView(DialogFragment dialog) {
        // The decor view of the dialog's window includes the title as well as the fragment's
        // content.
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** The dialog shown on the manager under its class name, its view laid out. */
    private static <T extends DialogFragment> T show(FragmentActivity activity, T dialog) {
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
        // Idling lets the dialog and its view be created before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Station station(String code) {
        // Linear search of all stations by code; an unknown code fails the test with that code as
        // the message.
        for (Object station : RadioManager.getInstance().getAllStations()) {
            if (((Station) station).getCode().equals(code)) return (Station) station;
        }
        throw new AssertionError(code);
    }

    /** The radio player on a station of the sample catalogue. */
    private RadioPlayerActivity player(String code) {
        // The station is selected before the player is built, so the player opens on it.
        PlaybackController.getInstance().selectPlayable(app, station(code));
        return Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();
    }

    @Test
    public void searchScreensListStationsAndPodcastsByName() throws Exception {
        // Runs once per search mode; each expected list is in name order.
        for (boolean podcasts : new boolean[]{false, true}) {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                    new Intent(app, SearchActivity.class).putExtra("extra-is-podcasts", podcasts)).setup().get();
            host(search, R.id.search_fl_container,
                    podcasts ? new PodcastSearchFragment() : StationSearchFragment.newInstance(true, false));
            assertEquals(podcasts ? Arrays.asList("Morning Show", "News Bulletin", "Old Stories", "Science Hour")
                            : Arrays.asList("Hill Live", "Jazz Wave", "North News", "River FM", "South Talk", "World Service"),
                    rows(search.findViewById(R.id.search_rv_results), R.id.vertical_station_item_tv_title));
        }
    }

    @Test
    public void videosPageListsTheNewsSources() throws Exception {
        HomeActivity home = host(home(), android.R.id.content, new VideosFragment());
        RecyclerView list = home.findViewById(R.id.videos_recycler_view);
        assertEquals(Arrays.asList("City News TV", "Weather Now", "Sports Live"), rows(list, R.id.youtube_item_title));
    }

    @Test
    public void regionDialogListsTheRegions() throws Exception {
        HomeActivity home = home();
        CountryRegionCityDialog dialog = show(home, new CountryRegionCityDialog());
        assertEquals(Arrays.asList("All", "North Region", "South Region"),
                rows(dialog.requireView().findViewById(R.id.country_region_city_rv), R.id.state_selection_item_tv));
    }

    @Test
    public void settingsPreferenceSharesTheLinkAndOpensFeedbackAndSuggestion() {
        // A chooser activity with an ACTION_CHOOSER filter is registered in the shadow package
        // manager so the share intent resolves; the shared text is then read from the chooser
        // intent's EXTRA_INTENT.
        ComponentName chooser = new ComponentName("android", "android.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        SettingsPreference settings = new SettingsPreference();
        SettingsActivity activity = host(Robolectric.buildActivity(SettingsActivity.class).setup().get(), android.R.id.content, settings);

        settings.findPreference(activity.getString(R.string.key_share_selection_preference)).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I listen to radio with this app: http://127.0.0.1:8089/share", share.getStringExtra(Intent.EXTRA_TEXT));

        // Feedback and suggestion open as child fragments of the preference screen and are found
        // by their tags after idling.
        settings.findPreference(activity.getString(R.string.key_feedback)).performClick();
        settings.findPreference(activity.getString(R.string.key_suggest_new_radio_podcast)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View feedback = settings.getChildFragmentManager().findFragmentByTag("FeedbackFragment").getView();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedback_text_view_title).getVisibility());
        assertTrue(settings.getChildFragmentManager().findFragmentByTag("SuggestionFragment").isAdded());
    }

    @Test
    public void rateUsPromptsStoreTheAnswerAndNoAsksForFeedback() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Rate-later stores a value ending in RESET_LATER under preference_rate_us; only the
        // suffix is checked.
        click(show(activity, new RateUsSecondaryDialog()).getView(), R.id.rate_us_secondary_rate_later);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("preference_rate_us", "").endsWith("RESET_LATER"));

        // Answering no stores NO and opens the feedback fragment in the activity with the rating
        // prompt as its text.
        click(show(activity, new RateUsPrimaryDialog()).getView(), R.id.rate_us_primary_rate_no);
        assertEquals("NO", PreferenceManager.getDefaultSharedPreferences(app).getString("preference_rate_us", ""));
        View feedback = activity.getSupportFragmentManager().findFragmentByTag("FeedbackFragment").getView();
        assertEquals(activity.getString(R.string.please_take_a_movement_rating),
                ((TextView) feedback.findViewById(R.id.feedback_text_view)).getText().toString());
    }

    @Test
    public void recordPanelOffersTheStationNameAsTheFileName() throws Exception {
        RecordDialogFragment record = new RecordDialogFragment();
        // Hosted in the radio player's frame while River FM is selected, the record panel prefills
        // the file name with the station name.
        host(player("river_fm"), R.id.radio_player_fl_frame, record);
        assertEquals("River FM", ((TextView) record.getView().findViewById(R.id.record_et_name)).getText().toString());

        // A stop before the service connects ends the recording at once. The real RecordService is
        // bound only while no default binder (the set-up's RadioService) is given.
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(app).setComponentNameAndServiceForBindService(null, null);
        try {
            View rec = record.getView().findViewById(R.id.record_button_rec);
            // The first click starts recording and the second stops it before the service has
            // connected; the button is enabled again once the recording has ended.
            rec.performClick();
            rec.performClick();
            TestSupport.idleUntil(rec::isEnabled);
        } finally {
            // Cleared in finally so later tests get the default binder again even if the wait
            // fails.
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    @Test
    public void nextFromFavouriteSavesTheFavouritesChoiceWithTwoFavourites() {
        RadioPlayerActivity activity = player("river_fm");
        // Both favourites are stored before the dialog opens; checking the favourites option then
        // enables next mode and dismisses the dialog.
        RadioManager.getInstance().setFavorite(app, station("river_fm"), true);
        RadioManager.getInstance().setFavorite(app, station("jazz_wave"), true);
        NextFromFavoriteDialog dialog = show(activity, NextFromFavoriteDialog.newInstance(false));
        ((RadioButton) dialog.getView().findViewById(R.id.next_from_fav_rb_fav)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlaybackController.getInstance().isNextModeEnabled(app));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void timerDialogCountsDownTheSleepTimer() {
        // The end time is ten minutes ahead; a little time passes before the display updates, so
        // it reads 09 minutes and some seconds, and only the prefix is compared.
        TimerDialogFragment timer = show(player("river_fm"), TimerDialogFragment.newInstance(System.currentTimeMillis() + 10 * 60000L));
        click(timer.getView(), R.id.timer_button_sleep_timer);
        assertTrue(((TextView) timer.getView().findViewById(R.id.timer_remaining_tv)).getText().toString().startsWith("Playback stops in 09:"));
    }

    @Test
    public void radiosTabShowsTheOtherLanguagesStationsAndStoreLink() {
        RadiosFragment radios = new RadiosFragment();
        host(home(), android.R.id.content, radios);
        List<String> texts = texts(radios.requireView());
        // Only the tail from "Other languages" on is compared, so the texts above it do not
        // matter; if the heading is missing, indexOf gives -1 and subList throws.
        assertEquals(List.of("Other languages", "English", "World Service", "Jazz Wave", "Get the Regional app on Google Play"),
                texts.subList(texts.indexOf("Other languages"), texts.size()));
    }

    @Test
    public void podcastsTabShowsARowPerCategoryOfTheMainLanguage() {
        PodcastsFragment podcasts = new PodcastsFragment();
        host(home(), android.R.id.content, podcasts);
        List<String> texts = texts(podcasts.requireView());
        // Each category row is a heading followed by its podcast titles, which is why Morning Show
        // appears under two headings.
        assertEquals(List.of("Newly added", "Morning Show", "Talk", "Morning Show", "Education", "Old Stories"),
                texts.subList(texts.indexOf("Newly added"), texts.size()));
    }

    @Test
    public void airPodcastsAskForALanguageAmongThePodcastCategoriesAndShowTheAirPodcasts() {
        AIRPodcastFragment air = new AIRPodcastFragment();
        HomeActivity home = host(home(), android.R.id.content, air);
        // Hosting the fragment brings up a LanguageSelectionDialog without any click; its title is
        // followed by the podcast categories offered as languages.
        View dialog = dialogView((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("LanguageSelectionDialog"));
        assertEquals(List.of("Select your podcast language", "Talk", "Education"), texts(dialog));

        // Choosing the first entry, Talk, leaves the fragment showing that category and its
        // podcast.
        click(((ViewGroup) dialog.findViewById(R.id.state_language_selection_rv)).getChildAt(0), R.id.state_selection_item_tv);
        assertEquals(List.of("Talk", "News Bulletin"), texts(air.requireView()));
    }

    @Test
    public void stateDialogListsTheRegions() {
        StateSelectionDialog dialog = show(home(), new StateSelectionDialog());
        // Unlike the region dialog, this list has no "All" entry.
        assertEquals(List.of("Select your region", "North Region", "South Region"), texts(dialogView(dialog)));
    }

    @Test
    public void seeAllListShowsTheRowsStations() {
        HomeActivity home = home();
        // Category 0 is North Region; the list screen is started from Home with that category's
        // filter, built from the recorded intent, and shows the title followed by the category's
        // two stations.
        Category north = (Category) RadioManager.getInstance().getMainCategories().get(0);
        SelectableListActivity.openActivity(home, north.getDisplay(), StationFilter.filterByCategory(north));
        Activity list = Robolectric.buildActivity(SelectableListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(List.of("North Region", "River FM", "North News"), texts(list.getWindow().getDecorView()));
    }
}
