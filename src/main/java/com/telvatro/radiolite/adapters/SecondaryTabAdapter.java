/*
 * Renders a set of tabs, each with an optional icon and a name, where a tab is either selectable
 * or acts as a button. Clicking a button tab only calls onSecTabButtonClicked. Clicking a normal
 * tab calls onSecTabSelected, remembers that tab as selected and redraws every row, so the
 * selected tab takes the pressed background. Until a tab has been chosen, the first tab is drawn
 * as selected unless it is a button.
 */
package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.SecondaryTab;

import java.util.List;

public class SecondaryTabAdapter extends RecyclerView.Adapter<SecondaryTabAdapter.ViewHolder> {

    private Context mContext;
    private List<SecondaryTab> mSecondaryTabList;
    private Listener mListener;

    /**
     * Compared with == in onBindViewHolder, so only the exact object that was clicked is
     * highlighted; it stays null until the first click on a tab that is not a button.
     */
    private SecondaryTab mSelected;

    public SecondaryTabAdapter(Context context, List<SecondaryTab> secondaryTabList, Listener mListener) {
        this.mContext = context;
        this.mSecondaryTabList = secondaryTabList;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.secondary_tab_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SecondaryTab secondaryTab = mSecondaryTabList.get(position);
        // -1 marks a tab without an image, and the icon view is hidden for it.
        if (secondaryTab.getImageDrawable() == -1) {
            holder.mImageView.setVisibility(View.GONE);
        } else {
            holder.mImageView.setVisibility(View.VISIBLE);
            holder.mImageView.setImageResource(secondaryTab.getImageDrawable());
        }
        holder.mTextView.setText(secondaryTab.getName());
        holder.mClickable.setTag(secondaryTab);
        holder.mClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) return;
                SecondaryTab tab = (SecondaryTab) v.getTag();
                if (tab.isButton()) {
                    mListener.onSecTabButtonClicked(tab);
                } else {
                    mListener.onSecTabSelected(tab);
                    mSelected = tab;
                    notifyDataSetChanged();
                }
            }
        });

        // Only the last tab shows the end padding view, and every other row resets it to GONE
        // because rows are recycled.
        if (position == mSecondaryTabList.size() - 1)
            holder.mEndPaddingView.setVisibility(View.VISIBLE);
        else
            holder.mEndPaddingView.setVisibility(View.GONE);

        if (mSelected == null && position == 0 && !secondaryTab.isButton()) {
            // nothing selected yet: highlight the first tab unless it is a button
            holder.mClickable.setBackgroundResource(R.drawable.bg_secondary_tab_pressed);
        } else {
            holder.mClickable.setBackgroundResource(R.drawable.bg_secondary_tab);
        }

        // With nothing selected, the default highlight above is final; once a tab is chosen, the
        // check below overrides it for every row, including position 0.
        if (mSelected == null) return;

        if (mSelected == secondaryTab) {
            holder.mClickable.setBackgroundResource(R.drawable.bg_secondary_tab_pressed);
        } else {
            holder.mClickable.setBackgroundResource(R.drawable.bg_secondary_tab);
        }
    }

    @Override
    public int getItemCount() {
        return mSecondaryTabList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTextView;
        final ImageView mImageView;
        final View mEndPaddingView;
        final View mClickable;

        ViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.secondary_tab_tv);
            mImageView = view.findViewById(R.id.secondary_tab_iv);
            mEndPaddingView = view.findViewById(R.id.secondary_tab_view_end);
            mClickable = view.findViewById(R.id.secondary_tab_ll_main);
        }
    }

    public interface Listener {
        void onSecTabSelected(SecondaryTab secondaryTab);

        void onSecTabButtonClicked(SecondaryTab secondaryTab);
    }
}
