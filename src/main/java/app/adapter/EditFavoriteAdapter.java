/*
 * Lists favourite stations so they can be reordered and removed. It is backed by the ArrayList
 * passed in, which it edits in place rather than copying. Each row shows the station's name and
 * its image, which Glide loads with the source data cached on disk, plus a move handle. Pressing
 * the handle starts a drag through the ItemTouchHelper given at construction. onItemMove and
 * removeItem change the list first and then tell RecyclerView what changed, so getItems returns
 * the edited order.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.ArrayList;

public final class EditFavoriteAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Every element is cast to Station when read, so the list must hold only Station objects.
     */
    private final ArrayList items;
    private final ItemTouchHelper touchHelper;

    /**
     * Caches the row's title, image and move-button views.
     */
    public static final class EditFavoriteViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ImageButton moveButton;
        private final TextView titleView;

        public EditFavoriteViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.edit_favorite_item_tv_title);
            this.imageView = view.findViewById(R.id.edit_favorite_item_iv);
            this.moveButton = view.findViewById(R.id.edit_favorite_item_ib_move);
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final ImageButton getMoveButton() {
            return this.moveButton;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }

    public EditFavoriteAdapter(Context context, ArrayList items, ItemTouchHelper touchHelper) {
        this.context = context;
        this.items = items;
        this.touchHelper = touchHelper;
    }

    // Starts a drag of the row as soon as its move button is pressed down.
    private static final boolean handleTouch(EditFavoriteAdapter editFavoriteAdapter, EditFavoriteViewHolder editFavoriteViewHolder, View view, MotionEvent motionEvent) {
        // Returns false in every case, so the touch is not consumed and the button still receives
        // its normal touch handling.
        if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
            editFavoriteAdapter.touchHelper.startDrag(editFavoriteViewHolder);
        }
        return false;
    }

    public final ArrayList getItems() {
        return this.items;
    }

    /**
     * Example: moving from 0 to 2 in [A,B,C,D] removes A by value, giving [B,C,D], then inserts it
     * at index 2, giving [B,C,A,D]. notifyItemMoved then animates the single row.
     */
    public final void onItemMove(int fromPosition, int toPosition) {
        Station station = (Station) this.items.get(fromPosition);
        this.items.remove(station);
        this.items.add(toPosition, station);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Called from onBindViewHolder. The touch listener is set on each bind, so the handle always
     * drags the holder now showing this row.
     */
    public void bindItem(EditFavoriteViewHolder editFavoriteViewHolder, int i) {
        Selectable selectable = (Station) this.items.get(i);
        editFavoriteViewHolder.getTitleView().setText(selectable.getName());
        // DiskCacheStrategy.DATA keeps the fetched source bytes on disk rather than the resized
        // result.
        Glide.with(this.context).load(selectable.getImageURL()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).into(editFavoriteViewHolder.getImageView());
        editFavoriteViewHolder.getMoveButton().setOnTouchListener((view, event) -> handleTouch(this, editFavoriteViewHolder, view, event));
    }

    @Override
    public EditFavoriteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new EditFavoriteViewHolder(LayoutInflater.from(this.context).inflate(R.layout.view_edit_favorite_item, viewGroup, false));
    }

    /**
     * Rows after i shift up by one, so notifyItemRangeChanged starting at i asks RecyclerView to
     * rebind them at their new positions.
     */
    public final void removeItem(int i) {
        this.items.remove(i);
        notifyItemRemoved(i);
        notifyItemRangeChanged(i, getItemCount());
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((EditFavoriteViewHolder) viewHolder, i);
    }
}
