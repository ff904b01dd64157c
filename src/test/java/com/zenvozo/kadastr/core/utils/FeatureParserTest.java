package com.zenvozo.kadastr.core.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvozo.kadastr.core.Application;
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo;
import com.zenvozo.kadastr.core.models.identify.compounds.Attrs;
import com.zenvozo.kadastr.core.models.identify.compounds.AttrsDeserializer;
import com.zenvozo.kadastr.core.models.identify.compounds.Feature;
import com.zenvozo.kadastr.core.models.identify.compounds.FeatureDeserializer;
import com.zenvozo.kadastr.core.models.identify.compounds.Stat;
import com.zenvozo.kadastr.core.models.identify.compounds.StatDeserializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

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

    @Test
    public void featuresWithoutIdOrKnownTypeAndWithStatsOfTheirOwn() throws Exception {
        ((Application) RuntimeEnvironment.getApplication()).copyAllResources();
        Gson gson = new GsonBuilder().registerTypeAdapter(Attrs.class, new AttrsDeserializer()).registerTypeAdapter(Stat.class, new StatDeserializer()).create();
        // a zone known by its acnum has no id; a type the identify info lacks gives no report rows
        Feature zone = gson.fromJson("{\"type\":99,\"attrs\":{\"acnum\":\"77.01.2.15\"}}", Feature.class);
        assertEquals("", zone.getId());
        assertEquals(0, FeatureParser.getAttributesTextInformationStrings(zone, null, 0).size());
        // each feature of one answer has its own stat
        Feature[] two = gson.fromJson("[{\"stat\":{\"a\":1}},{\"stat\":{\"b\":2}}]", Feature[].class);
        assertEquals(Set.of("b"), two[1].getStat().getStorage().keySet());
        // the feature deserializer hands the attributes on
        Gson features = new GsonBuilder().registerTypeAdapter(Feature.class, new FeatureDeserializer()).create();
        assertEquals("77:1:1", features.fromJson("{\"attrs\":{\"id\":\"77:1:1\"}}", Feature.class).getId());
    }
}
