/*
 * Lists the episodes of a podcast as rows, each with a round-cropped image and a description. An
 * episode that allows downloading also gets a download control, whose state comes from
 * PodcastDownloader and DownloadStorage. Tapping a row calls onPodcastSelected, and tapping the
 * download button calls onDownloadSelected or onDeleteDownloadSelected, depending on a tag written
 * during binding. The adapter never starts or deletes a download itself, so once the listener has
 * acted, the caller refreshes the row through notifyDataSetChanged(Podcast) to show the new state.
 */
package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.PodcastDownloader;
import com.telvatro.radiolite.models.Podcast;
import app.player.DownloadStorage;

import java.util.ArrayList;
import java.util.List;

public class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.ViewHolder> {

    /**
     * Tag value that marks the download button of an already downloaded episode and turns its
     * click into a delete request.
     */
    private static final String DOWNLOADED = "downloaded";
    private final List<Podcast> mPodcastList;
    private final Listener mListener;
    private final Context mContext;

    public PodcastAdapter(Context context, List<Podcast> podcastList, Listener listener) {
        mContext = context;
        // Copied, so later changes to the caller's list are not seen by the adapter.
        mPodcastList = new ArrayList<>(podcastList);
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.podcast_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Podcast podcast = mPodcastList.get(position);
        holder.mSubTitleTextView.setText(podcast.getDescription());
        // DiskCacheStrategy.DATA makes Glide keep the fetched source data in its disk cache, and
        // the circle crop is applied when the image is loaded.
        RequestOptions requestOptions = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(mContext).load(podcast.getImageURL()).apply(requestOptions).into(holder.mImageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPodcastSelected(podcast);
                }
            }
        });

        // download
        if (!TextUtils.isEmpty(podcast.getDownloadNotSupport())) {
            // do not show
            holder.mDownloadLayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(podcast.getDownloadSize())) {
                holder.mSizeTV.setVisibility(View.GONE);
            } else {
                holder.mSizeTV.setVisibility(View.VISIBLE);
                holder.mSizeTV.setText(podcast.getDownloadSize());
            }
            // Both views are set visible again because a recycled row may have had them hidden
            // while bound to an earlier episode.
            holder.mDownloadLayout.setVisibility(View.VISIBLE);
            holder.mDownloadIB.setVisibility(View.VISIBLE);

            holder.mDownloadIB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read at click time, so the choice follows the state set by the
                    // most recent bind below, not the state when this listener was created.
                    if (DOWNLOADED.equals(v.getTag())) {
                        // delete
                        if (mListener != null) {
                            mListener.onDeleteDownloadSelected(podcast);
                        }
                    } else {
                        // download
                        if (mListener != null) {
                            mListener.onDownloadSelected(podcast);
                        }
                    }
                }
            });

            // The order matters: an episode that is downloading shows only the progress bar, and
            // storage is checked only when no download is running.
            if (PodcastDownloader.getInstance().isDownloading(podcast)) {
                // hide button
                holder.mDownloadIB.setVisibility(View.GONE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                // reset the tag
                holder.mDownloadIB.setTag("");
            } else if (DownloadStorage.isPodcastDownloaded(mContext, podcast)) {
                // already downloaded
                holder.mDownloadIB.setImageResource(R.drawable.ic_done);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mDownloadIB.setTag(DOWNLOADED);
            } else {
                holder.mDownloadIB.setImageResource(R.drawable.ic_file_download);
                holder.mProgressBar.setVisibility(View.GONE);
                // reset the tag
                holder.mDownloadIB.setTag("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return mPodcastList.size();
    }

    /**
     * Refreshes only the row of the given podcast, which is found with indexOf and so with
     * Podcast.equals. If the podcast is absent (index -1) or sits at index 0, the whole list is
     * rebound instead.
     */
    public void notifyDataSetChanged(Podcast podcast) {
        int index = mPodcastList.indexOf(podcast);
        if (index <= 0) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(index);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mSubTitleTextView;
        final ImageView mImageView;
        final RelativeLayout mDownloadLayout;
        final ImageButton mDownloadIB;
        final ProgressBar mProgressBar;
        final TextView mSizeTV;

        ViewHolder(View view) {
            super(view);
            mSubTitleTextView = view.findViewById(R.id.podcast_item_tv_detail);
            mImageView = view.findViewById(R.id.podcast_item_iv);
            mDownloadLayout = view.findViewById(R.id.podcast_item_rl_download);
            mDownloadIB = view.findViewById(R.id.podcast_item_ib_download);
            mProgressBar = view.findViewById(R.id.podcast_item_pb);
            mSizeTV = view.findViewById(R.id.podcast_item_tv_mb);
        }
    }

    public interface Listener {
        void onPodcastSelected(Podcast podcast);

        void onDownloadSelected(Podcast podcast);

        void onDeleteDownloadSelected(Podcast podcast);
    }
}
