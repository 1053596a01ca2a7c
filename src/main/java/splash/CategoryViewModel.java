/*
 * Filters the station list stored under the "country" key by a selected category and publishes a
 * pair of display title and matching stations through LiveData. A category without a description
 * is top level, and one whose description names a top-level category is its sub-category.
 * getCategoryTree builds that two-level map, and filterStations matches stations by type or by
 * first tag accordingly. The selection is saved to preferences as JSON, with an empty string
 * meaning none, and restoreState reads it back; both end by republishing the filtered list.
 */
package splash;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.telvatro.radiolite.managers.PreferenceHelper;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Station;
import com.google.gson.Gson;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CategoryViewModel extends BaseViewModel {
    private final MutableLiveData liveData = new MutableLiveData();

    private final List getCountryList() {
        // checkNotNull throws when the map has no list under "country", so every filter call
        // depends on that entry.
        Object countryList = RadioManager.getInstance().getStationsByLanguage().get("country");
        Intrinsics.checkNotNull(countryList);
        return (List) countryList;
    }

    /**
     * Publishes all country stations when no category is given; otherwise the stations whose
     * type (top-level category) or first tag (sub-category) matches the category name.
     */
    private final void filterStations(Context context, Category category) {
        List stations = this.getCountryList();
        if (category == null) {
            this.liveData.postValue(new Pair(context.getString(R.string.all), stations));
        } else {
            String description = category.getDescription();
            Pair pair;
            if (description == null) {
                Collection filtered = new ArrayList<>();
                for (Object station : stations) {
                    if (Intrinsics.areEqual(((Station) station).getType(), category.getName())) {
                        filtered.add(station);
                    }
                }
                pair = new Pair(category.getDisplay(), filtered);
            } else {
                Collection filtered = new ArrayList<>();
                for (Object station : stations) {
                    List<String> tag = ((Station) station).getTag();
                    // Only the first tag is compared, and a station with no or an empty tag list
                    // is compared as null.
                    if (Intrinsics.areEqual(tag != null && !tag.isEmpty() ? tag.get(0) : null, category.getName())) {
                        filtered.add(station);
                    }
                }
                pair = new Pair(category.getDisplay(), filtered);
            }
            // postValue delivers later on the main thread, and a newer post made before delivery
            // replaces this one.
            this.liveData.postValue(pair);
        }
    }

    public final LiveData getLiveData() {
        return this.liveData;
    }

    public final Map getCategoryTree() {
        List mainCategories = RadioManager.getInstance().getMainCategories();
        // LinkedHashMap keeps top-level categories in the order RadioManager returned them, and
        // each city list keeps that same order.
        Map tree = new LinkedHashMap<>();
        ArrayList topLevel = new ArrayList<>();
        for (Category category : (List<Category>) mainCategories) {
            if (category.getDescription() == null) {
                topLevel.add(category);
            }
        }
        for (Category category : (ArrayList<Category>) topLevel) {
            List cities = new ArrayList<>();
            for (Category city : (List<Category>) mainCategories) {
                // A sub-category whose description matches no top-level name appears in no list.
                // If two top-level categories share a name, both receive the same sub-categories.
                if (Intrinsics.areEqual(city.getDescription(), category.getName())) {
                    cities.add(city);
                }
            }
            tree.put(category, cities);
        }
        return tree;
    }

    public final void restoreState(Context context) {
        String selected = PreferenceHelper.getStringPref(context, "STATE_SELECTED");
        // A null or blank preference, which saveState writes when nothing is selected, restores to
        // no category and thus to all stations.
        Category category = selected != null && !StringsKt.isBlank(selected)
                ? new Gson().fromJson(selected, Category.class)
                : null;
        this.filterStations(context, category);
    }

    public final void saveState(Context context, Category category) {
        PreferenceHelper.putStringPref(context, "STATE_SELECTED", category == null ? "" : new Gson().toJson(category));
        this.filterStations(context, category);
    }
}
