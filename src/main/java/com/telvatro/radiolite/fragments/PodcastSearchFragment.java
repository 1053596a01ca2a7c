/*
 * Searches the podcast catalog by name and opens the detail screen for a result the user taps. A
 * copy of all podcasts is taken when the view is created. An empty query shows that copy sorted by
 * name, and any other query filters it with SearchMatcher using the trimmed, lowercased text.
 * Every text change logs an analytics event and replaces the adapter's list. The scroll listener
 * that hides the keyboard is added in onStart and removed in onStop.
 */
package com.telvatro.radiolite.fragments;

import android.content.Context;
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
import com.telvatro.radiolite.activities.PodcastDetailActivity;
import com.telvatro.radiolite.adapters.StationSearchAdapter;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Selectable;
import app.helpers.AnalyticsEvents;
import app.helpers.SearchMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PodcastSearchFragment extends Fragment implements SearchView.OnQueryTextListener, StationSearchAdapter.Listener {

    private SearchView mSearchView;
    private List<PodcastHead> mPodcastHeadList;
    private StationSearchAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ScrollEvent mScrollEvent;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new ArrayList is used so that the in-place sort in getAlphabetically reorders only
        // this copy and never the manager's list.
        mPodcastHeadList = new ArrayList<>(PodcastManager.getInstance().getAllPodcasts());
        // Any arguments bundle, even an empty one, counts as opened from search and expands the
        // search view at once.
        setUpViews(getArguments() != null);
    }


    @Override
    public void onStart() {
        super.onStart();
        // mScrollEvent is created in setUpViews during onViewCreated, which runs before onStart;
        // the null check covers the case where no view has been set up.
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(mScrollEvent);
        }
    }

    @Override
    public void onStop() {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollEvent);
        }
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The keyboard is hidden only when the fragment becomes invisible, and only after
        // setUpViews has found the search view that hideKeyBoard needs.
        if (!isVisibleToUser && mSearchView != null) {
            hideKeyBoard();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the default submit handling to SearchView, after focus has been
        // cleared.
        mSearchView.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // This runs on every keystroke, so it also logs the empty string when the field is
        // cleared.
        AnalyticsEvents.logSearchPodcast(getContext(), s);
        mAdapter.updateList(getDisplayList(s));
        return false;
    }

    @Override
    public void onSearchItemClicked(Selectable selectable) {
        // The cast holds because the adapter is only ever given PodcastHead lists from
        // getDisplayList.
        PodcastDetailActivity.start(getContext(), ((PodcastHead) selectable), selectable.getCode());
    }

    private void setUpViews(boolean isOpenedFromSearched) {
        mSearchView = getView().findViewById(R.id.search_sv);
        if (isOpenedFromSearched) {
            mSearchView.onActionViewExpanded();
        }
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
        mAdapter = new StationSearchAdapter(getContext(), getDisplayList(null), this, false);
        mRecyclerView.setAdapter(mAdapter);
        mScrollEvent = new ScrollEvent();
    }

    private List<PodcastHead> getDisplayList(String myKeyword) {

        // Both null and "" give the full sorted list. A query made only of spaces is not empty, so
        // it takes the filter branch with an empty keyword after the trim.
        if (TextUtils.isEmpty(myKeyword)) {

            // Returns the field itself, so the adapter holds the same list object that later sorts
            // reorder.
            return getAlphabetically();

        } else {

            myKeyword = myKeyword.trim().toLowerCase(Locale.US);
            List<PodcastHead> searchedList = new ArrayList<>();
            for (PodcastHead podcast : mPodcastHeadList) {
                if (SearchMatcher.matchesQuery(podcast.getName(), myKeyword)) {
                    searchedList.add(podcast);
                }
            }
            return searchedList;
        }
    }

    private List<PodcastHead> getAlphabetically() {
        // String.compareTo is case-sensitive, so all uppercase initials sort before lowercase
        // ones: "Zed" comes before "apple".
        Collections.sort(mPodcastHeadList, new Comparator<PodcastHead>() {
            @Override
            public int compare(PodcastHead podcast1, PodcastHead podcast2) {
                return podcast1.getName().compareTo(podcast2.getName());
            }
        });
        return mPodcastHeadList;
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }

    /**
     * Any state that is not idle, such as dragging or settling, hides the keyboard.
     */
    class ScrollEvent extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                //scrolling activity
                hideKeyBoard();
            }
        }
    }
}
