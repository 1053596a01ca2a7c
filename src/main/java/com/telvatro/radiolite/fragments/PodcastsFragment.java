/*
 * Shows podcasts in horizontal rows, one row per category, for one selected language, with a tab
 * strip above them for switching language or opening search. setUpViews starts with the main
 * language and builds the rows, and choosing another language tab clears and rebuilds them.
 * mSelectedLanguage is the state shared between the rows and the see-all handler, so a see-all
 * list matches the language on screen. A recently-added row goes first when that language has any
 * new podcasts, and it carries a fixed category name so that see-all can tell it apart.
 * Pull-to-refresh only shows the spinner briefly and reloads nothing.
 */
package com.telvatro.radiolite.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.PodcastDetailActivity;
import com.telvatro.radiolite.activities.SearchActivity;
import com.telvatro.radiolite.activities.SelectableListActivity;
import com.telvatro.radiolite.adapters.SecondaryTabAdapter;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.SecondaryTab;
import com.telvatro.radiolite.models.Selectable;
import app.helpers.AnalyticsEvents;
import com.telvatro.radiolite.views.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class PodcastsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener,
        HorizontalScrollView.Listener,
        SecondaryTabAdapter.Listener {

    /**
     * Internal name given to the synthetic recently-added category so that onHorizontalViewSeeAll
     * can recognise it; the text shown comes from the newly_added string.
     */
    private static final String RECENTLY_ADDED = "recently-added";
    private LinearLayout mMainLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private Language mSelectedLanguage;

    public PodcastsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_podcasts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpSwipeToRefreshView();
        setUpViews();
    }

    @Override
    public void onRefresh() {
        // No data is fetched here; the spinner is simply stopped after 1.5 s. The Handler is bound
        // to the calling thread's looper, which is the main thread for this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout == null) {
                    return;
                }
                mRefreshLayout.setRefreshing(false);
            }
        }, 1500L);
    }

    private void setUpSwipeToRefreshView() {
        mRefreshLayout = getView().findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight),
                ContextCompat.getColor(getActivity(), R.color.colorPrimary)
        );
    }

    private void setUpViews() {
        mMainLayout = getView().findViewById(R.id.podcasts_main);
        setUpSecondaryTabsView();

        // The main language matches the first tab in getSecondaryTabList, so the rows and the tab
        // strip start out agreeing.
        mSelectedLanguage = RadioManager.getInstance().getMainLanguage();

        setUpPodcastsForLanguage(mSelectedLanguage);

    }

    private void setUpPodcastsForLanguage(Language selectedLanguage) {
        // The old rows are removed before the transition begins, so the transition captures an
        // empty layout and only the newly added rows slide in from the end.
        mMainLayout.removeAllViews();

        List<Category> categories = PodcastManager.getInstance().getCategories();

        TransitionManager.beginDelayedTransition(mMainLayout, new Slide(Gravity.END));

        List<PodcastHead> recentPodcastHeadList = PodcastManager.getInstance().getRecentlyAddedPodcasts(selectedLanguage);
        // When the selected language has no recent podcasts, the recently-added row is left out.
        if (!recentPodcastHeadList.isEmpty()) {
            //show recently added podcasts if we have some
            Category category = new Category();
            category.setName(RECENTLY_ADDED);
            category.setDisplay(getString(R.string.newly_added));
            HorizontalScrollView viewGroup = new HorizontalScrollView(getContext(), category, recentPodcastHeadList, this);
            mMainLayout.addView(viewGroup);
        }

        for (Category category : categories) {
            List<PodcastHead> podcastHeadList = PodcastManager.getInstance().
                    getLanguagePodcastsByCategory(selectedLanguage, category);
            // Categories with no podcasts in this language get no row, so the number of rows
            // varies from one language to another.
            if (podcastHeadList.isEmpty()) continue;

            HorizontalScrollView viewGroup = new HorizontalScrollView(getContext(), category, podcastHeadList, this);
            mMainLayout.addView(viewGroup);
        }
    }

    private void setUpSecondaryTabsView() {
        RecyclerView recyclerView = getView().findViewById(R.id.secondary_tab_rv);
        recyclerView.setHasFixedSize(true);
        // The tab strip only scrolls horizontally and has nested scrolling turned off, so vertical
        // gestures stay with the surrounding layout and its refresh gesture.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new SecondaryTabAdapter(getContext(), getSecondaryTabList(), this));
    }

    private List<SecondaryTab> getSecondaryTabList() {
        List<SecondaryTab> secondaryTabList = new ArrayList<>();

        Language mainLanguage = RadioManager.getInstance().getMainLanguage();
        // Tab order: the main language first, then the manager's other languages in their returned
        // order, and the search tab last.
        secondaryTabList.add(new SecondaryTab(mainLanguage.getDisplay(), -1, false, mainLanguage));

        List<Language> otherLanguages = PodcastManager.getInstance().getOtherLanguages();
        for (Language language : otherLanguages) {
            secondaryTabList.add(new SecondaryTab(language.getDisplay(), -1, false, language));
        }

        // The search tab carries no language and is recognised by its label text in
        // onSecTabButtonClicked.
        secondaryTabList.add(new SecondaryTab(getString(R.string.search_space), R.drawable.ic_search_red, true));

        return secondaryTabList;
    }

    @Override
    public void onHorizontalViewItemSelected(Selectable selectable) {
        PodcastDetailActivity.start(getContext(), (PodcastHead) selectable, selectable.getCode());
    }

    @Override
    public void onHorizontalViewSeeAll(Category category) {
        AnalyticsEvents.logEvent(getContext(), "podcast_see_all_selected");
        List<PodcastHead> podcastList;
        if (RECENTLY_ADDED.equals(category.getName())) {
            // Both branches query the manager again for the current language instead of reusing
            // the list already shown in the row.
            podcastList = PodcastManager.getInstance().getRecentlyAddedPodcasts(mSelectedLanguage);
        } else {
            podcastList = PodcastManager.getInstance().getLanguagePodcastsByCategory(mSelectedLanguage, category);
        }
        SelectableListActivity.openActivity(getContext(), category.getDisplay(), podcastList);
    }

    @Override
    public void onSecTabButtonClicked(SecondaryTab secondaryTab) {
        // The tab is matched by its label, so any tab whose display text equals the search_space
        // string would also open search.
        if (secondaryTab.getName().equals(getString(R.string.search_space))) {

            //show search
            SearchActivity.start(getContext(), true);
        }
    }

    @Override
    public void onSecTabSelected(SecondaryTab secondaryTab) {
        Language newSelected = secondaryTab.getLanguage();
        // Reference comparison: selecting the tab of the language already shown skips the rebuild.
        if (mSelectedLanguage == newSelected) {
            return;
        }
        mSelectedLanguage = newSelected;
        setUpPodcastsForLanguage(mSelectedLanguage);
    }
}
