/*
 * Shows a header row followed by station rows in one RecyclerView. Position 0 always gets the
 * header view type and every later position gets the station type. Binding then chooses by the
 * item's class, so the list must hold a SecondaryTabView first and Station objects after it. The
 * header row moves the given tab view into its container. Each station row shows a name and a
 * square image and passes the clicked Station to the listener as a Selectable.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.SecondaryTabView;

import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.ArrayList;
import java.util.List;

public class SelectableListAdapter extends RecyclerView.Adapter {

    /**
     * The adapter owns this list; setItems replaces its contents, never the reference.
     */
    private final List items;
    private final Context context;
    private final OnSelectableClickListener listener;




    public SelectableListAdapter(Context context, OnSelectableClickListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.listener = listener;
    }

    private void bindStation(final SelectableViewHolder holder, Station station) {
        holder.title.setText(station.getName());
        holder.image.getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener()
                {
                    // Wait until the image is measured so its height can be set to its width
                    @Override
                    public boolean onPreDraw() {
                        // Removed on its first call so the resize runs once per bind; returning
                        // true lets the draw go ahead.
                        holder.image.getViewTreeObserver().
                                removeOnPreDrawListener(this);
                        holder.image.getLayoutParams().height = holder.image.getMeasuredWidth();
                        holder.image.requestLayout();
                        return true;
                    }
                });
        // DATA keeps the fetched source data in Glide's disk cache, so later loads of the same URL
        // can be served from disk.
        com.bumptech.glide.Glide.with(context)
                .load(station.getImageURL())
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA))
                .into(holder.image);


        // onItemClick reads the station back from this tag and casts it to Selectable.
        holder.itemView.setTag(station);
        holder.itemView.setOnClickListener(v -> onItemClick(v));
    }

    private void bindHeader(HeaderViewHolder holder, SecondaryTabView tab) {
        ViewGroup parent = (ViewGroup) holder.itemView;
        // A recycled header container may still hold an earlier view, so it is emptied before the
        // tab is added.
        if(parent.getChildCount() > 0) {
            parent.removeAllViews();
        }
        // A view can have only one parent, so the tab is detached from any earlier container
        // first. Without this, addView would throw.
        if(tab.getParent() != null) {
            ((ViewGroup)tab.getParent()).removeView(tab);
        }
        parent.addView(tab);
    }

    private void onItemClick(View v) {
        if(listener != null) {
            listener.onSelect((Selectable) v.getTag());
        }
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not appear until setItems is called again. It then rebinds all rows.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 is a station. The type depends only on the position, not on
        // the item, so onBindViewHolder's class check must agree with it.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if(item instanceof SecondaryTabView) {
            bindHeader((HeaderViewHolder) holder, (SecondaryTabView) item);
        } else {
            bindStation((SelectableViewHolder) holder, (Station) item);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.view_header_conainer, parent, false));
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.selectable_list_adapter, parent, false);
        return new SelectableViewHolder(itemView);
    }


    public interface OnSelectableClickListener {
        void onSelect(Selectable p);
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View view) {
            super(view);
        }
    }

    static class SelectableViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;
        SelectableViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.selectable_list_item_tv_title);
            image = v.findViewById(R.id.selectable_list_item_iv);
        }
    }
}
