/*
 * Shows a horizontal row of three fixed shortcut tabs (search, favorites and recently played) plus
 * a clickable edit area, and opens the matching screen when a tab's button is pressed. The
 * constructor inflates view_radio_option and wires the list and the click handler once. setTitle
 * writes into that inflated layout, so it depends on inflation having already happened.
 */
package app.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SecondaryTabAdapter;
import com.telvatro.radiolite.activities.RefreshListActivity;
import com.telvatro.radiolite.activities.SearchActivity;
import com.telvatro.radiolite.models.SecondaryTab;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

public final class SecondaryTabView extends LinearLayout implements SecondaryTabAdapter.OnSecondaryTabListener {
    private boolean inflated;
    private final Function1 clickListener;

    public SecondaryTabView(Context context, Function1 clickListener) {
        super(context);
        this.clickListener = clickListener;
        // Inflates here because the view is built in code; clickListener must be assigned first,
        // since setupViews attaches it to the edit area.
        onFinishInflate();
    }

    private void setupViews() {
        RecyclerView tabs = findViewById(R.id.secondary_tab_rv);
        tabs.setHasFixedSize(true);
        tabs.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabs.setAdapter(new SecondaryTabAdapter(getContext(), getSecondaryTabList(), this));
        RelativeLayout editState = findViewById(R.id.radios_rl_edit_state);
        // Clicks on the edit area invoke the supplied Function1 with the clicked View as its
        // argument.
        editState.setOnClickListener(clickListener::invoke);
    }

    private List<SecondaryTab> getSecondaryTabList() {
        List<SecondaryTab> tabs = new ArrayList<>();
        tabs.add(new SecondaryTab(getContext().getString(R.string.search_space), R.drawable.ic_search_red, true));
        tabs.add(new SecondaryTab(getContext().getString(R.string.favorites), R.drawable.ic_favorite_red, true));
        tabs.add(new SecondaryTab(getContext().getString(R.string.recently_played), R.drawable.ic_music_note_red, true));
        return tabs;
    }

    @Override
    public void onTabSelected(SecondaryTab tab) { }

    @Override
    public void onButtonClick(SecondaryTab tab) {
        // Tabs are matched by their display string, so these names must equal the ones built in
        // getSecondaryTabList; a tab that matches none of them does nothing.
        if (getContext().getString(R.string.search_space).equals(tab.getName())) {
            SearchActivity.start(getContext(), false);
        } else if (getContext().getString(R.string.favorites).equals(tab.getName())) {
            // The string key passed is the only difference between the favorites and recents
            // launches.
            RefreshListActivity.start(getContext(), "RADIO_FAVORITES");
        } else if (getContext().getString(R.string.recently_played).equals(tab.getName())) {
            RefreshListActivity.start(getContext(), "RADIO_RECENTS");
        }
    }

    public final void setTitle(String title) {
        TextView titleView = findViewById(R.id.radios_tv_state);
        titleView.setText(title);
    }

    @Override
    protected void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.view_radio_option, this);
            setupViews();
        }
        super.onFinishInflate();
    }
}
