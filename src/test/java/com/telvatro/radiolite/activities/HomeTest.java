/*
 * Robolectric tests that drive HomeActivity over the sample catalogue: the radio tab's station
 * list and region choice, the podcast tab's heads, and the settings and back behaviour. Each test
 * starts from the catalogue and radio service prepared in the @Before method and builds the
 * activity through setup(). A list is then laid out by hand so its view holders exist before rows
 * are read or clicked. Started activities are checked through the shadow's next started intent, so
 * the target screens are never actually run.
 */
package com.telvatro.radiolite.activities;

import static com.telvatro.radiolite.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.SecondaryTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.adapter.SecondaryTabAdapter;
import splash.CategoryViewModel;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBehindTheSplash() throws Exception {
        // Loads the catalogue before binding the radio service, so every HomeActivity built in a
        // test starts with both in place.
        TestSupport.loadCatalogue(context);
        TestSupport.bindRadioService();
    }

    private HomeActivity home() {
        // setup() takes the activity through create, start, resume and visible; each call gives a
        // new, independent instance, which the restart test relies on to read back what the first
        // one saved.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The rows of a tab: the header and station tiles of the radio tab, the heads of the podcast tab. */
    private RecyclerView list(HomeActivity home, int id) throws Exception {
        RecyclerView list = home.findViewById(id);
        // The adapter may be set or filled after setup() returns, so the test waits for a
        // non-empty adapter before laying out.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Measuring and laying out at 1080 by 4000 pixels makes the RecyclerView bind holders for
        // the rows that fit; without it findViewHolderForAdapterPosition returns null and title()
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private String title(RecyclerView list, int position) {
        // Needs a list already laid out by list(); a position outside the laid-out rows has no
        // holder and throws here.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.selectable_list_item_tv_title)).getText().toString();
    }

    @Test
    public void radioTabShowsTheCountryStationsAndTheChosenRegionAcrossARestart() throws Exception {
        HomeActivity home = home();
        RecyclerView list = list(home, R.id.radio_rv);
        // Five rows for the whole country while the region reads "All"; position 1, not 0, carries
        // the first station title.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("All", ((TextView) home.findViewById(R.id.radios_tv_state)).getText().toString());
        assertEquals("River FM", title(list, 1));

        // Index 2 of the main categories is the region saved here; saving it through the
        // CategoryViewModel narrows the list to three rows and relabels the state view.
        Category south = (Category) RadioManager.getInstance().getMainCategories().get(2);
        new androidx.lifecycle.ViewModelProvider(home).get(CategoryViewModel.class).saveState(home, south);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("South Region", ((TextView) home.findViewById(R.id.radios_tv_state)).getText().toString());

        // A second HomeActivity acts as a restart: it reads the saved region, so its list also
        // settles at three rows, now led by a different station.
        HomeActivity again = home();
        RecyclerView listAgain = list(again, R.id.radio_rv);
        idleUntil(() -> listAgain.getAdapter().getItemCount() == 3);
        assertEquals("Hill Live", title(listAgain, 1));

        // A station tile plays the station in the radio player.
        listAgain.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The click only records the intent on the shadow; the player activity itself is not
        // launched.
        assertEquals(RadioPlayerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // A tab row that showed an icon-less tab shows the icon of the tab bound to it next.
        SecondaryTabAdapter tabs = new SecondaryTabAdapter(again, List.of(new SecondaryTab("All", -1, false),
                new SecondaryTab("Search", R.drawable.ic_search_red, true)), null);
        // One holder is bound first to the icon-less tab (icon -1) and then to the Search tab, the
        // way RecyclerView reuses a row, so the check is that the second bind shows the icon
        // whatever the first bind set.
        RecyclerView.ViewHolder row = tabs.onCreateViewHolder(listAgain, 0);
        tabs.onBindViewHolder(row, 0);
        tabs.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.secondary_tab_iv).getVisibility());
    }

    @Test
    public void podcastTabShowsTheHeadsAndATapOpensTheEpisodes() throws Exception {
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.station_vp_container)).setCurrentItem(1);
        RecyclerView list = list(home, R.id.simple_podcasts_rv_main);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Morning Show", title(list, 0));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent episodes = shadowOf(home).getNextStartedActivity();
        assertEquals(PodcastDetailActivity.class.getName(), episodes.getComponent().getClassName());
        // The head's code reaches the episodes screen under the "EXTRA" key.
        assertEquals("morning_show", episodes.getStringExtra("EXTRA"));
    }

    @Test
    public void settingsButtonOpensSettingsAndBackGoesToThePreviousTab() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // android.R.id.home is the toolbar's home item, which this activity uses as its settings
        // button.
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ViewPager pager = home.findViewById(R.id.station_vp_container);
        pager.setCurrentItem(1);
        // From page 1 the first back press returns the pager to page 0 without finishing; only a
        // back press on page 0 finishes the activity.
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(!home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
