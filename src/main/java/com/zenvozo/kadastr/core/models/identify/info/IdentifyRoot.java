package com.zenvozo.kadastr.core.models.identify.info;

/**
 * Gson model of the identify document (R.raw.kadastrru_identify): {"kadastrru": {...}}.
 */
public class IdentifyRoot {

    private Kadastrru kadastrru;

    public Kadastrru getKadastrru() {
        return kadastrru;
    }
}
