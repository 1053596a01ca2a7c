/*
 * Podcast search screen. It copies the full podcast list from PodcastManager when the view is
 * created, shows it sorted by name, and replaces the adapter's items with a filtered list on every
 * query change. A tap on a result opens PodcastDetailActivity. The soft keyboard is hidden when
 * the results list starts scrolling, through a listener attached in onStart and removed in onStop.
 * It is also hidden when the fragment is reported as no longer visible to the user.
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

import com.telvatro.radiolite.activities.PodcastDetailActivity;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Selectable;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PodcastSearchFragment extends Fragment implements SearchView.OnQueryTextListener, VerticalStationAdapter.OnStationClickListener {
    private SearchView searchView;
    private RecyclerView resultsRecycler;
    private VerticalStationAdapter resultsAdapter;
    /**
     * Fragment-owned ArrayList copy, so sorting it in place does not reorder the list
     * PodcastManager returned.
     */
    private List<PodcastHead> allPodcasts;
    private HideKeyboardScrollListener scrollListener;

    /**
     * Sorts the copy in place by name with String.compareTo, which is case-sensitive, so "Zoo"
     * sorts before "apple". Returns that same list object, not a new one.
     */
    private List sortAllPodcasts() {
        Collections.sort(allPodcasts, new Comparator<PodcastHead>() {
            @Override
            public int compare(PodcastHead o1, PodcastHead o2) {
                return o1.getName().compareTo(o2.getName());
    }
});
        return allPodcasts;
    }

    private List filterPodcasts(String query) {
        // Null or empty text shows every podcast. Whitespace-only text is not empty here, so it
        // goes on to the matcher with a trimmed query of "".
        if (TextUtils.isEmpty(query)) {
            return sortAllPodcasts();
        }
        // E.g. "  Jazz FM " becomes "jazz fm". Lowercasing with Locale.US keeps the result the
        // same whatever the device locale.
        String normalizedQuery = query.trim().toLowerCase(Locale.US);
        List filtered = new ArrayList();
        // Results keep allPodcasts' order, which is by name once the initial filterPodcasts(null)
        // has run.
        for (PodcastHead podcast : allPodcasts) {
            if (SearchMatcher.matchesQuery(podcast.getName(), normalizedQuery)) {
                filtered.add(podcast);
            }
        }
        return filtered;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    private void setupViews(boolean addQuery) {
        searchView = (SearchView) getView().findViewById(R.id.search_sv);
        // When arguments are present, the search view opens expanded instead of as an icon.
        if (addQuery) {
            searchView.onActionViewExpanded();
        }
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the collapsed view opens its text field.
                searchView.setIconified(false);
    }
});
        searchView.setOnQueryTextListener(this);
        resultsRecycler = (RecyclerView) getView().findViewById(R.id.search_rv_results);
        resultsRecycler.setHasFixedSize(true);
        resultsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // A null query gives the full sorted list as the initial content.
        resultsAdapter = new VerticalStationAdapter(getContext(), filterPodcasts(null), this, false);
        resultsRecycler.setAdapter(resultsAdapter);
        // Only created here; it is attached in onStart.
        scrollListener = new HideKeyboardScrollListener();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Logs every change, including each keystroke and clearing the text.
        AnalyticsEvents.logSearchPodcast(getContext(), newText);
        resultsAdapter.setItems(filterPodcasts(newText));
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Dropping focus ends text entry. Returning false keeps the SearchView's default submit
        // handling.
        searchView.clearFocus();
        return false;
    }

    @Override
    public void onStationClick(Selectable item) {
        // The cast assumes every adapter item is a PodcastHead. That holds because the adapter
        // only receives lists built from allPodcasts.
        PodcastDetailActivity.start(getContext(), (PodcastHead) item, item.getCode());
    }

    /**
     * Hides the keyboard as soon as the list leaves the idle state, whether from a drag or a
     * fling.
     */
    class HideKeyboardScrollListener extends RecyclerView.OnScrollListener {
        HideKeyboardScrollListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                hideKeyboard();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null before any view exists. Once a view is created, onStart follows onViewCreated, so
        // the listener is attached then.
        if (resultsRecycler != null) {
            resultsRecycler.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onStop() {
        if (resultsRecycler != null) {
            // Removed here so the next onStart does not register the same listener a second time.
            resultsRecycler.removeOnScrollListener(scrollListener);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allPodcasts = new ArrayList(PodcastManager.getInstance().getAllPodcasts());
        // Any arguments bundle, whatever its contents, expands the search view.
        setupViews(getArguments() != null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The null check covers calls made before setupViews has run.
        if (!isVisibleToUser && searchView != null) {
            hideKeyboard();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
