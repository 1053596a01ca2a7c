/*
 * Builds the radio home screen as one vertical LinearLayout filled at runtime: a horizontal strip
 * of shortcut tabs, then one station row per main category, then, when other languages exist, a
 * header followed by a row and an optional store link per language. onViewCreated drives the
 * setup, so getView() is available for every lookup. The fragment is the listener for the tabs,
 * rows and store views, and turns taps into playback on the host activity or into launches of the
 * list, search and records screens. Station data comes from the RadioManager singleton and
 * StationFilter, and the swipe gesture only shows a timed spinner.
 */
package com.telvatro.radiolite.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.PlayerBaseActivity;
import com.telvatro.radiolite.activities.RecordsActivity;
import com.telvatro.radiolite.activities.RefreshListActivity;
import com.telvatro.radiolite.activities.SearchActivity;
import com.telvatro.radiolite.activities.SelectableListActivity;
import com.telvatro.radiolite.adapters.SecondaryTabAdapter;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.StationFilter;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.SecondaryTab;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import app.helpers.AppIntents;
import app.helpers.AnalyticsEvents;
import com.telvatro.radiolite.views.HorizontalScrollView;
import com.telvatro.radiolite.views.OtherLangScrollView;
import com.telvatro.radiolite.views.OtherLanguagesView;
import com.telvatro.radiolite.views.PlayStoreView;

import java.util.ArrayList;
import java.util.List;

