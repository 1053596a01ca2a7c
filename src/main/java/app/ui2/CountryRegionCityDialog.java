/*
 * Two-level location picker dialog. It lists the root categories of the CategoryViewModel tree,
 * lets a tap drill into one root's children, and saves the chosen category through the view model
 * before dismissing. The field selectedCategory holds all navigation state: null means the root
 * list is showing, otherwise it holds the parent whose children are listed. resetToRoot and
 * showRegions rebuild the list and header, while onCategoryClick, the header button and the back
 * key move between the two levels. Each list starts with the same lazily built "All" entry, whose
 * effect depends on the level where it is tapped.
 */
package app.ui2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryAdapter;
import app.helpers.AnalyticsEvents;
import splash.CategoryViewModel;

import com.telvatro.radiolite.models.Category;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CountryRegionCityDialog extends DialogFragment implements CategoryAdapter.OnCategorySelectedListener {
    /**
     * Built once, on the first getValue call. Because it calls getString, that first access must
     * happen while the fragment is attached, which resetToRoot in onActivityCreated ensures.
     */
    private final Lazy allCategoryLazy = LazyKt.lazy(new AllCategory());


    // Builds the "All" entry shown at the top of every list
    private class AllCategory implements Function0<Category> {
        @Override
        public final Category invoke() {
            Category category = new Category();
            category.setDisplay(CountryRegionCityDialog.this.getString(R.string.all));
            return category;
        }
    }
    private CategoryViewModel viewModel;
    /**
     * Keys are the root categories. When drilling in, each value is cast to the List of that
     * root's children.
     */
    private Map regionMap;
    private ImageButton imageButton;
    private TextView textView;
    private CategoryAdapter adapter;
    /**
     * Null while the root list is shown; otherwise the parent whose children are listed.
     */
    private Category selectedCategory;

    private Category getAllCategory() {
        return (Category) allCategoryLazy.getValue();
    }

    /**
     * Records parent as the current level, so callers pass null to mark the root. Prepends the
     * shared All entry, e.g. regions [B, C] become [All, B, C].
     */
    private void showRegions(List regions, Category parent) {
        selectedCategory = parent;
        List items = new ArrayList();
        items.add(0, getAllCategory());
        items.addAll(regions);
        adapter.setCategories(items);
    }

    /**
     * At the root the button closes the dialog; inside a child list it acts as back.
     */
    private static final void onButtonClick(CountryRegionCityDialog fragment, View v) {
        if (fragment.selectedCategory == null) {
            fragment.dismiss();
        } else {
            fragment.resetToRoot();
        }
    }

    // Back key leaves a region list instead of closing the dialog
    private static final boolean onKeyBack(CountryRegionCityDialog fragment, DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. Returning false, at the root or for any other key,
        // leaves the dialog's default handling in place, so Back then closes it.
        if (keyCode != 4 || fragment.selectedCategory == null) {
            return false;
        }
        fragment.resetToRoot();
        return true;
    }

    /**
     * Root entries appear in the iteration order of regionMap's keySet.
     */
    private void resetToRoot() {
        imageButton.setImageResource(R.drawable.ic_close_notification_white);

        textView.setText(getString(R.string.select_your_region_country));

        showRegions(new ArrayList(regionMap.keySet()), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header views and the adapter must be assigned before resetToRoot below, because it
        // writes to all three.
        this.textView = (TextView) getView().findViewById(R.id.country_region_city_tv);

        imageButton = (ImageButton) getView().findViewById(R.id.country_region_city_button);
        final CountryRegionCityDialog self = this;
        imageButton.setOnClickListener((v -> {
            onButtonClick(self, v);
        }));

        FragmentActivity activity = getActivity();
        // Scoped to the activity, so this dialog reads and saves through the same
        // CategoryViewModel instance as other components of that activity.
        viewModel = new ViewModelProvider(activity).get(CategoryViewModel.class);
        regionMap = viewModel.getCategoryTree();

        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.country_region_city_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CategoryAdapter(this);
        recyclerView.setAdapter(adapter);

        resetToRoot();
        Dialog dialog = getDialog();
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            return onKeyBack(self, dialogInterface, keyCode, event);
        });
               }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is DialogFragment.STYLE_NO_TITLE; theme 0 leaves the default dialog theme.
        setStyle(1, 0);
      }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_country_region_city, container, false);
      }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Runs after super.onStart has shown the dialog. Here -1 and -2 mean MATCH_PARENT
                // width and WRAP_CONTENT height.
                window.setLayout(-1, -2);
            }
        }
    }

    @Override
    public void onCategoryClick(Category category) {
        // The All checks below rely on Category.equals against the single lazily built instance.
        if (selectedCategory == null) {
            // At the root, tapping a real category drills into it and the dialog stays open.
            if (!category.equals(getAllCategory())) {
                imageButton.setImageResource(R.drawable.ic_arrow_back_white);
                textView.setText(category.getDisplay());

                showRegions((List) regionMap.get(category), category);
                return;
            }
            AnalyticsEvents.logAirStateSelection(getContext(), category.getDisplay());
            // Tapping All at the root saves null, meaning no specific region.
            viewModel.saveState(getContext(), null);
        } else if (category.equals(getAllCategory())) {
            AnalyticsEvents.logAirStateSelection(getContext(), selectedCategory.getDisplay());
            // Tapping All inside a child list saves the parent itself, e.g. All under root A saves
            // A.
            viewModel.saveState(getContext(), selectedCategory);
        } else {
            AnalyticsEvents.logAirStateSelection(getContext(), category.getDisplay());
            viewModel.saveState(getContext(), category);
        }
        // Only drilling in returns early, so every saved choice reaches this dismiss.
        dismiss();
    }
}
