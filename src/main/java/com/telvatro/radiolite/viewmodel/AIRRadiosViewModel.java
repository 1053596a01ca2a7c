/*
 * Holds the stations of the chosen state in LiveData for the view to observe. getAIRStates is
 * worked out anew on every call from RadioManager's main categories, and onStateSelected replaces
 * the list with StationFilter's result for that category.
 */
package com.telvatro.radiolite.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.StationFilter;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * The AIR state picker's data: the states, the top-level regions of the radio catalogue, and the
 * stations of the state chosen.
 */
public class AIRRadiosViewModel extends ViewModel {

    private final MutableLiveData<List<Station>> radios = new MutableLiveData<>();

    public LiveData<List<Station>> getRadios() {
        return radios;
    }

    public List<Category> getAIRStates() {
        List<Category> states = new ArrayList<>();
        for (Category category : (List<Category>) RadioManager.getInstance().getMainCategories()) {
            // A category counts as a state only when its description is null; any category with a
            // description is skipped.
            if (category.getDescription() == null) {
                states.add(category);
            }
        }
        return states;
    }

    public void onStateSelected(Category category) {
        radios.setValue(StationFilter.filterByCategory(category));
    }
}
