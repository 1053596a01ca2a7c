/*
 * Decides whether a search query matches a name, allowing dots in the name to be ignored and, for
 * single-word queries, matching within any word of the name.
 */
package app.helpers;

import java.util.Locale;

public abstract class SearchMatcher {
    /**
     * source is lowercased with Locale.US and trimmed, but query is used as given, so any
     * uppercase letter or leading space in the query prevents a match. A null source or query
     * throws a NullPointerException.
     */
    public static boolean matchesQuery(String source, String query) {
        String target = source.toLowerCase(Locale.US).trim();
        boolean containsSpace = target.contains(" ");
        boolean queryHasSpace = query.contains(" ");
        boolean containsDot = target.contains(".");
        if (queryHasSpace || containsSpace) {
            // Name has spaces but the query does not: each word is tried with and without dots.
            // For example, "radio f.m" and "fm" match through the word "f.m" becoming "fm".
            if (containsSpace && !queryHasSpace) {
                for (String segment : target.split(" ")) {
                    if (segment.contains(query) || segment.replace(".", "").contains(query)) {
                        return true;
                    }
                }
                return false;
            }
            // The query has spaces: dots are dropped from the name and then from the query. For
            // example, "radio f.m" matches "radio fm" through the dotless name.
            String compact = target.replace(".", "");
            return target.contains(query) || compact.contains(query) || compact.contains(query.replace(".", ""));
        }
        // No spaces on either side: a plain substring test, plus a dotless retry only when the
        // name has dots. For example, "r.a.d.i.o" matches "radio".
        return target.contains(query) || (containsDot && target.replace(".", "").contains(query));
    }
}
