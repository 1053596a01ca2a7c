/*
 * Binds a list of NewsSource items to rows that each show an image, a title and a play button, and
 * it keeps one item marked as currently playing. onBindViewHolder loads the image with Glide and
 * sets the image height on the next pre-draw pass. It then compares the row's source with
 * mCurrentlyPlaying to choose between the play button and the now-playing label. A play tap
 * reports the source to the Listener and then calls setNowPlaying, which rebinds every row so that
 * only the chosen row shows the label.
 */
package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.NewsSource;

import java.util.List;

public class YouTubeListAdapter extends RecyclerView.Adapter<YouTubeListAdapter.ViewHolder> {

    /**
     * Width-to-height ratio for the image: a row measured 550 px wide gets a height of 550 /
     * 1.832… ≈ 300.2, which the cast in onPreDraw truncates to 300 px.
     */
    private static final double ASPECT_RATIO = 1.83206106870229;
    private final Context mContext;
    private final List<NewsSource> mNewsSourceList;
    private final Listener mListener;
    /**
     * When false, no row ever shows the now-playing label, even after a tap has set
     * mCurrentlyPlaying.
     */
    private final boolean mIsPlayable;
    /**
     * onBindViewHolder compares this by reference, so it must be the same object that sits in the
     * list, not an equal copy.
     */
    private NewsSource mCurrentlyPlaying;

    public YouTubeListAdapter(Context context, List<NewsSource> newsSources, Listener listener, boolean isPlayable) {
        mContext = context;
        mNewsSourceList = newsSources;
        mListener = listener;
        mIsPlayable = isPlayable;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(mContext
                ).inflate(R.layout.view_youtube_item, viewGroup, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final NewsSource source = mNewsSourceList.get(position);
        // The width is only known after layout, so the height is set in a one-shot pre-draw
        // callback. The callback removes itself first so that it does not run on every later
        // frame, and returning true lets the current frame draw.
        holder.mImageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        holder.mImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        double w = holder.mImageView.getMeasuredWidth();
                        double h = w / ASPECT_RATIO;
                        holder.mImageView.getLayoutParams().height = (int) h;
                        holder.mImageView.requestLayout();
                        return true;
                    }
                }
        );
        // DiskCacheStrategy.NONE keeps these images out of Glide's disk cache, so a rebind that
        // misses the memory cache loads the image from its source again.
        Glide.with(mContext)
                .load(source.getImage())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(holder.mImageView);

        holder.mTitleTextView.setText(source.getName());
        if (source == mCurrentlyPlaying && mIsPlayable) {
            holder.mPlayButton.setVisibility(View.GONE);
            holder.mNowPlayTV.setVisibility(View.VISIBLE);
        } else {
            holder.mPlayButton.setVisibility(View.VISIBLE);
            holder.mNowPlayTV.setVisibility(View.GONE);
        }
        // The tag carries this row's source into the click handler, which reads it back from the
        // view at click time.
        holder.mPlayButton.setTag(source);
        holder.mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, a tap does nothing at all, and the now-playing state is left
                // unchanged as well.
                if (mListener != null) {
                    NewsSource source = (NewsSource) view.getTag();
                    mListener.onNewsSourceItemSelected(source);
                    setNowPlaying(source);
                }
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds every row, because the previously playing row also has to
     * switch back; passing null clears the label from all rows.
     */
    public void setNowPlaying(NewsSource source) {
        mCurrentlyPlaying = source;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mNewsSourceList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView mImageView;
        final TextView mTitleTextView;
        final ImageButton mPlayButton;
        final TextView mNowPlayTV;

        ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.youtube_item_image);
            mTitleTextView = itemView.findViewById(R.id.youtube_item_title);
            mNowPlayTV = itemView.findViewById(R.id.youtube_item_now_playing);
            mPlayButton = itemView.findViewById(R.id.youtube_item_play);
        }
    }

    public interface Listener {
        void onNewsSourceItemSelected(NewsSource source);
    }
}
