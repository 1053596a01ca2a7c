/*
 * Tests how PlaybackController steps between stations, and which station it picks by default,
 * using the catalogue that TestSupport loads before each test. A test picks a region by writing a
 * JSON Category under the "STATE_SELECTED" preference, sets the playing station, then checks which
 * station next or previous returns. assertSame makes object identity part of each check, so the
 * expected value must be the catalogue's own Station object. station(i) means position i of
 * RadioManager's "country" language list.
 */
package com.telvatro.radiolite.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Station;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private List<?> country;

    @Before
    public void loadCatalogue() throws Exception {
        TestSupport.loadCatalogue(context);
        // Read again after each load so that station(i) returns objects from the current
        // catalogue, which the assertSame checks compare against.
        country = (List<?>) RadioManager.getInstance().getStationsByLanguage().get("country");
    }

    private Station station(int i) {
        return (Station) country.get(i);
    }

    private void selectRegion(String name, String description) {
        // The Category is built by Gson from JSON, so only name and, when given, description are
        // set, and a null description leaves the key out. For example, ("hillside", "south") gives
        // {"name":"hillside","description":"south"}.
        Category category = new Gson().fromJson("{\"name\":\"" + name + "\""
                + (description == null ? "" : ",\"description\":\"" + description + "\"") + "}", Category.class);
        // The Category is stored serialized under STATE_SELECTED, which is where the next and
        // previous lookups in these tests take their region from.
        PreferenceHelper.putStringPref(context, "STATE_SELECTED", new Gson().toJson(category));
    }

    @Test
    public void nextAndPreviousWrapWithinTheChosenRegion() {
        PlaybackController controller = PlaybackController.getInstance();
        // In this catalogue the region "south" yields stations 2 and 3. From 2, next is 3; from 3,
        // next wraps back to 2.
        selectRegion("south", null);
        controller.setPlayable(station(2));
        assertSame(station(3), controller.getNextStation(context));
        controller.setPlayable(station(3));
        assertSame(station(2), controller.getNextStation(context));
        // With two stations in the cycle, previous from 3 lands on the same station as next does.
        assertSame(station(2), controller.getPreviousStation(context));

        // A city matches on the first tag; with fewer than three, its region's other stations follow.
        selectRegion("hillside", "south");
        // The expected results match the plain "south" case, because the city's first-tag match
        // plus the region's other stations make the same two-station cycle.
        controller.setPlayable(station(2));
        assertSame(station(3), controller.getNextStation(context));
        controller.setPlayable(station(3));
        assertSame(station(2), controller.getNextStation(context));
    }

    @Test
    public void nextFindsTheCurrentStationInACatalogueLoadedAgain() {
        // A new start in the same process builds new Station objects for the same stations.
        selectRegion("south", null);
        // A Gson round trip makes a distinct Station with the same fields as station(3). The
        // controller must still find it in the list, and it returns the catalogue's own station(2)
        // object.
        PlaybackController.getInstance().setPlayable(new Gson().fromJson(new Gson().toJson(station(3)), Station.class));
        assertSame(station(2), PlaybackController.getInstance().getNextStation(context));
    }

    @Test
    public void favouritesModeCyclesThroughTheFavourites() {
        PlaybackController controller = PlaybackController.getInstance();
        // Favourites are stations 0 and 3, and favourites mode is switched on for the stepping
        // below.
        RadioManager.getInstance().setFavorite(context, station(0), true);
        RadioManager.getInstance().setFavorite(context, station(3), true);
        controller.setNextModeEnabled(context, true);
        controller.setPlayable(station(3));
        // With two favourites, both next and previous from 3 reach 0.
        assertSame(station(0), controller.getNextStation(context));
        assertSame(station(0), controller.getPreviousStation(context));

        // One favourite is no cycle: the region's stations are used.
        RadioManager.getInstance().setFavorite(context, station(3), false);
        selectRegion("north", null);
        controller.setPlayable(station(0));
        // Favourites mode is still on here, but with only station 0 left the region "north"
        // decides, and next from 0 is 1.
        assertSame(station(1), controller.getNextStation(context));
    }

    @Test
    public void theStationLastChosenIsTheDefault() throws Exception {
        PlaybackController.getInstance().selectPlayable(context, station(1));
        // After the catalogue is reloaded, getPlayable must give back station(1), whose code is
        // "north_news", rather than any other default.
        TestSupport.useDatabase("stubs/sample-database.json");
        // A new process: the cached catalogue and the recents give the station back.
        assertEquals("north_news", ((Station) PlaybackController.getInstance().getPlayable(context)).getCode());
    }
}
