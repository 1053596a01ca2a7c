package com.telvatro.radiolite.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.PreferenceHelper;
import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.PodcastHead;

import java.util.ArrayList;
import java.util.List;

/**
 * The AIR podcast screen's data: the podcasts under the catalogue's "air" node and the language
 * chosen for them, a podcast category that LanguageSelectionDialog stores under
 * "LANGUAGE_SELECTED".
 */
public class AIRPodcastViewModel extends ViewModel {

    private final MutableLiveData<List<PodcastHead>> podcastList = new MutableLiveData<>();
    private Category category;

    public LiveData<List<PodcastHead>> getPodcastList() {
        return podcastList;
    }

    public Category getCategory() {
        return category;
    }

    public String getSelectedLanguage() {
        return category.getDisplay();
    }

    /**
     * Null when no language is stored.
     */
    public Category getLanguageAlreadySelected(Context context) {
        return new Gson().fromJson(PreferenceHelper.getStringPref(context, "LANGUAGE_SELECTED"), Category.class);
    }

    public void onLanguageSelected(Category category) {
        this.category = category;
        List<PodcastHead> podcasts = PodcastManager.getInstance().getAirPodcasts();
        podcastList.setValue(podcasts == null ? new ArrayList<>() : podcasts);
    }
}
