package com.zenvozo.kadastr.core.models.main;

/**
 * Gson model of the main document (R.raw.kadastrru_main): {"kadastrru": {...}}.
 */
public class MainRoot {

    private Kadastrru kadastrru;

    public Kadastrru getKadastrru() {
        return kadastrru;
    }
}
