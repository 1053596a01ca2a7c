/*
 * Renders one category as a titled row: the title, an optional description, a "see all" link and a
 * horizontally scrolling list of selectable items. The row is built once, from the constructor's
 * call to onFinishInflate, using the category, item list and listener stored just before it. Item
 * taps arrive through the adapter's callback and, like "see all" taps, are passed on to the
 * Listener if one is set. notifyListUpdate later refills the same list, tells the adapter, and
 * shows the row again if it was hidden.
 */
package com.telvatro.radiolite.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.adapters.SelectableItemAdapter;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;

import java.util.List;

public class HorizontalScrollView extends LinearLayout implements SelectableItemAdapter.Listener {
    private boolean mAlreadyInflated = false;

    private SelectableItemAdapter mAdapter;

    private Category mCategory;

    /**
     * Also handed to the adapter; notifyListUpdate changes this list in place, so it must support
     * clear and addAll.
     */
    private List<? extends Selectable> mSelectableList;

    private HorizontalScrollView.Listener mListener;

    public HorizontalScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalScrollView(Context context,
                                Category category,
                                List<? extends Selectable> selectableList,
                                HorizontalScrollView.Listener listener) {
        super(context);

        // The fields are set before onFinishInflate runs, because setUpViews reads all three.
        mCategory = category;
        mSelectableList = selectableList;
        mListener = listener;

        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        if (!mAlreadyInflated) {
            mAlreadyInflated = true;

            inflate(getContext(), R.layout.view_horizontal_scroll, this);

            setUpViews();
        }

        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a gesture is in progress the parent is asked not to intercept it, so a vertical
        // parent does not take over horizontal drags; the request is lifted on ACTION_UP.
        boolean intercept = ev.getAction() != MotionEvent.ACTION_UP;
        getParent().requestDisallowInterceptTouchEvent(intercept);

        return super.onTouchEvent(ev);
    }

    private void setUpViews() {
        ((TextView) findViewById(R.id.horizontal_scroll_tv_title))
                .setText(mCategory.getDisplay());

        TextView subTitleView = findViewById(R.id.horizontal_scroll_tv_sub_title);
        if (TextUtils.isEmpty(mCategory.getDescription())) {
            subTitleView.setVisibility(GONE);
        } else {
            subTitleView.setText(mCategory.getDescription());
        }

        findViewById(R.id.horizontal_scroll_ll_see_all)
                .setOnClickListener(v -> {
                    if (mListener != null)
                        mListener.onHorizontalViewSeeAll(mCategory);
                });
        // The link only appears with at least 5 items: 4 items hide it, 5 show it.
        if (mSelectableList.size() < 5) {
            findViewById(R.id.horizontal_scroll_ll_see_all)
                    .setVisibility(GONE);
        }

        RecyclerView recyclerView = findViewById(R.id.horizontal_scroll_rv);

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };

        recyclerView.setLayoutManager(layoutManager);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        mAdapter = new SelectableItemAdapter(getContext(), mSelectableList, this);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(mAdapter);

        // An empty list hides the whole row; notifyListUpdate can make it visible again.
        if (mSelectableList.isEmpty()) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onAdapterItemClicked(Selectable selectable) {
        if (mListener != null) {
            mListener.onHorizontalViewItemSelected(selectable);
        }
    }

    @SuppressWarnings("unchecked")
    public void notifyListUpdate(List<Station> stationList) {
        // An empty update is ignored, so the row keeps its current items instead of going blank.
        if (stationList.isEmpty())
            return;

        mSelectableList.clear();
        ((List<Station>) mSelectableList).addAll(stationList);

        setVisibility(VISIBLE);
        // Re-applies the 5-item rule for the new size, since setUpViews may have hidden the link
        // for the old list.
        findViewById(R.id.horizontal_scroll_ll_see_all).setVisibility(mSelectableList.size() >= 5 ? VISIBLE : GONE);

        mAdapter.notifyDataSetChanged();
    }

    public interface Listener {
        void onHorizontalViewItemSelected(Selectable selectable);

        void onHorizontalViewSeeAll(Category category);
    }
}
