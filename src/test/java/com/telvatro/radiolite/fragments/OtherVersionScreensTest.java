package com.telvatro.radiolite.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.activities.HomeActivity;
import com.telvatro.radiolite.activities.SelectableListActivity;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.StationFilter;
import com.telvatro.radiolite.models.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The other version's screens, which nothing routes to, each hosted once with the sample data. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBehindTheSplash() throws Exception {
        TestSupport.loadCatalogue(app);
        TestSupport.bindRadioService();
    }

    /** Home with the fragment added over it, as a tab would be. */
    private HomeActivity home(Fragment fragment) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static View dialogView(HomeActivity home, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void radiosTabShowsTheOtherLanguagesStationsAndStoreLink() {
        RadiosFragment radios = new RadiosFragment();
        home(radios);
        List<String> texts = texts(radios.requireView());
        assertEquals(List.of("Other languages", "English", "World Service", "Jazz Wave", "Get the Regional app on Google Play"),
                texts.subList(texts.indexOf("Other languages"), texts.size()));
    }

    @Test
    public void podcastsTabShowsTheNewlyAddedHeadsOfTheMainLanguage() {
        PodcastsFragment podcasts = new PodcastsFragment();
        home(podcasts);
        List<String> texts = texts(podcasts.requireView());
        assertEquals("Morning Show", texts.get(texts.indexOf("Newly added") + 1));
    }

    @Test
    public void airPodcastsAskForALanguageAmongThePodcastCategoriesAndShowIt() {
        AIRPodcastFragment air = new AIRPodcastFragment();
        HomeActivity home = home(air);
        View dialog = dialogView(home, "LanguageSelectionDialog");
        assertEquals(List.of("Select your podcast language", "Talk", "Education"), texts(dialog));

        ((ViewGroup) dialog.findViewById(R.id.state_language_selection_rv)).getChildAt(0)
                .findViewById(R.id.state_selection_item_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Talk"), texts(air.requireView()));
    }

    @Test
    public void stateDialogListsTheRegions() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        new StateSelectionDialog().show(home.getSupportFragmentManager(), "state");
        assertEquals(List.of("Select your region", "North Region", "South Region"), texts(dialogView(home, "state")));
    }

    @Test
    public void seeAllListShowsTheRowsStations() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Category north = (Category) RadioManager.getInstance().getMainCategories().get(0);
        SelectableListActivity.openActivity(home, north.getDisplay(), StationFilter.filterByCategory(north));
        Activity list = Robolectric.buildActivity(SelectableListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(List.of("North Region", "River FM", "North News"), texts(list.getWindow().getDecorView()));
    }
}
