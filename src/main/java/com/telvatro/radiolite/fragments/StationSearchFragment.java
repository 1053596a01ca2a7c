/*
 * Search screen that lists every station from RadioManager, sorted by name when the query is empty
 * and filtered through SearchMatcher as the user types. A copy of the station list is taken in
 * onViewCreated, and each query change rebuilds the result list and hands it to the adapter.
 * Tapping a result asks the hosting PlayerBaseActivity to play it. The keyboard is hidden when the
 * fragment becomes invisible or the results start scrolling; the scroll listener is attached only
 * between onStart and onStop. Arguments from newInstance choose whether the search field opens
 * expanded and whether the adapter runs in favorite-selection mode.
 */
package com.telvatro.radiolite.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.PlayerBaseActivity;
import com.telvatro.radiolite.adapters.StationSearchAdapter;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import app.helpers.AnalyticsEvents;
import app.helpers.SearchMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Search screen that filters the radio stations by name.
 */

public class StationSearchFragment extends Fragment implements SearchView.OnQueryTextListener, StationSearchAdapter.Listener {

    private static final String ARG_INVOKE_KEYBOARD = "ARG_INVOKE_KEYBOARD";
    private static final String ARG_IS_FAVORITE_SELECTION = "ARG_IS_FAVORITE_SELECTION";
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private StationSearchAdapter mAdapter;
    private List<Station> mStationList;
    private ScrollEvent mScrollEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A copy, so the in-place sort in getStationsAlphabetically never reorders RadioManager's
        // own list.
        mStationList = new ArrayList<>(RadioManager.getInstance().getAllStations());

        setUpViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mScrollEvent is created in setUpViews, which runs before onStart. Adding here pairs with
        // the removal in onStop.
        if (mRecyclerView != null) mRecyclerView.addOnScrollListener(mScrollEvent);
    }

    @Override
    public void onStop() {
        if (mRecyclerView != null) mRecyclerView.removeOnScrollListener(mScrollEvent);
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            // This hint can arrive before the view exists, so the search view is checked before
            // the keyboard is hidden.
            if (mSearchView != null) {
                hideKeyBoard();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mSearchView.clearFocus();
        // Returning false leaves the SearchView's default submit handling in place after focus is
        // cleared.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Logs every text change, including a cleared query, and then refreshes the adapter.
        AnalyticsEvents.logSearchStation(getContext(), query);
        mAdapter.updateList(getStationList(query));
        return false;
    }

    @Override
    public void onSearchItemClicked(Selectable selectable) {
        // The host activity must be a PlayerBaseActivity, and the selected item a Station, or the
        // casts fail.
        Station selected = (Station) selectable;

        ((PlayerBaseActivity) getActivity()).playItem(selected);
    }

    private void setUpViews() {
        mSearchView = getView().findViewById(R.id.search_sv);
        // Arguments must be set, as newInstance does; otherwise getArguments() is null.
        if (getArguments().getBoolean(ARG_INVOKE_KEYBOARD)) mSearchView.onActionViewExpanded();
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.setIconified(false);
            }
        });
        mSearchView.setOnQueryTextListener(this);

        mRecyclerView = getView().findViewById(R.id.search_rv_results);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // A null query yields the full list sorted by name.
        mAdapter = new StationSearchAdapter(getContext(), getStationList(null), this,
                getArguments().getBoolean(ARG_IS_FAVORITE_SELECTION));
        mRecyclerView.setAdapter(mAdapter);

        mScrollEvent = new ScrollEvent();
    }

    @NonNull
    private List<Station> getStationList(String query) {
        List<Station> result;
        if (TextUtils.isEmpty(query)) {
            result = getStationsAlphabetically();
        } else {
            result = new ArrayList<>();
            // The query is trimmed and lowercased with Locale.US. Station names are passed to
            // SearchMatcher as stored.
            query = query.trim().toLowerCase(Locale.US);
            for (Station station : mStationList) {
                if (SearchMatcher.matchesQuery(station.getName(), query)) result.add(station);
            }
        }
        return result;
    }

    /**
     * Returns mStationList itself, so after an empty query the adapter and the search source share
     * one list object.
     */
    private List<Station> getStationsAlphabetically() {
        // Sorts the station list in place by name
        Collections.sort(mStationList, new Comparator<Station>() {
            @Override
            public int compare(Station s1, Station s2) {
                return s1.getName().compareTo(s2.getName());
            }
        });
        return mStationList;
    }

    private void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }

    public static StationSearchFragment newInstance(boolean invokeKeyboard, boolean isFavoriteSelection) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_INVOKE_KEYBOARD, invokeKeyboard);
        args.putBoolean(ARG_IS_FAVORITE_SELECTION, isFavoriteSelection);
        StationSearchFragment fragment = new StationSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    class ScrollEvent extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Any drag or fling hides the keyboard; only the idle state leaves it open.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                hideKeyBoard();
            }
        }
    }

}
