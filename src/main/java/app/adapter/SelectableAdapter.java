/*
 * Shows a copied list of Selectable items as rows with a name and an image loaded by Glide, and
 * reports a tapped item through the listener. setItems replaces the contents of that copy and
 * redraws every row. Each row stores its item as the row view's tag, and the click handler reads
 * the item back from there.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telvatro.radiolite.models.Selectable;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.ArrayList;
import java.util.List;

public class SelectableAdapter extends RecyclerView.Adapter {
    public interface OnSelectableClickListener {
        void onSelected(Selectable selectable);
    }

    static class SelectableViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleView;

        SelectableViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.selectable_list_item_tv_title);
            imageView = (ImageView) itemView.findViewById(R.id.selectable_list_item_iv);
        }
    }

    private final Context context;
    private final List<Selectable> items;
    private final OnSelectableClickListener listener;

    public SelectableAdapter(Context context, List<? extends Selectable> items, OnSelectableClickListener listener) {
        this.context = context;
        // Copied, so the adapter owns its list, and setItems later clears and refills this copy.
        this.items = new ArrayList(items);
        this.listener = listener;
    }

    /**
     * Clicks are ignored when no listener was given.
     */
    private void onItemClick(View v) {
        if (listener != null) {
            listener.onSelected((Selectable) v.getTag());
        }
    }

    public void setItems(List<Selectable> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SelectableViewHolder) holder, position);
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectableViewHolder(LayoutInflater.from(context).inflate(R.layout.selectable_list_adapter, parent, false));
    }

    public void bindItem(SelectableViewHolder holder, int position) {
        Selectable selectable = items.get(position);
        holder.titleView.setText(selectable.getName());
        // Makes the image square once its width is known.
        holder.imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first call, so it runs once per bind instead
                // of before every frame. Returning true lets this draw go ahead.
                holder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Example: a measured width of 300 px sets the height to 300 px, and requestLayout
                // then applies the new height.
                holder.imageView.getLayoutParams().height = holder.imageView.getMeasuredWidth();
                holder.imageView.requestLayout();
                return true;
            }
        });
        // DATA caches the fetched source bytes on disk rather than the resized image.
        Glide.with(context).load(selectable.getImageURL()).apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)).into(holder.imageView);
        // The click handler reads the item back from this tag, so every bind updates it for
        // recycled rows.
        holder.itemView.setTag(selectable);
        holder.itemView.setOnClickListener(view -> onItemClick(view));
    }
}
