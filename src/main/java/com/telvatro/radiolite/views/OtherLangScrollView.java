/*
 * Adapts a Language and its stations to HorizontalScrollView, which works with a Category and
 * Selectable items. The language becomes a Category with the same name and display text. The base
 * listener is wrapped so that a tap and the see-all action reach this view's Listener as a Station
 * and the Language.
 */
package com.telvatro.radiolite.views;

import android.content.Context;

import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of one other language's stations: a HorizontalScrollView titled with the language. A
 * language with no stations (a null list) gets a hidden row.
 */
public class OtherLangScrollView extends HorizontalScrollView {

    public OtherLangScrollView(Context context, Language language, List<Station> stationList, Listener listener) {
        super(context, asCategory(language), stationList == null ? new ArrayList<Station>() : stationList,
                new HorizontalScrollView.Listener() {
                    @Override
                    public void onHorizontalViewItemSelected(Selectable selectable) {
                        // Items are cast back to Station, since this row is only ever given
                        // stations.
                        listener.onOtherLanguageItemSelected((Station) selectable);
                    }

                    @Override
                    public void onHorizontalViewSeeAll(Category category) {
                        // The Category that the base view passes is ignored; the original Language
                        // goes to the listener instead.
                        listener.onOtherLanguageSeeAll(language);
                    }
                });
    }

    private static Category asCategory(Language language) {
        Category category = new Category();
        category.setName(language.getName());
        category.setDisplay(language.getDisplay());
        return category;
    }

    public interface Listener {
        void onOtherLanguageItemSelected(Station station);

        void onOtherLanguageSeeAll(Language language);
    }
}
