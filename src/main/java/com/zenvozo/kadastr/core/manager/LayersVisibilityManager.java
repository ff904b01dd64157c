/*
 * Keeps per-layer visibility flags in a private SharedPreferences file keyed by layer id, with
 * every write committed synchronously. get supplies the defaults: favorites shows unless turned
 * off, a service listed as visible by default is shown and recorded on first read, and anything
 * else is hidden.
 */
package com.zenvozo.kadastr.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.kadastr.core.models.main.MapService;

public class LayersVisibilityManager
{
    /**
     * Loaded when the class initializes; put, switchValue and get reload it if it is ever null.
     */
    private static SharedPreferences layersVisibilityPreferences = ADE.getContext().getSharedPreferences("layers_visibility", Context.MODE_PRIVATE);

    private LayersVisibilityManager()
    {
    }

    public static void put(String key, boolean value)
    {
        if (layersVisibilityPreferences == null)
            layersVisibilityPreferences = ADE.getContext().getSharedPreferences("layers_visibility", Context.MODE_PRIVATE);

        layersVisibilityPreferences.edit().putBoolean(key, value).commit();
    }

    public static void switchValue(String key)
    {
        if (layersVisibilityPreferences == null)
            layersVisibilityPreferences = ADE.getContext().getSharedPreferences("layers_visibility", Context.MODE_PRIVATE);


        // Reads through get, so a layer shown by its default is hidden by the first switch.
        boolean value = get(key);

        put(key, !value);
    }

    public static boolean get(String key)
    {
        if (layersVisibilityPreferences == null)
            layersVisibilityPreferences = ADE.getContext().getSharedPreferences("layers_visibility", Context.MODE_PRIVATE);


        // The favorites default of true is never written, so it applies until a value is stored.
        if ("favorites".equals(key))
            return layersVisibilityPreferences.getBoolean(key, true);
        else
        {
            try
                {
                    // Once a key is stored, the default list is no longer consulted, so a user's
                    // choice persists. Any exception while reading the defaults falls through to
                    // false.
                    if (!layersVisibilityPreferences.contains(key))
                    {
                        for (MapService service : SettingsManager.getWorkingMain().getKadastrru().getDefaultVisibleMapServices())
                        {
                            if (key.equals(service.getId()))
                            {
                                layersVisibilityPreferences.edit().putBoolean(key,true).commit();
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {}
        }

        return layersVisibilityPreferences.getBoolean(key, false);
    }

    /* Этот метод очищает список всех слоев,
        которые были запомнены, как включенные/выключенные
     */
    public static void clean()
    {
        layersVisibilityPreferences.edit().clear().commit();
    }
}
