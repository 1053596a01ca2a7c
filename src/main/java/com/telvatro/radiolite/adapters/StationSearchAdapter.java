/*
 * Lists search results that can mix stations and podcast heads, showing a title, a subtitle that
 * depends on the item's type and a Glide image, and passes the tapped item to onSearchItemClicked.
 * When showSetFavoriteOption is true, station rows also get a favorite toggle whose state is read
 * from RadioManager on every bind and click, and written back to it on each click. The adapter
 * keeps its own copy of the items, and updateList replaces that copy in place and redraws every
 * row.
 */
package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;

import java.util.ArrayList;
import java.util.List;

public class StationSearchAdapter extends RecyclerView.Adapter<StationSearchAdapter.ViewHolder> {

    private final List<Selectable> mStationList; // make a copy of whatever that comes here!
    private final Context mContext;
    private final Listener mListener;
    private final boolean mShowSetFavoriteOption;

    public StationSearchAdapter(Context context, List<? extends Selectable> stationList, Listener listener, boolean showSetFavoriteOption) {
        this.mContext = context;
        // Because of the copy, the clear in updateList only affects this adapter and never the
        // list the caller passed in.
        this.mStationList = new ArrayList<>(stationList);
        this.mListener = listener;
        mShowSetFavoriteOption = showSetFavoriteOption;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vertical_station_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Selectable selectable = mStationList.get(position);
        holder.mTitleTextView.setText(selectable.getName());
        // Only these two types set a subtitle; any other Selectable leaves the text view as it
        // was.
        if (selectable instanceof PodcastHead) {
            holder.mSubTitleTextView.setText(((PodcastHead) selectable).getDescriptionLong());
        } else if (selectable instanceof Station) {
            holder.mSubTitleTextView.setText(((Station) selectable).getDescription());
        }

        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(mContext).load(selectable.getImageURL()).apply(requestOptions).into(holder.mImageView);
        holder.itemView.setTag(selectable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSearchItemClicked((Selectable) v.getTag());
                }
            }
        });
        // The button is hidden for podcast heads and whenever the option is off, and station rows
        // set it visible again because rows are recycled.
        if (mShowSetFavoriteOption && selectable instanceof Station) {
            holder.mFavButton.setVisibility(View.VISIBLE);
            holder.mFavButton.setTag(selectable);
            boolean isSetAsFav = RadioManager.getInstance().isFavorite(mContext, (Station) selectable);
            handleFavorite(holder.mFavButton, isSetAsFav);
            holder.mFavButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current favorite state is read from RadioManager when the button is
                    // clicked, then flipped and stored, and the button is redrawn with the new
                    // value without rebinding the row.
                    Station station = (Station) v.getTag();
                    boolean isSetAsFav = RadioManager.getInstance().isFavorite(v.getContext(), station);
                    RadioManager.getInstance().setFavorite(v.getContext(), station, !isSetAsFav);
                    handleFavorite((Button) v, !isSetAsFav);
                }
            });
        } else {
            holder.mFavButton.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the label and the primary and accent colors between the two states: a favorite shows
     * the favorite label in accent text on a primary background, and a non-favorite shows the add
     * label in primary text on an accent background.
     */
    private void handleFavorite(Button favButton, boolean isSetAsFav) {
        if (isSetAsFav) {
            favButton.setText(R.string.favorite_caps);
            favButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            favButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else {
            favButton.setText(R.string.add_as_favorite);
            favButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            favButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
    }

    @Override
    public int getItemCount() {
        return mStationList.size();
    }

    /**
     * A null list leaves the adapter empty, because clear runs before the null check.
     */
    public void updateList(List<? extends Selectable> list) {
        mStationList.clear();
        if (list != null) {
            mStationList.addAll(list);
        }
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitleTextView;
        final TextView mSubTitleTextView;
        final ImageView mImageView;
        final Button mFavButton;

        ViewHolder(View view) {
            super(view);
            mTitleTextView = view.findViewById(R.id.vertical_station_item_tv_title);
            mSubTitleTextView = view.findViewById(R.id.vertical_station_item_tv_sub_title);
            mImageView = view.findViewById(R.id.vertical_station_item_iv);
            mFavButton = view.findViewById(R.id.vertical_station_item_button_favorite);
        }
    }

    public interface Listener {
        void onSearchItemClicked(Selectable searchItem);
    }
}
