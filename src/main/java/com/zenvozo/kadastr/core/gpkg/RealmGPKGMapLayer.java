/*
 * A GeoPackage map layer that mirrors the favorites stored in Realm as polygon features keyed by
 * cadastre number. The constructor swaps the stored layer's first renderer for a dotted blue
 * outline with a transparent fill and saves it back. update(Realm) reads all favorites and opens
 * the data set. It adds a feature for each non-deleted favorite not yet present, then deletes
 * features whose number is not among them. createTempWorkspace separately builds an empty WGS84
 * polygon class in a temp file, and HasFavorites and CreateSymbol also serve the legend.
 */
package com.zenvozo.kadastr.core.gpkg;

import android.graphics.Color;
import android.util.Log;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.carto.LayerSerializer;
import com.zenvozo.carrymap.sdk.carto.ShapeRenderer;
import com.zenvozo.carrymap.sdk.carto.SimpleSymbolAssigner;
import com.zenvozo.carrymap.sdk.display.LineSymbolEx;
import com.zenvozo.carrymap.sdk.display.SimpleFillSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geodatabase.Cursor;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace;
import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter;
import com.zenvozo.carrymap.sdk.geodatabase.where.WhereClause;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.favorite.FavoritesUserData;
import com.zenvozo.kadastr.core.utils.MapServiceParser;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class RealmGPKGMapLayer extends GPKGMapLayer
{
    public static final String gpkgLayerName = "trackTemp";
    public static final String gpkgName = "temp.gpkg";

    private static final long serialVersionUID = 2760302639279452326L;

    /**
     * Computed once when the class loads; it stays null when the external "temp" directory is
     * unavailable, and createTempWorkspace then does nothing.
     */
    public static final String path = getPath();
    /**
     * String field added to the feature class on first sync if missing; it is the only link
     * between a stored feature and its favorite.
     */
    public static final Field CadastreNumberField = new Field("cadastreNumber", Field.Type.STRING);

    public RealmGPKGMapLayer(String file)
    {
        super(file);

        setPriority(310);

        // Any failure while restyling is caught and ignored, so the layer is still constructed
        // with whatever renderer was stored.
        try
        {
            GPKGWorkspace workspace = new GPKGWorkspace(getFile());
            FeatureClass featureClass = workspace.openDataSet(getDataSetName());
            FeatureLayer layer = LayerSerializer.obtain(featureClass);
            // The cast expects renderer 0 to be a ShapeRenderer; any other type throws and lands
            // in the catch, leaving the style unchanged.
            layer.removeRenderer((ShapeRenderer)layer.getRenderer(0));
            layer.addRenderer(CreateRenderer());
            LayerSerializer.save(layer);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Resolves the absolute path of the app's external "temp" files directory, returning null when
     * the directory is missing or any exception occurs.
     */
    public static String getPath()
    {
        try
        {
            File directory = ADE.getContext().getExternalFilesDir("temp");
            if (directory == null)
                return null;
            return directory.getAbsolutePath();
        }
        catch (Exception e) { return null; }
    }

    /**
     * A favorite counts as present when it has no user data, has user data with a null isDeleted,
     * or has isDeleted false. The three queries run in that order and stop at the first match.
     */
    public static boolean HasFavorites()
    {
        Realm realm = Realm.getDefaultInstance();
        FavoriteItem favorite = realm.where(FavoriteItem.class).isNull("favoritesUserData").findFirst();
        if (favorite == null)
        {
            favorite = realm.where(FavoriteItem.class).isNull("favoritesUserData.isDeleted").findFirst();
            if (favorite == null)
                favorite = realm.where(FavoriteItem.class).equalTo("favoritesUserData.isDeleted",false).findFirst();
        }

        return favorite != null;
    }

    static ShapeRenderer CreateRenderer()
    {
        SimpleSymbolAssigner symbolAssigner = new SimpleSymbolAssigner();
        symbolAssigner.setSymbol(CreateSymbol());

        ShapeRenderer renderer = new ShapeRenderer();
        renderer.setSymbolAssigner(symbolAssigner);
        return renderer;
    }

    /**
     * Fill colour 0 is fully transparent ARGB, so only the dotted blue outline of width 0.5 is
     * drawn; the legend reuses this symbol for its thumbnail.
     */
    public static Symbol CreateSymbol()
    {
        SimpleLineSymbol lineSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.DOT, Color.BLUE, 0.5, LineSymbolEx.JoinType.ROUND);
        SimpleFillSymbol symbol = new SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, 0);
        symbol.setOutlineSymbol(lineSymbol);
        symbol.setBackgroundColor(0);
        return symbol;
    }

    /**
     * Returns false for a disposed layer. For a layer that is not loaded the sync still runs, but
     * false is returned, so callers see true only for a loaded layer whose data changed.
     */
    public boolean update(Realm realm)
    {
        if (isDispose())
            return false;

        RealmResults<FavoriteItem> favorites = realm.where(FavoriteItem.class).findAll();

        boolean changed = update(favorites);
        if (isLoad() == false)
            return false;

        return changed;
    }

    /**
     * The workspace is disposed in finally; a missing data set or any exception, including one
     * from updateImpl, yields false.
     */
    private boolean update(List<FavoriteItem> favorites)
    {
        try
        {
            GPKGWorkspace workspace = new GPKGWorkspace(getFile());
            try
            {
                FeatureClass featureClass = workspace.openDataSet(getDataSetName());

                if (featureClass == null)
                    return false;

                return updateImpl(favorites, featureClass);
            }
            finally { workspace.dispose(); }
        }
        catch (Exception e) { return false; }
    }

    /**
     * Each pass builds a "cadastreNumber NOT IN ('a','b')" clause from the favorites still in use
     * and inserts any of them not yet stored. It then deletes every feature outside that list and
     * returns true if anything was inserted or deleted.
     */
    private boolean updateImpl(List<FavoriteItem> favorites, FeatureClass featureClass)
    {
        if (featureClass.getField(CadastreNumberField.getName()) == null)
            featureClass.addField(CadastreNumberField);

        boolean changed = false;
        StringBuilder queryFilter = new StringBuilder();
        queryFilter.append(CadastreNumberField.getName());
        queryFilter.append(" NOT IN (");
        boolean anyListed = false;
        for (int i = 0; i < favorites.size(); i++)
        {
            FavoriteItem favorite = favorites.get(i);
            FavoritesUserData userData = favorite.getFavoritesUserData();

            // A favorite with no user data is treated as not deleted and kept.
            if (userData != null ? userData.getDeleted() == false : true)
            {
                // A comma goes before every entry after the first, e.g. two favorites give
                // 'a','b'.
                if (anyListed == true)
                    queryFilter.append(",");
                anyListed = true;

                String cadastreNumber = favorite.getCadastreNumber();
                // Single quotes are doubled so the number stays a SQL string literal
                String quotedNumber = cadastreNumber != null ? cadastreNumber.replace("'", "''") : null;
                queryFilter.append("'");
                // A null number is appended as the text null, giving 'null' in the clause.
                queryFilter.append(quotedNumber);
                queryFilter.append("'");

                QueryFilter filter = new QueryFilter();
                filter.addFields(new Field[]{Field.OID, CadastreNumberField});

                String where = "%s = '%s'";
                where = String.format(where, CadastreNumberField.getName(), quotedNumber);
                filter.setWhereClause(new WhereClause(where));

                // One search per favorite checks whether a feature with that number already
                // exists.
                Cursor cursor = featureClass.search(filter);
                boolean exists = cursor.isEmpty() == false;
                cursor.dispose();

                if (exists == false)
                {
                    // The stored WKB is read in the map service's spatial reference and projected
                    // to WGS84 before insertion.
                    byte[] geom = favorite.getGeometry();
                    SpatialReference r = new SpatialReference(MapServiceParser.getSpatialReference());
                    Geometry geometry = Geometry.fromWkb(new Geometry.WKB(geom, r));
                    geometry.project(SpatialReference.wgs84());
                    // A geometry with no points is not inserted, yet changed is still set below,
                    // so such a favorite is re-checked and reported as a change on every update.
                    if (geometry.getPointCount() != 0)
                    {
                        HashMap<Field, Object> map = new HashMap<>();
                        map.put(CadastreNumberField, cadastreNumber);
                        map.put(Field.SHAPE, geometry);
                        featureClass.insert(map);
                    }

                    changed = true;
                }
            }
        }

        // With no listed favorites the list stays empty, giving cadastreNumber NOT IN ().
        queryFilter.append(")");

        QueryFilter filter = new QueryFilter();
        filter.addFields(new Field[]{Field.OID, CadastreNumberField});
        filter.setWhereClause(new WhereClause(queryFilter.toString()));
        // This search runs before the delete only to learn whether stale features exist. For
        // example, no inserts but one feature for a removed favorite makes the result true.
        Cursor cursor = featureClass.search(filter);

        if (changed == false)
            changed = cursor.isEmpty() == false;

        cursor.dispose();

        // Deletes with the same filter, so exactly the features counted above are removed.
        featureClass.delete(filter);
        return changed;
    }

    /**
     * Deletes any existing temp file first, so each call starts from an empty GeoPackage. It holds
     * one WGS84 polygon class with OID, SHAPE and NAME fields over the world extent; failures are
     * only logged.
     */
    public static void createTempWorkspace()
    {
        if (path == null)
            return;

        try
        {
            File tempFile = new File(path, gpkgName);
            tempFile.delete();

            GPKGWorkspace workspace = GPKGWorkspace.createOrNull(tempFile);

            Field[] fields = new Field[] {Field.OID, Field.SHAPE, Field.NAME};
            SpatialReference reference = SpatialReference.wgs84();

            if (workspace == null)
                return;
            workspace.createFeatureClass(gpkgLayerName, fields, Geometry.Type.POLYGON, reference, Envelope.world(), false);
            workspace.dispose();
        }
        catch (Exception e)
        {
            Log.e("Exception", e.getMessage());
        }
    }
}
