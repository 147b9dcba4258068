package com.drabetia.english;

import java.util.Map;

/**
 * Titles of one entry of the phrase data, one per language code, looked up with the same codes as
 * CategoryBean.getTitle. A language with no title gives "".
 */
class TitleBean {
    private final Map<String, String> titles;

    TitleBean(Map<String, String> titles) {
        this.titles = titles;
    }

    public String getTitle(String language) {
        return get(key(language));
    }

    /** The reading (phonetics) of the title in that language, stored as "<code>_r". */
    public String getReading(String language) {
        return get(key(language) + "_r");
    }

    /**
     * A missing key gives "", never null.
     */
    private String get(String key) {
        String title = titles.get(key);
        return title == null ? "" : title;
    }

    /**
     * Maps a setting's code to the data's key: en_GB becomes en_UK and es_LA becomes es_419.
     * German and Japanese use "<code>_f" when voice_type is "f". language must not be null.
     * Readings use the mapped key, e.g. en_UK_r.
     */
    private static String key(String language) {
        if (language.equals("en_US")) return "en";
        if (language.equals("en_GB")) return "en_UK";
        if (language.equals("es_ES")) return "es";
        if (language.equals("es_LA")) return "es_419";
        if (language.equals("nb")) return "no";
        if ((language.equals("de") || language.equals("ja")) && SharedClass.voice_type.equals("f")) return language + "_f";
        return language;
    }
}
