/*
 * Renders tabs from the list passed in, each with an optional icon and a name, and tracks which
 * tab is selected. A tab flagged as a button only reports onButtonClick and never becomes
 * selected. Any other tab reports onTabSelected, becomes selectedTab, and triggers a full redraw
 * so the pressed background moves to it. Until a tab is chosen, the first item shows the pressed
 * background unless it is a button. An extra end view is shown only on the last item.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.models.SecondaryTab;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.List;

public class SecondaryTabAdapter extends RecyclerView.Adapter {

    public interface OnSecondaryTabListener {

        void onButtonClick(SecondaryTab secondaryTab);

        void onTabSelected(SecondaryTab secondaryTab);
    }

    static class SecondaryTabViewHolder extends RecyclerView.ViewHolder {
        final View containerView;
        final View endView;
        final ImageView iconView;
        final TextView titleView;

        SecondaryTabViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.secondary_tab_tv);
            iconView = itemView.findViewById(R.id.secondary_tab_iv);
            endView = itemView.findViewById(R.id.secondary_tab_view_end);
            containerView = itemView.findViewById(R.id.secondary_tab_ll_main);
        }
    }

    private Context context;
    private OnSecondaryTabListener listener;
    /**
     * Null until a non-button tab is clicked. bindItem compares it with each tab by reference.
     */
    private SecondaryTab selectedTab;
    private List<SecondaryTab> tabs;

    public SecondaryTabAdapter(Context context, List<SecondaryTab> tabs, OnSecondaryTabListener listener) {
        this.context = context;
        this.tabs = tabs;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SecondaryTabViewHolder) holder, position);
    }

    @Override
    public SecondaryTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SecondaryTabViewHolder(LayoutInflater.from(context).inflate(R.layout.secondary_tab_item, parent, false));
    }

    public void bindItem(SecondaryTabViewHolder holder, final int position) {
        SecondaryTab tab = tabs.get(position);
        // A drawable value of -1 means the tab has no icon, and the icon view is hidden.
        if (tab.getImageDrawable() == -1) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(tab.getImageDrawable());
        }
        holder.titleView.setText(tab.getName());
        // The click handler reads the tab back from this tag at click time.
        holder.containerView.setTag(tab);
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, clicks change nothing, not even the selection.
                if (SecondaryTabAdapter.this.listener != null) {
                    SecondaryTab tab = (SecondaryTab) v.getTag();
                    // Button tabs return before selectedTab changes, so the highlighted tab stays
                    // as it was.
                    if (tab.isButton()) {
                        SecondaryTabAdapter.this.listener.onButtonClick(tab);
                        return;
                    }
                    SecondaryTabAdapter.this.listener.onTabSelected(tab);
                    selectedTab = tab;
                    notifyDataSetChanged();
                }
            }
        });
        // Only the last position shows the end view, and every other row hides it again in case
        // the view was recycled.
        if (position == tabs.size() - 1) {
            holder.endView.setVisibility(View.VISIBLE);
        } else {
            holder.endView.setVisibility(View.GONE);
        }
        // This condition holds only when no tab is selected yet, the position is 0, and the tab is
        // not a button. In that case the pressed background is used. For example, with nothing
        // selected, a normal tab at 0 is highlighted, while a button at 0 leaves every tab plain.
        if (!(selectedTab != null || position != 0 || tab.isButton())) {
            holder.containerView.setBackgroundResource(R.drawable.bg_secondary_tab_pressed);
        } else {
            holder.containerView.setBackgroundResource(R.drawable.bg_secondary_tab);
        }
        // Once a tab has been chosen, this overrides the default above and matches by reference,
        // so only that exact object is drawn pressed.
        if (selectedTab != null) {
            View view = holder.containerView;
            if (selectedTab == tab) {
                view.setBackgroundResource(R.drawable.bg_secondary_tab_pressed);
            } else {
                view.setBackgroundResource(R.drawable.bg_secondary_tab);
            }
        }
    }
}
