/*
 * Shows any list of Selectable items as rows with a name and an image loaded by Glide, and passes
 * the tapped item to onAdapterItemClicked. Position 0 has its own view type and layout, so the
 * first item can look different from the rest.
 */
package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.Selectable;

import java.util.List;

public class SelectableItemAdapter extends RecyclerView.Adapter<SelectableItemAdapter.ViewHolder> {

    private static final int VIEW_POSITION_ZERO = 0;
    private static final int VIEW_POSITION_REST = 1;
    private Context mContext;
    /**
     * Kept by reference; the adapter never modifies the list and only sees the caller's changes
     * after the caller notifies it.
     */
    private List<? extends Selectable> mSelectableList;
    private Listener mListener;

    public SelectableItemAdapter(Context context, List<? extends Selectable> selectableList, Listener mListener) {
        this.mContext = context;
        this.mSelectableList = selectableList;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // RecyclerView keeps recycled holders per view type, so a view built from the zero layout
        // is only reused for position 0.
        if (viewType == VIEW_POSITION_ZERO) {
            view = LayoutInflater.from(mContext).inflate(R.layout.selectable_item_zero, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.selectable_item, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Selectable selectableItem = mSelectableList.get(position);
        holder.mTextView.setText(selectableItem.getName());
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(mContext).load(selectableItem.getImageURL()).apply(requestOptions).into(holder.mImageView);
        // The item is stored as the tag, so the click handler sends whichever item is bound to the
        // row when it is clicked.
        holder.itemView.setTag(selectableItem);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdapterItemClicked((Selectable) v.getTag());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSelectableList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_POSITION_ZERO;
        } else {
            return VIEW_POSITION_REST;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTextView;
        final ImageView mImageView;

        /**
         * The same ids are looked up in whichever layout was inflated, so both layouts need these
         * two views.
         */
        ViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.selectable_adapter_item_tv);
            mImageView = view.findViewById(R.id.selectable_adapter_item_iv);
        }
    }

    public interface Listener {
        void onAdapterItemClicked(Selectable selectableItem);
    }
}
