package com.telvatro.radiolite.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.activities.HomeActivity;
import com.telvatro.radiolite.activities.SearchActivity;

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
        return Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("should_auto_start", false)).setup().get();
    }

    /** The fragment in place of what the activity put in the container. */
    private static <T extends FragmentActivity> T host(T activity, int container, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of the given view in each laid-out row of the list. */
    private static List<String> rows(RecyclerView list, int textId) throws Exception {
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void searchScreensListStationsAndPodcastsByName() throws Exception {
        for (boolean podcasts : new boolean[]{false, true}) {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                    new Intent(app, SearchActivity.class).putExtra("extra-is-podcasts", podcasts)).setup().get();
            host(search, R.id.search_fl_container,
                    podcasts ? new PodcastSearchFragment() : StationSearchFragment.newInstance(true, false));
            assertEquals(podcasts ? Arrays.asList("Morning Show", "Old Stories", "Science Hour")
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
        CountryRegionCityDialog dialog = new CountryRegionCityDialog();
        dialog.show(home.getSupportFragmentManager(), CountryRegionCityDialog.class.getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("All", "North Region", "South Region"),
                rows(dialog.requireView().findViewById(R.id.country_region_city_rv), R.id.state_selection_item_tv));
    }
}
