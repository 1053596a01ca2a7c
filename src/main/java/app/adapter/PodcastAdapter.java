/*
 * Binds a copy of the given podcast list to rows that show each podcast's description and a
 * circle-cropped image. At bind time, the download area's state comes from two outside sources:
 * PodcastDownloader reports a download in progress, which is shown as a progress bar, and
 * DownloadStorage reports a file already stored. A string tag on the download button carries that
 * state to its click listener, which then calls either onDeleteClicked or onDownloadClick.
 * updatePodcast lets the caller refresh a row after its download state changes.
 */
package app.adapter;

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
import com.telvatro.radiolite.managers.PodcastDownloader;
import com.telvatro.radiolite.models.Podcast;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import app.player.DownloadStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists podcasts, each with a download button that becomes a done (delete) button once its file is stored.
 */
public class PodcastAdapter extends RecyclerView.Adapter {
    /**
     * Each of these callbacks fires only when a listener was supplied to the constructor.
     */
    public interface OnPodcastActionListener {
        void onDownloadClick(Podcast podcast);

        void onItemClick(Podcast podcast);

        void onDeleteClicked(Podcast podcast);
    }

    static class PodcastViewHolder extends RecyclerView.ViewHolder {
        final TextView detailView;
        final ImageView imageView;
        final RelativeLayout downloadLayout;
        final ImageButton downloadButton;
        final ProgressBar progressBar;
        final TextView sizeView;

        PodcastViewHolder(View itemView) {
            super(itemView);
            detailView = (TextView) itemView.findViewById(R.id.podcast_item_tv_detail);
            imageView = (ImageView) itemView.findViewById(R.id.podcast_item_iv);
            downloadLayout = (RelativeLayout) itemView.findViewById(R.id.podcast_item_rl_download);
            downloadButton = (ImageButton) itemView.findViewById(R.id.podcast_item_ib_download);
            progressBar = (ProgressBar) itemView.findViewById(R.id.podcast_item_pb);
            sizeView = (TextView) itemView.findViewById(R.id.podcast_item_tv_mb);
        }
    }

    private final Context context;
    private final OnPodcastActionListener listener;
    private final List<Podcast> podcasts;

    public PodcastAdapter(Context context, List<Podcast> podcasts, OnPodcastActionListener listener) {
        this.context = context;
        // Copied, so later changes to the caller's list do not affect the rows.
        this.podcasts = new ArrayList(podcasts);
        this.listener = listener;
    }

    /**
     * Finds the podcast with equals. An index above 0 refreshes only that row, while -1 (not
     * found) and 0 both fall back to redrawing every row.
     */
    public void updatePodcast(Podcast podcast) {
        int index = podcasts.indexOf(podcast);
        if (index <= 0) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return podcasts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PodcastViewHolder) holder, position);
    }

    @Override
    public PodcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PodcastViewHolder(LayoutInflater.from(context).inflate(R.layout.podcast_item, parent, false));
    }

    public void bindItem(PodcastViewHolder holder, int position) {
        Podcast podcast = podcasts.get(position);
        holder.detailView.setText(podcast.getDescription());
        // circleCropTransform crops the image to a circle. DATA caches the fetched source bytes on
        // disk, not the cropped result.
        Glide.with(context).load(podcast.getImageURL()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PodcastAdapter.this.listener != null) {
                    PodcastAdapter.this.listener.onItemClick(podcast);
                }
            }
        });
        // A non-empty getDownloadNotSupport hides the whole download area (8 is View.GONE) and
        // ends binding, so such rows get no download listener and no new tag.
        if (!TextUtils.isEmpty(podcast.getDownloadNotSupport())) {
            holder.downloadLayout.setVisibility(8);
            return;
        }
        // The size label is hidden when no size text is given and shown otherwise (0 is
        // View.VISIBLE).
        if (TextUtils.isEmpty(podcast.getDownloadSize())) {
            holder.sizeView.setVisibility(8);
        } else {
            holder.sizeView.setVisibility(0);
            holder.sizeView.setText(podcast.getDownloadSize());
        }
        // Visibility is set back explicitly because a recycled row may have been hidden by the
        // early return above.
        holder.downloadLayout.setVisibility(0);
        holder.downloadButton.setVisibility(0);
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag, set later in this method, decides at click time whether a click deletes
                // or downloads.
                if ("downloaded".equals(v.getTag())) {
                    if (PodcastAdapter.this.listener != null) {
                        PodcastAdapter.this.listener.onDeleteClicked(podcast);
                    }
                } else if (PodcastAdapter.this.listener != null) {
                    PodcastAdapter.this.listener.onDownloadClick(podcast);
                }
            }
        });
        // The three states are checked in this order. A download in progress hides the button and
        // shows the progress bar. A stored file shows the done icon and tags the button
        // "downloaded". Anything else shows the download icon. Because in-progress is checked
        // first, a podcast still being fetched shows progress even if a stored file is also found.
        if (PodcastDownloader.getInstance().isDownloading(podcast)) {
            holder.downloadButton.setVisibility(8);
            holder.progressBar.setVisibility(0);
        } else if (DownloadStorage.isPodcastDownloaded(context, podcast)) {
            holder.downloadButton.setImageResource(R.drawable.ic_done);
            holder.progressBar.setVisibility(8);
            holder.downloadButton.setTag("downloaded");
            // Returns early so the tag set at the end does not overwrite "downloaded".
            return;
        } else {
            holder.downloadButton.setImageResource(R.drawable.ic_file_download);
            holder.progressBar.setVisibility(8);
        }
        // The empty tag makes a recycled button that was tagged "downloaded" start a download on
        // its next click. While a download is in progress, the button is hidden but still receives
        // this tag.
        holder.downloadButton.setTag("");
    }
}
