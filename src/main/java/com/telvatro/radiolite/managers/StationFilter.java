package com.telvatro.radiolite.managers;

import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Filters the "country" stations held by RadioManager.
 */
public abstract class StationFilter {

    /**
     * Throws NullPointerException when RadioManager has no "country" stations.
     */
    public static final List filterByCategory(Category category) {
        List stations = (List) RadioManager.getInstance().getStationsByLanguage().get("country");
        List filteredList = new ArrayList();
        String description = category.getDescription();

        Objects.requireNonNull(stations);

        // Without a description, the category name is matched against station type.
        if(description == null) {
            for (Object obj : stations) {
                Station it = (Station) obj;
                if (Objects.equals(it.getType(), category.getName())) {
                    filteredList.add(it);
                }
            }
        } else {
            for (Object obj : stations) {
                Station it = (Station) obj;
                String name = category.getName();
                List<String> tag = it.getTag();
                // Only the first tag is compared; an empty tag list counts as no tag.
                String value = tag != null && !tag.isEmpty() ? tag.get(0) : null;
                if (Objects.equals(name, value)) {
                    filteredList.add(it);
                }
            }

            // too few tag matches: also take stations whose type is the description
            if (filteredList.size() < 3) {
                // Example: 2 tag matches means the other type matches are appended after them; 3
                // or more means none are added.
                for (Object obj : stations) {
                    Station it = (Station) obj;
                    if (Objects.equals(it.getType(), category.getDescription()) && !filteredList.contains(it)) {
                        filteredList.add(it);
                    }
                }
            }
        }

        return filteredList;
    }
}