public class RadiosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        SecondaryTabAdapter.Listener, HorizontalScrollView.Listener, OtherLangScrollView.Listener,
        PlayStoreView.Listener {

    /**
     * Set in setUpSwipeToRefreshView and read later by the delayed runnable in onRefresh.
     */
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Container that every row is appended to, so children appear in the order the setUp methods
     * add them.
     */
    private LinearLayout mMainLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radios, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both steps call getView(), which returns the view only after onCreateView has returned,
        // so they run here rather than in onCreateView.
        setUpSwipeToRefreshView();
        setUpViews();
    }

    @Override
    public void onRefresh() {
        // No data is reloaded: the spinner is just cleared 1500 ms after the pull. The Handler
        // binds to the calling thread's looper, and onRefresh runs on the main thread, so
        // setRefreshing runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout == null) {
                    return;
                }

                mRefreshLayout.setRefreshing(false);
            }
        }, 1500);
    }

    private void setUpSwipeToRefreshView() {
        mRefreshLayout = getView().findViewById(R.id.refresh_layout);

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight),
                ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    private void setUpViews() {
        mMainLayout = getView().findViewById(R.id.radios_ll_main);

        // The call order sets the on-screen order: tabs, then category rows, then the
        // other-languages section.
        setUpSecondaryTabsView();
        setUpStationsByCategory();
        setUpOtherLanguages();
    }

    private void setUpStationsByCategory() {
        List<Category> categoryList = RadioManager.getInstance().getMainCategories();
        // Started before the rows are added so that the layout change that follows animates,
        // sliding the new rows in from the end edge.
        TransitionManager.beginDelayedTransition(mMainLayout, new Slide(Gravity.END));

        // Adds one HorizontalScrollView per category, in the order getMainCategories returns them,
        // with the fragment as the listener for taps and See All.
        for (Category category : categoryList) {
            List<Station> stationList = StationFilter.filterByCategory(category);
            HorizontalScrollView rl = new HorizontalScrollView(getContext(), category, stationList, this);

            mMainLayout.addView(rl);
        }
    }

    private void setUpOtherLanguages() {
        List<Language> languageList = RadioManager.getInstance().getOtherLanguages();
        // A null or empty list adds nothing, not even the header. With two languages where only
        // the second has a store link, the children added are header, row 1, row 2, store view.
        if (languageList != null && !languageList.isEmpty()) {
            OtherLanguagesView otherLanguagesView = new OtherLanguagesView(getContext());

            mMainLayout.addView(otherLanguagesView);
            for (Language language : languageList) {
                // Stations are looked up by language name in the RadioManager map;
                // onOtherLanguageSeeAll uses the same lookup, so the row and its full list show
                // the same stations.
                List<Station> stationList = (List<Station>) RadioManager.getInstance().getStationsByLanguage().get(language.getName());
                OtherLangScrollView langRl = new OtherLangScrollView(getContext(), language, stationList, this);
                mMainLayout.addView(langRl);

                if (!TextUtils.isEmpty(language.getPlayStoreLink())) {
                    PlayStoreView pv = new PlayStoreView(getContext(), language, this);
                    mMainLayout.addView(pv);
                }
            }
        }
    }

    private void setUpSecondaryTabsView() {
        RecyclerView tabList = getView().findViewById(R.id.secondary_tab_rv);

        tabList.setHasFixedSize(true);
        // Horizontal strip whose vertical scrolling is turned off, so vertical drags are left to
        // the parent.
        tabList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // Nested scrolling is turned off through both the compat helper and the view method, so
        // the strip does not pass scroll deltas to the surrounding scrolling parent.
        ViewCompat.setNestedScrollingEnabled(tabList, false);
        tabList.setNestedScrollingEnabled(false);

        SecondaryTabAdapter adapter = new SecondaryTabAdapter(getContext(), getSecondaryTabList(), this);
        tabList.setAdapter(adapter);
    }

    private List<SecondaryTab> getSecondaryTabList() {
        List<SecondaryTab> list = new ArrayList<>();

        // Tab names come from string resources, and onSecTabButtonClicked matches on those same
        // strings, so a tab added here needs a matching branch there or its click does nothing.
        list.add(new SecondaryTab(getString(R.string.search_space), R.drawable.ic_search_red, true));
        list.add(new SecondaryTab(getString(R.string.favorites), R.drawable.ic_favorite_red, true));
        list.add(new SecondaryTab(getString(R.string.recorded), R.drawable.ic_recorded, true));
        list.add(new SecondaryTab(getString(R.string.recently_played), R.drawable.ic_music_note_red, true));

        return list;
    }

    @Override
    public void onSecTabSelected(SecondaryTab tab) {
    }

    @Override
    public void onSecTabButtonClicked(SecondaryTab tab) {
        String tabName = tab.getName();

        // The two list tabs share RefreshListActivity and differ only in the mode key passed;
        // Recorded and Search open their own screens.
        if (tabName.equals(getString(R.string.recently_played))) {
            RefreshListActivity.start(getContext(), "RADIO_RECENTS");
        } else if (tabName.equals(getString(R.string.favorites))) {
            RefreshListActivity.start(getContext(), "RADIO_FAVORITES");
        } else if (tabName.equals(getString(R.string.recorded))) {
            startActivity(new Intent(getContext(), RecordsActivity.class));
        } else if (tabName.equals(getString(R.string.search_space))) {
            SearchActivity.start(getContext(), false);
        }
    }

    /**
     * Assumes the host is a PlayerBaseActivity and that category rows only hold Station items. Otherwise
     * this cast throws.
     */
    @Override
    public void onHorizontalViewItemSelected(Selectable selectable) {
        ((PlayerBaseActivity) getActivity()).playItem((Station) selectable);
    }

    @Override
    public void onHorizontalViewSeeAll(Category category) {
        AnalyticsEvents.logEvent(getContext(), "station_see_all_selected");

        // Filters again instead of reusing the row's list, so the full list reflects StationFilter
        // at the moment of the tap.
        List<Station> stationList = StationFilter.filterByCategory(category);
        SelectableListActivity.openActivity(getContext(), category.getDisplay(), stationList);
    }

    /**
     * Like the category rows, this needs the host activity to be a PlayerBaseActivity for the cast
     * to succeed.
     */
    @Override
    public void onOtherLanguageItemSelected(Station selectable) {
        ((PlayerBaseActivity) getActivity()).playItem(selectable);
    }

    @Override
    public void onOtherLanguageSeeAll(Language language) {
        AnalyticsEvents.logEvent(getContext(), "station_see_all_selected");

        List<Station> stationList = (List<Station>) RadioManager.getInstance().getStationsByLanguage().get(language.getName());
        SelectableListActivity.openActivity(getContext(), language.getDisplay(), stationList);
    }

    @Override
    public void onPlayStoreLinkSelected(Language language) {
        // The event name carries the language name, so a language named X logs play_store_X.
        AnalyticsEvents.logEvent(getContext(), "play_store_" + language.getName());
        AppIntents.openStoreListing(getActivity(), language.getPlayStoreLink());
    }
}
