/*
 * Shows a searchable list of all stations from the radio manager, filters it as the user types in
 * a SearchView, and plays a tapped station through the host activity. onViewCreated copies the
 * station list before building the views, so the adapter starts with the full list sorted by name.
 * Each text change replaces the adapter items with a newly filtered list. The soft keyboard is
 * hidden when the results list starts scrolling (that listener is registered only between onStart
 * and onStop) and when the fragment becomes invisible to the user.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VerticalStationAdapter;
import app.helpers.AnalyticsEvents;
import app.helpers.SearchMatcher;

import com.telvatro.radiolite.activities.PlayerBaseActivity;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StationSearchFragment extends Fragment
        implements SearchView.OnQueryTextListener, VerticalStationAdapter.OnStationClickListener {

    /**
     * Any non-idle state (dragging or settling) hides the keyboard so it stops covering the
     * results.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                hideKeyboard();
            }
        }
    }

    private static final String ARG_INVOKE_KEYBOARD = "ARG_INVOKE_KEYBOARD";
    private static final String ARG_IS_FAVORITE_SELECTION = "ARG_IS_FAVORITE_SELECTION";

    /**
     * A separate copy of the manager's list, made in onViewCreated, so sorting it in place leaves
     * the manager's list untouched.
     */
    private List<Station> stations;
    private VerticalStationAdapter adapter;
    private RecyclerView resultsView;
    private SearchView searchView;

    private ScrollListener scrollListener;


    /**
     * Needs getView and getArguments to be non-null, so it is valid only from onViewCreated on an
     * instance built by newInstance.
     */
    private void setupViews() {
        searchView = getView().findViewById(R.id.search_sv);
        boolean invokeKeyboard = getArguments().getBoolean(ARG_INVOKE_KEYBOARD);
        if (invokeKeyboard) {
            // onActionViewExpanded opens the search view and focuses it, so typing can start right
            // away.
            searchView.onActionViewExpanded();
        }
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping anywhere on the collapsed view expands it, not only its icon.
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(this);

        resultsView = getView().findViewById(R.id.search_rv_results);
        resultsView.setHasFixedSize(true);
        resultsView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The initial items are the full list sorted by name, because filterStations(null) takes
        // the empty-query path.
        adapter = new VerticalStationAdapter(
                getContext(),
                filterStations(null),
                this,
                getArguments().getBoolean(ARG_IS_FAVORITE_SELECTION));

        resultsView.setAdapter(adapter);
        // Created here but registered in onStart and removed in onStop.
        scrollListener = new ScrollListener();
    }

    /**
     * An empty or null query returns the shared sorted list itself. Any other query is trimmed and
     * lowercased with Locale.US, so "  Jazz " becomes "jazz". A new list is then built of the
     * stations whose names SearchMatcher accepts, in their current order.
     */
    private List filterStations(String query) {
        if (TextUtils.isEmpty(query)) {
            return sortStationsByName();
        }
        query = query.trim().toLowerCase(Locale.US);
        List<Station> filteredStations = new ArrayList<>();
        for (Station station : stations) {
            if (SearchMatcher.matchesQuery(station.getName(), query)) {
                filteredStations.add(station);
            }
        }
        return filteredStations;
    }

    /**
     * Sorts in place with String.compareTo, which is case-sensitive: every uppercase letter sorts
     * before every lowercase one, so "Zeta" comes before "alpha".
     */
    private List sortStationsByName() {
        Collections.sort(stations, new Comparator<Station>() {
            @Override
            public int compare(Station l, Station r) {
                return l.getName().compareTo(r.getName());
            }
        });
        return stations;
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search view's window token, so searchView must already be set.
        inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * The arguments are read in setupViews; a fragment created without them would fail there.
     */
    public static StationSearchFragment newInstance(boolean invokeKeyboard, boolean isFavoriteSelection) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_INVOKE_KEYBOARD, invokeKeyboard);
        args.putBoolean(ARG_IS_FAVORITE_SELECTION, isFavoriteSelection);
        StationSearchFragment fragment = new StationSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Every text change is logged, including the empty query left after clearing the field.
        AnalyticsEvents.logSearchStation(getContext(), query);
        adapter.setItems(filterStations(query));
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Clearing focus lets the keyboard close; the results already match the text through
        // onQueryTextChange.
        searchView.clearFocus();
        return false;
    }

    @Override
    public void onStationClick(Selectable station) {
        ((PlayerBaseActivity) getActivity()).playItem((Station) station);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (resultsView != null) {
            resultsView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onStop() {
        if (resultsView != null) {
            resultsView.removeOnScrollListener(scrollListener);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stations = new ArrayList<>(RadioManager.getInstance().getAllStations());
        setupViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The null check skips hiding before the views exist; this method can hide the keyboard
        // but never shows it.
        if (!isVisibleToUser && searchView != null) {
            hideKeyboard();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
