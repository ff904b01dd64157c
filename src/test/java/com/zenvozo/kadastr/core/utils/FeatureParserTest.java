package com.zenvozo.kadastr.core.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvozo.kadastr.core.Application;
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo;
import com.zenvozo.kadastr.core.models.identify.compounds.Attrs;
import com.zenvozo.kadastr.core.models.identify.compounds.AttrsDeserializer;
import com.zenvozo.kadastr.core.models.identify.compounds.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The panel's rows from the bundled identify info templates: conditions, dictionaries, missing values. */
@RunWith(RobolectricTestRunner.class)
public class FeatureParserTest {

    private static List<String> rows(String attrs) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Attrs.class, new AttrsDeserializer()).create();
        List<String> rows = new ArrayList<>();
        for (FeatureFullInfo.Row row : FeatureParser.getAttributesStrings(gson.fromJson("{\"type\":1,\"attrs\":" + attrs + "}", Feature.class))) {
            rows.add(row.getTitle() + "=" + row.getDetail());
        }
        return rows;
    }

    @Test
    public void conditionsDictionariesAndMissingValuesDecideTheRows() throws Exception {
        ((Application) RuntimeEnvironment.getApplication()).copyAllResources();

        assertEquals("[Кадастровый номер=1, Категория земель=Земли населенных пунктов, Кадастровая стоимость=25 100 000.5 руб.]",
                rows("{\"cn\":\"1\",\"category_type\":\"003002000000\",\"cad_cost\":25100000.5}").toString());
        // "is_number" drops a cost that is not a number, or absent; a field with no value drops its row
        assertEquals("[Кадастровый номер=1]", rows("{\"cn\":\"1\",\"cad_cost\":\"не определена\"}").toString());
        assertEquals("[Кадастровый номер=1]", rows("{\"cn\":\"1\"}").toString());
    }
}
