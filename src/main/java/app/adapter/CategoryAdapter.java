/*
 * Shows a list of categories, each row with a title and a radio button, and reports a tapped
 * category to the listener given at construction. setCategories replaces the whole list and
 * redraws it. onBindViewHolder attaches the row's Category as the tag on both the title and the
 * radio button, and the click handlers read that tag back instead of using the position. Tapping
 * the radio button also clears the row's radio group after the listener has been told, so the
 * group ends with nothing checked.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.models.Category;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.ArrayList;
import java.util.List;

public final class CategoryAdapter extends RecyclerView.Adapter {
    private final OnCategorySelectedListener listener;
    private final List<Category> categories;
    /**
     * Set to -1 on construction and again whenever setCategories replaces the list.
     */
    private int selectedPosition;

    public CategoryAdapter(OnCategorySelectedListener listener) {
        this.listener = listener;
        this.categories = new ArrayList();
        this.selectedPosition = -1;
    }

    /**
     * Forwards the Category stored in the clicked view's tag. A view with no tag is ignored.
     */
    private static final void handleClick(CategoryAdapter categoryAdapter, View view) {
        Object tag = view.getTag();
        if (tag != null) {
            categoryAdapter.listener.onCategoryClick((Category) tag);
        }
    }

    /**
     * Works like handleClick, then clears the holder's radio group. The clear runs only when a tag
     * was present.
     */
    private static final void handleClearClick(CategoryAdapter categoryAdapter, CategoryViewHolder categoryViewHolder, View view) {
        Object tag = view.getTag();
        if (tag != null) {
            categoryAdapter.listener.onCategoryClick((Category) tag);
            categoryViewHolder.getRadioGroup().clearCheck();
        }
    }

    /**
     * The given elements are added to the adapter's own ArrayList, so later changes to the
     * caller's list show up only after another setCategories call. notifyDataSetChanged rebinds
     * every row, because no finer change is known.
     */
    public final void setCategories(List<? extends Category> list) {
        this.selectedPosition = -1;
        this.categories.clear();
        this.categories.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        Category category = this.categories.get(i);
        // The click handlers read these tags. Each bind first nulls them and then, once the
        // listeners are attached, sets them to this row's category, replacing any category left on
        // a recycled row.
        categoryViewHolder.getTitleView().setTag(null);
        categoryViewHolder.getTitleView().setText(category.getDisplay());
        categoryViewHolder.getTitleView().setOnClickListener(view -> handleClick(this, view));
        categoryViewHolder.getRadioButton().setTag(null);
        categoryViewHolder.getRadioButton().setOnClickListener(view -> handleClearClick(this, categoryViewHolder, view));
        categoryViewHolder.getTitleView().setTag(category);
        categoryViewHolder.getRadioButton().setTag(category);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the row gets layout params from it. attachToRoot is false
        // because RecyclerView attaches the row itself.
        return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_state_selcetion_item, viewGroup, false));
    }

    public interface OnCategorySelectedListener {
        void onCategoryClick(Category category);
    }

    /**
     * Looks up the title, radio button and radio group once per inflated row, so rebinding does
     * not search the view tree again.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final AppCompatRadioButton radioButton;
        private final RadioGroup radioGroup;
        private final TextView titleView;

        public CategoryViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.titleView = view.findViewById(R.id.state_selection_item_tv);
            this.radioButton = view.findViewById(R.id.state_selection_item_rb);
            this.radioGroup = view.findViewById(R.id.state_selection_item_rg);
        }

        public final RadioGroup getRadioGroup() {
            return this.radioGroup;
        }

        public final AppCompatRadioButton getRadioButton() {
            return this.radioButton;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }
}
