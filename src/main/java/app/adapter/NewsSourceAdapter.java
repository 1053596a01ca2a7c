/*
 * Shows a list of NewsSource entries as rows with a scaled image, a title, and either a play
 * button or a now-playing label. Binding reads each row's entry from the list, sizes the image
 * once it has been measured, and loads the image with Glide. It then picks which of the two
 * controls to show by comparing the entry with the shared selectedSource field. A play click
 * reports the source to the listener and then makes it the selected one, which rebinds every row
 * so that only that row shows the now-playing label.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.models.NewsSource;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.List;

public class NewsSourceAdapter extends RecyclerView.Adapter<NewsSourceAdapter.SourceViewHolder> {

    /**
     * The caller's list is stored as passed, not copied. Every entry is cast to NewsSource when
     * bound, and its size gives the row count.
     */
    private final List items;
    private final Context context;
    private final OnSourceClickListener listener;
    /**
     * When false, no row ever shows the now-playing label, even after a click sets selectedSource.
     */
    private final boolean highlightSelected;
    /**
     * Compared by reference in bindItem, so only the exact same object counts as selected. It is
     * null until the first play click or setSelectedSource call.
     */
    private NewsSource selectedSource;

    public NewsSourceAdapter(Context context, List items, OnSourceClickListener listener, boolean highlightSelected) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.highlightSelected = highlightSelected;

    }

    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_youtube_item, parent, false);
        return new SourceViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(SourceViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final SourceViewHolder holder, int position) {
        final NewsSource source = (NewsSource) items.get(position);
        // The image width is only known after layout, so the height is set just before the first
        // draw. The listener removes itself so the resize runs once per bind, and returning true
        // lets that draw go ahead.
        holder.image.getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                holder.image.getViewTreeObserver().removeOnPreDrawListener(this);
                double ratio = 1.83206106870229;
                // The height is the width divided by the fixed ratio; for example, a measured
                // width of 360 gives (int)(360 / 1.832...) = 196.
                int scaledHeight = (int) (holder.image.getMeasuredWidth() / ratio);
                holder.image.getLayoutParams().height = scaledHeight;
                holder.image.requestLayout();
                return true;
            }
        });

        // DiskCacheStrategy.NONE stores nothing in Glide's disk cache, so the image is not reused
        // from disk on later binds.
        com.bumptech.glide.Glide.with(context)
                .load(source.getImage())
                .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                .into(holder.image);
        holder.title.setText(source.getName());

        if(source == selectedSource && highlightSelected) {
            holder.playButton.setVisibility(View.GONE);
            holder.nowPlaying.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.nowPlaying.setVisibility(View.GONE);
        }

        // The click handler reads the source back from this tag rather than from the bound
        // variable.
        holder.playButton.setTag(source);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    NewsSource source = (NewsSource) view.getTag();
                    listener.onSourceClick(source);
                    // Runs after the listener, and only when a listener exists. It triggers a full
                    // rebind, so the previously selected row goes back to showing the play button.
                    setSelectedSource(source);

                }
            }
        });

    }

    public void setSelectedSource(NewsSource selectedSource) {
        this.selectedSource = selectedSource;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public interface OnSourceClickListener {
        void onSourceClick(NewsSource source);
    }

    static class SourceViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;
        final TextView nowPlaying;
        final ImageButton playButton;

        SourceViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.youtube_item_image);
            title = v.findViewById(R.id.youtube_item_title);
            nowPlaying = v.findViewById(R.id.youtube_item_now_playing);
            playButton = v.findViewById(R.id.youtube_item_play);


        }
    }
}
