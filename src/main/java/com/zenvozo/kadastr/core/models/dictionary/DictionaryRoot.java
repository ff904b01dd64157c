package com.zenvozo.kadastr.core.models.dictionary;

/**
 * Gson model of the dictionary document (R.raw.kadastrru_dictionary): {"kadastrru": {"version",
 * "dictionaries"}}.
 */
public class DictionaryRoot {

    private Kadastrru kadastrru;

    public Kadastrru getKadastrru() {
        return kadastrru;
    }

    public static class Kadastrru {

        private Dictionaries dictionaries;

        public Dictionaries getDictionaries() {
            return dictionaries;
        }
    }
}
