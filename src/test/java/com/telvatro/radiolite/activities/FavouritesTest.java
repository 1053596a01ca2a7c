/*
 * Drives the favourites and recents lists, the edit-favourites screen, the player's
 * next-from-favourites prompt and the home radio tab's region filter, all on the sample catalogue
 * with RadioService bound. Favourites and recents are stored through RadioManager before a screen
 * opens. Screens are built with Robolectric and read back through their RecyclerView rows, several
 * of which are measured and laid out by hand so the rows exist as children. The edit screen's drag
 * and swipe are called directly on the ItemTouchHelper callback, which is reached by reflection.
 */
package com.telvatro.radiolite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.NextFromFavoritesDialog;

import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Station;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test starts from the state loadCatalogue leaves: fresh singletons and no stored favourites
 * or recents.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the RadioManager instance created by this test's loadCatalogue.
     */
    private RadioManager radios;

    @Before
    public void setUp() throws Exception {
        TestSupport.loadCatalogue(context);
        radios = RadioManager.getInstance();
        TestSupport.bindRadioService();
    }

    /**
     * The lookup is a linear search by code; an unknown code fails the test with that code as the
     * message.
     */
    private Station station(String code) {
        for (Object s : radios.getAllStations()) {
            if (((Station) s).getCode().equals(code)) return (Station) s;
        }
        throw new AssertionError(code);
    }

    /**
     * Only attached children are read, so rows outside the laid-out area are missing. Callers lay
     * the list out first where that matters.
     */
    private static List<String> titles(RecyclerView list, int titleId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    private static List<String> codes(List<?> stations) {
        List<String> codes = new ArrayList<>();
        for (Object s : stations) codes.add(((Station) s).getCode());
        return codes;
    }

    /**
     * The "list_type" extra chooses which list is shown. The controller is returned, not the
     * activity, so a test can pause and resume the screen.
     */
    private ActivityController<RefreshListActivity> list(String type) {
        Intent intent = new Intent(context, RefreshListActivity.class).putExtra("list_type", type);
        return Robolectric.buildActivity(RefreshListActivity.class, intent).setup();
    }

    @Test
    public void listsShowStoredStationsInOrderAndATapPlays() {
        // Favourites come back in the order they were added. Recents come back newest first, so
        // adding River FM and then Hill Live lists Hill Live, River FM.
        radios.setFavorite(context, station("jazz_wave"), true);
        radios.setFavorite(context, station("river_fm"), true);
        radios.addRecentlySelected(context, station("river_fm"));
        radios.addRecentlySelected(context, station("hill_live"));

        RefreshListActivity favourites = list("RADIO_FAVORITES").get();
        RecyclerView rv = favourites.findViewById(R.id.refresh_list_rv);
        assertEquals(List.of("Jazz Wave", "River FM"), titles(rv, R.id.vertical_station_item_tv_title));
        assertEquals(View.GONE, favourites.findViewById(R.id.refresh_list_tv_empty).getVisibility());

        RefreshListActivity recents = list("RADIO_RECENTS").get();
        rv = recents.findViewById(R.id.refresh_list_rv);
        assertEquals(List.of("Hill Live", "River FM"), titles(rv, R.id.vertical_station_item_tv_title));
        // Row 1 is River FM, so tapping it makes that station the playable and opens the player.
        rv.getChildAt(1).performClick();
        assertEquals("river_fm", ((Station) PlaybackController.getInstance().getPlayable(context)).getCode());
        assertEquals(RadioPlayerActivity.class.getName(),
                shadowOf(recents).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyListSaysSo() {
        RefreshListActivity favourites = list("RADIO_FAVORITES").get();
        // With no favourites stored, the empty-list text is visible.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.refresh_list_tv_empty).getVisibility());
    }

    /**
     * ItemTouchHelper attaches itself as an item decoration and keeps its callback in the private
     * field mCallback. This lookup expects the helper to be decoration 0.
     */
    private static ItemTouchHelper.Callback callback(RecyclerView rv) throws Exception {
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        return (ItemTouchHelper.Callback) field.get(rv.getItemDecorationAt(0));
    }

    /** Moves the last row to the top and swipes away the (new) second row. */
    private EditFavoritesActivity edit(ActivityController<RefreshListActivity> listScreen) throws Exception {
        // The toolbar's first menu item is the edit action. Invoking it starts
        // EditFavoritesActivity, which is then built from that very intent.
        Menu menu = ((Toolbar) listScreen.get().findViewById(R.id.toolbar)).getMenu();
        assertEquals("Edit favourites", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Intent opened = shadowOf(listScreen.get()).getNextStartedActivity();
        assertEquals(EditFavoritesActivity.class.getName(), opened.getComponent().getClassName());
        EditFavoritesActivity edit = Robolectric.buildActivity(EditFavoritesActivity.class, opened).setup().get();
        RecyclerView rv = edit.findViewById(R.id.edit_rv);
        ItemTouchHelper.Callback callback = callback(rv);
        // Starting from river, north, jazz: moving position 2 to 0 gives jazz, river, north, and
        // swiping position 1 removes river, leaving jazz, north.
        callback.onMove(rv, rv.findViewHolderForAdapterPosition(2), rv.findViewHolderForAdapterPosition(0));
        callback.onSwiped(rv.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        return edit;
    }

    @Test
    public void editFavouritesReordersRemovesAndSavesThenTheListRefreshes() throws Exception {
        for (String code : new String[]{"river_fm", "north_news", "jazz_wave"}) radios.setFavorite(context, station(code), true);
        ActivityController<RefreshListActivity> listScreen = list("RADIO_FAVORITES");

        EditFavoritesActivity edit = edit(listScreen);
        // Save stores the edited order and closes the screen.
        shadowOf(edit).clickMenuItem(R.id.save_fav);
        assertTrue(edit.isFinishing());
        assertEquals(List.of("jazz_wave", "north_news"), codes(radios.getFavorites(context)));

        // Pausing and resuming makes the list screen reload. It is then laid out by hand so its
        // rows can be read.
        listScreen.pause().resume();
        RecyclerView rv = listScreen.get().findViewById(R.id.refresh_list_rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        assertEquals(List.of("Jazz Wave", "North News"), titles(rv, R.id.vertical_station_item_tv_title));
    }

    @Test
    public void leavingWithChangesAndAnsweringNoDiscardsThem() throws Exception {
        for (String code : new String[]{"river_fm", "north_news", "jazz_wave"}) radios.setFavorite(context, station(code), true);
        EditFavoritesActivity edit = edit(list("RADIO_FAVORITES"));
        // Leaving with unsaved changes raises a dialog. Its negative button closes the screen and
        // keeps the stored order untouched.
        edit.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        assertEquals(List.of("river_fm", "north_news", "jazz_wave"), codes(radios.getFavorites(context)));
    }

    /**
     * The helper taps next and idles the looper. It returns the prompt found by its tag, or null
     * when no prompt was shown.
     */
    private NextFromFavoritesDialog pressNext(RadioPlayerActivity player) {
        player.findViewById(R.id.player_next_ib).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (NextFromFavoritesDialog) player.getSupportFragmentManager().findFragmentByTag("NextFromFavoritesDialog");
    }

    @Test
    public void firstNextPressAsksAndTheFavouritesChoiceMakesNextPlayTheNextFavourite() {
        // Two favourites are stored and River FM is playing, so the favourite after it is Jazz
        // Wave.
        radios.setFavorite(context, station("river_fm"), true);
        radios.setFavorite(context, station("jazz_wave"), true);
        PlaybackController.getInstance().selectPlayable(context, station("river_fm"));
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();

        NextFromFavoritesDialog dialog = pressNext(player);
        ((RadioButton) dialog.requireView().findViewById(R.id.next_from_fav_rb_fav)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlaybackController.getInstance().isNextModeEnabled(context));
        assertEquals("Next plays from your favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
        assertEquals("river_fm", ((Station) PlaybackController.getInstance().getPlayable(context)).getCode());

        // After a mode has been chosen, next no longer asks and moves straight to the next
        // favourite.
        assertNull(pressNext(player));
        assertEquals("jazz_wave", ((Station) PlaybackController.getInstance().getPlayable(context)).getCode());
    }

    @Test
    public void favouritesChoiceWithFewerThanTwoWarnsAndRandomChoiceClears() {
        // No favourites are stored, so choosing them shows a warning and keeps the prompt open,
        // although next mode is already on.
        PlaybackController.getInstance().selectPlayable(context, station("river_fm"));
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();
        NextFromFavoritesDialog dialog = pressNext(player);
        View view = dialog.requireView();
        ((RadioButton) view.findViewById(R.id.next_from_fav_rb_fav)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.next_from_fav_tv_warning).getVisibility());
        assertTrue(dialog.isAdded());
        assertTrue(PlaybackController.getInstance().isNextModeEnabled(context));

        ((RadioButton) view.findViewById(R.id.next_from_fav_rb_rand)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlaybackController.getInstance().isNextModeEnabled(context));
        assertFalse(dialog.isAdded());
    }

    /** Taps the row of the region dialog that shows the given text. */
    private static void choose(HomeActivity home, String text) {
        // The rows are laid out by hand, then the first row whose text matches is tapped; if none
        // matches, the test fails with that text.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("CountryRegionCityDialog");
        RecyclerView rows = dialog.requireView().findViewById(R.id.country_region_city_rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.state_selection_item_tv);
            if (row.getText().toString().equals(text)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text);
    }

    /** The radio tab's title and station tiles, after the region chip's dialog took the given choices. */
    private static List<String> radioTab(HomeActivity home, String... choices) {
        // The region chip opens the dialog, and each choice is tapped in turn before the tab is
        // read.
        home.findViewById(R.id.radios_rl_edit_state).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String choice : choices) choose(home, choice);
        RecyclerView tab = home.findViewById(R.id.radio_rv);
        tab.measure(0, 0);
        // The tab is laid out 2000 px tall so that all its tiles are attached.
        tab.layout(0, 0, 1000, 2000);
        List<String> shown = new ArrayList<>();
        shown.add(((TextView) home.findViewById(R.id.radios_tv_state)).getText().toString());
        // Row 0 of the tab is skipped, and tile titles are read from row 1 on; the first entry of
        // the result is the chip's title text.
        for (int i = 1; i < tab.getChildCount(); i++) {
            shown.add(((TextView) tab.getChildAt(i).findViewById(R.id.selectable_list_item_tv_title)).getText().toString());
        }
        return shown;
    }

    @Test
    public void choosingACityFiltersTheRadioTabAndAllClearsIt() {
        // "should_auto_start" is false so that opening home does not start playback.
        Intent intent = new Intent(context, HomeActivity.class).putExtra("should_auto_start", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // A station with an empty tag list is in no city.
        ((Station) ((List<?>) RadioManager.getInstance().getStationsByLanguage().get("country")).get(2)).setTag(new ArrayList<>());
        // Choosing a region and then a city sets the chip's title to the city and narrows the
        // tiles; choosing "All" restores the title "All" and four tiles.
        assertEquals(List.of("Rivertown", "River FM", "North News"), radioTab(home, "North Region", "Rivertown"));
        assertEquals(List.of("All", "River FM", "North News", "Hill Live", "South Talk"), radioTab(home, "All"));

        // The tab's Favourites button opens the favourites list.
        RecyclerView buttons = home.findViewById(R.id.secondary_tab_rv);
        // The second button of the secondary tab row opens the favourites list.
        buttons.getChildAt(1).findViewById(R.id.secondary_tab_ll_main).performClick();
        assertEquals("RADIO_FAVORITES", shadowOf(home).getNextStartedActivity().getStringExtra("list_type"));
    }
}
