/*
 * Tests RadioManager's catalogue loading from a stub database file and from its cached copy, and
 * how favourites and recents resolve against that catalogue. load() calls loadConfig with a
 * version, waits until one of the three callbacks fires, and returns which one did. useDatabase
 * switches the file behind the database between calls. The version passed decides whether the
 * cached JSON answers or the database is read again.
 */
package com.telvatro.radiolite.managers;

import static com.telvatro.radiolite.TestSupport.idleUntil;
import static com.telvatro.radiolite.TestSupport.useDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The load's outcome: "loaded", "empty" or "error". */
    private String load(long version) throws Exception {
        // The result stays null until a callback sets it; that is the condition idleUntil waits
        // on.
        String[] result = new String[1];
        RadioManager.getInstance().loadConfig(context, version, new LoadCallback() {
            public void onLoaded() { result[0] = "loaded"; }
            public void onEmpty() { result[0] = "empty"; }
            public void onError() { result[0] = "error"; }
        });
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    /**
     * Reducing stations to their codes lets the assertions compare contents and order by value.
     */
    private List<String> codes(List<?> stations) {
        List<String> codes = new ArrayList<>();
        for (Object s : stations) {
            codes.add(((Station) s).getCode());
        }
        return codes;
    }

    @Test
    public void catalogueComesFromTheDatabaseThenFromTheCacheWhileTheVersionHolds() throws Exception {
        useDatabase("stubs/sample-database.json");
        // The sample database yields four country stations in this order, six stations in all, and
        // four main categories, the second of which has the description "north".
        assertEquals("loaded", load(4));
        RadioManager radios = RadioManager.getInstance();
        assertEquals(List.of("river_fm", "north_news", "hill_live", "south_talk"), codes((List<?>) radios.getStationsByLanguage().get("country")));
        assertEquals("country", ((Station) radios.getAllStations().get(0)).getLanguage());
        assertEquals(4, radios.getMainCategories().size());
        assertEquals("north", ((Category) radios.getMainCategories().get(1)).getDescription());
        // A city takes the stations whose first tag it is; an empty tag list is no tag.
        ((Station) radios.getAllStations().get(2)).setTag(new ArrayList<>());
        // Once the third station's tags are emptied it cannot match by first tag, so filtering by
        // the second category leaves river_fm and north_news.
        assertEquals(List.of("river_fm", "north_news"),
                codes(StationFilter.filterByCategory((Category) radios.getMainCategories().get(1))));

        // Same version: the cached JSON answers, the database is not read.
        useDatabase("no-such-database.json");
        // The database file is missing, yet version 4 still loads all six stations from the cache.
        assertEquals("loaded", load(4));
        assertEquals(6, RadioManager.getInstance().getAllStations().size());
        // A new version reads the database again.
        assertEquals("error", load(5));
    }

    @Test
    public void emptyTreeReportsEmptyAndUnreadableDatabaseReportsError() throws Exception {
        // A readable but empty tree gives onEmpty, while a missing file gives onError.
        useDatabase("src/test/resources/empty-database.json");
        assertEquals("empty", load(1));
        useDatabase("no-such-database.json");
        assertEquals("error", load(2));
    }

    @Test
    public void favouritesAndRecentsResolveToCatalogueStations() throws Exception {
        useDatabase("stubs/sample-database.json");
        load(1);
        RadioManager radios = RadioManager.getInstance();
        List<?> all = radios.getAllStations();
        Station river = (Station) all.get(0);
        Station jazz = (Station) all.get(5);
        radios.setFavorite(context, jazz, true);
        radios.setFavorite(context, river, true);
        assertTrue(radios.isFavorite(context, river));
        // Both favourites come back as catalogue stations, jazz_wave before river_fm.
        assertEquals(List.of("jazz_wave", "river_fm"), codes(radios.getFavorites(context)));
        radios.setFavorite(context, jazz, false);
        assertFalse(radios.isFavorite(context, jazz));
        // A favourite whose station left the catalogue is dropped.
        Station gone = new Station();
        // gone_fm has a catalogue language but no catalogue station, so it is stored yet filtered
        // out when the favourites are read.
        gone.setCode("gone_fm");
        gone.setLanguage("country");
        radios.setFavorite(context, gone, true);
        assertEquals(List.of("river_fm"), codes(radios.getFavorites(context)));
        // So is one whose language left the catalogue, from the favourites and the recents alike.
        Station lost = new Station();
        // lost_fm's language is not in the catalogue at all; it is stored in both lists but
        // resolves in neither.
        lost.setCode("lost_fm");
        lost.setLanguage("lost_language");
        radios.setFavorite(context, lost, true);
        radios.addRecentlySelected(context, lost);
        assertEquals(List.of("river_fm"), codes(radios.getFavorites(context)));
        assertEquals(List.of(), codes(radios.getRecentlySelected(context)));

        // Most recent first, no duplicates, at most 15 kept.
        for (int i = 0; i < 20; i++) {
            // None of these "old_" codes exist in the catalogue, so they count only in the stored
            // list, not in getRecentlySelected.
            Station old = new Station();
            old.setCode("old_" + i);
            old.setLanguage("country");
            radios.addRecentlySelected(context, old);
        }
        // Twenty adds leave fifteen entries in the raw stored list.
        assertEquals(15, PreferenceHelper.getSelectableList(context, "key_radios_recently_selected").size());
        radios.addRecentlySelected(context, jazz);
        radios.addRecentlySelected(context, river);
        radios.addRecentlySelected(context, jazz);
        // Adding jazz again moves it to the front without a second entry. The unresolved "old_"
        // entries drop out, which leaves exactly two.
        assertEquals(List.of("jazz_wave", "river_fm"), codes(radios.getRecentlySelected(context)));
    }
}
