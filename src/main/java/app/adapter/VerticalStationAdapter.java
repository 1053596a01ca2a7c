/*
 * Lists Station and PodcastHead entries as vertical rows with a title, a subtitle, an image and an
 * optional favorite toggle. Each bind fills the row from the item at that position, loads the
 * image with Glide, and sends row clicks to the listener as a Selectable. Favorite state is not
 * kept in the adapter. It is read from RadioManager when a Station row is bound, then read again,
 * flipped and written back on each button click, with setFavoriteState restyling the button to
 * match.
 */
package app.adapter;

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
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.ArrayList;
import java.util.List;

public class VerticalStationAdapter extends RecyclerView.Adapter<VerticalStationAdapter.StationViewHolder> {

    private final List items;
    private final Context context;
    private final OnStationClickListener listener;
    /**
     * When true, the favorite button is shown, but only on Station rows; otherwise it is hidden.
     */
    private final boolean favoritesEnabled;

    public VerticalStationAdapter(Context context, List items, OnStationClickListener listener, boolean favoritesEnabled) {
        this.context = context;
        // Copied, so changes to the caller's list do not reach the adapter; setItems replaces the
        // contents.
        this.items = new ArrayList<>(items);
        this.listener = listener;
        this.favoritesEnabled = favoritesEnabled;
    }


    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.vertical_station_item, parent, false);
        return new StationViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final StationViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    public void setItems(List items) {
        this.items.clear();
        // A null argument leaves the list empty rather than failing.
        if(items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(final StationViewHolder holder, int position) {
        final Selectable station = (Selectable) items.get(position);

        holder.title.setText(station.getName());
        // PodcastHead rows use the long description and Station rows the plain one. For any other
        // Selectable, the subtitle is not set in this method.
        if(station instanceof PodcastHead){
            holder.subtitle.setText(((PodcastHead) station).getDescriptionLong());
        } else if(station instanceof Station) {
            holder.subtitle.setText(((Station) station).getDescription());
        }


        Glide.with(context)
                .load(station.getImageURL())
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(holder.image);

        // The row click handler reads the item back from this tag.
        holder.itemView.setTag(station);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onStationClick((Selectable) view.getTag());
                }
            }
        });

        if(favoritesEnabled && station instanceof Station) {
            holder.favoriteButton.setVisibility(View.VISIBLE);
            // The favorite click handler reads its station from this tag.
            holder.favoriteButton.setTag(station);
            boolean isFavorite = RadioManager.getInstance().isFavorite(context, (Station) station);
            setFavoriteState(holder.favoriteButton, isFavorite);
            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Station station = (Station) view.getTag();
                    // Re-reads the stored state instead of using the value from bind time, so the
                    // toggle always flips what RadioManager currently holds. For example, if it
                    // holds true, false is written and the button switches to the add-as-favorite
                    // style.
                    boolean isFavorite = RadioManager.getInstance().isFavorite(view.getContext(), station);
                    RadioManager.getInstance().setFavorite(view.getContext(), station, !isFavorite);
                    setFavoriteState((Button) view, !isFavorite);
                }
            });
        } else {
            // Hidden when favorites are off or the item is not a Station, so a recycled row does
            // not keep a button from an earlier Station.
            holder.favoriteButton.setVisibility(View.GONE);
        }
    }

    private void setFavoriteState(Button button, boolean isFavorite) {
        // A favorite gets a primary-colored background and a non-favorite an accent one; the text
        // is white on both.
        int highlight = isFavorite ? ContextCompat.getColor(context, R.color.colorPrimary) : ContextCompat.getColor(context, R.color.colorAccent);
        int text = ContextCompat.getColor(context, android.R.color.white);
        if(isFavorite) {
            // The text shows the current state: favorite_caps when the station is a favorite,
            // add_as_favorite otherwise.
            button.setText(R.string.favorite_caps);
        } else {
            button.setText(R.string.add_as_favorite);
        }
        button.setTextColor(text);
        button.setBackgroundColor(highlight);
    }

    public interface OnStationClickListener {
        void onStationClick(Selectable station);
    }

    static class StationViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final ImageView image;
        final Button favoriteButton;
        StationViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.vertical_station_item_tv_title);
            subtitle = v.findViewById(R.id.vertical_station_item_tv_sub_title);
            image = v.findViewById(R.id.vertical_station_item_iv);
            favoriteButton = v.findViewById(R.id.vertical_station_item_button_favorite);

        }
    }
}
