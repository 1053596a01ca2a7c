/*
 * Names the database node keys and the field and category values used to address radio, podcast,
 * news, ad and configuration data. It holds only string constants with no behaviour, so changing a
 * value changes which node or value every user of that constant reads.
 */
package com.telvatro.radiolite.util;

public class FirebaseUtil {

    /*
     * Database Node Reference
     */

    public static final String DB_NODE_RADIOS              = "radios";

    public static final String DB_NODE_OTHER_LANGUAGES     = "otherLanguages";

    public static final String DB_NODE_PODCASTS            = "podcasts";

    public static final String DB_NODE_PODCASTS_NEWLY_ADDED = "recentAddedPodcasts";

    /**
     * Unlike most node names here, this one and the news node end with a slash, so a child key can
     * be appended directly to build a path.
     */
    public static final String DB_NODE_PODCAST_CONTENT     = "podcastContent/";

    public static final String COUNTRY                     = "country";

    public static final String PODCAST_AIR                 = "air";

    public static final String DB_NODE_NEWS_CONTENT        = "news/";

    public static final String DB_NODE_AD_MOB              = "adMob";

    public static final String DB_NODE_CONFIGURATION       = "configuration";

    public static final String DB_NODE_DISP_CATEGORIES     = "displayCategories";
 
    public static final String NAME_NEWS_VIDEO             = "liveTvs";

    public static final String AIR_RADIOS                  = "airRadios";

    /**
     * This value and the world service value are uppercase words, unlike the camelCase node names
     * around them.
     */
    public static final String AIR_NATIONAL                = "NATIONAL";

    public static final String AIR_OTHERS                  = "airOther";

    public static final String AIR_WORLD_SERVICE           = "WORLD SERVICES";

}
