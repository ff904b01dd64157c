/*
 * Turns cadastre features and JSON strings into favorite records stored in Realm, and keeps those
 * records up to date from newer feature data and from cloud copies. Each favorite is a
 * FavoriteItem with its own FavoriteExtent, FavoritePoint and FavoritesUserData objects. Deleting
 * a favorite only sets a flag in its user data; the record stays. Some methods call createObject
 * on the default Realm directly, so their callers must already have a write transaction open,
 * while others run their own executeTransaction. The feature, delete and caption paths finish by
 * asking the Activity to sync with the cloud.
 */
package com.zenvozo.kadastr.core.utils;

import android.os.Bundle;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo;
import com.zenvozo.kadastr.core.main.service.FavoriteService;
import com.zenvozo.kadastr.core.models.favorite.FavoriteExtent;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.favorite.FavoritePoint;
import com.zenvozo.kadastr.core.models.favorite.FavoritesUserData;
import com.zenvozo.kadastr.core.models.identify.compounds.Center;
import com.zenvozo.kadastr.core.models.identify.compounds.Extent;
import com.zenvozo.kadastr.ui.Activity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import io.realm.Realm;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

/**
 * Holds only static helpers; the private constructor below stops anyone creating an instance.
 */
public class FavoritesParser
{

    private FavoritesParser()
    {
    }

    /**
     * Reuses the favorite stored under this cadastre number, or creates a new one filled from the
     * feature. Either way it marks the user data not deleted, stamps it with the current time,
     * refreshes the geometry when it is loaded, logs an analytics event and asks for a cloud sync.
     * It calls createObject directly, so the caller must hold a write transaction on the default
     * Realm.
     */
    public static FavoriteItem createFavoriteFromFeature(CadastreFeature cadastreFeature, Activity activity)
    {
        Realm rlm = Realm.getDefaultInstance();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ADE.getContext());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        String cadastreNumber = cadastreFeature.getCadastreNumber();
        // Because the lookup is by cadastre number, adding the same feature twice reuses one
        // record, and a soft-deleted favorite comes back through the reset below instead of being
        // duplicated.
        FavoriteItem favoriteItem = rlm.where(FavoriteItem.class).equalTo("cadastreNumber", cadastreNumber).findFirst();
        FavoritesUserData favoritesUserData = null;
        // An existing item keeps its stored address, extent, center and full info; on this path
        // only its user data and geometry are refreshed.
        if (favoriteItem != null)
        {
            favoritesUserData = favoriteItem.getFavoritesUserData();
        } else
        {
            favoriteItem = rlm.createObject(FavoriteItem.class);
            if (cadastreFeature.getPkkID() != null)
                favoriteItem.setCadastreID(cadastreFeature.getPkkID());
            favoriteItem.setAddress(cadastreFeature.getAddress());
            favoriteItem.setCadastreTypeKey(cadastreFeature.getCadastreTypeKey());
            Extent extent = cadastreFeature.getExtent();
            if (extent != null)
                favoriteItem.setExtent(FavoritesParser.createFavoriteExtent(extent));

            Center center = cadastreFeature.getCenter();
            if (center != null)
                favoriteItem.setCenter(FavoritesParser.createFavoritePoint(center));

            favoriteItem.setCadastreNumber(cadastreFeature.getCadastreNumber());
            // The update time is looked up from the type key, so the type key must already be set
            // when this line runs.
            favoriteItem.setUpdateTime(FeatureParser.getFavoritesUpdateTimeByTypeName(favoriteItem.getCadastreTypeKey()));
            // Full info may not be loaded yet, or its loader may throw; in both cases the favorite
            // is saved without it.
            try
            {
                FeatureFullInfo featureFullInfo = cadastreFeature.getFullInfoSource().getServerLoader().getLoaded();
                if (featureFullInfo != null)
                {
                    favoriteItem.setFullInfoSourceData(featureFullInfo);
                }
            } catch (Exception e)
            {
            }

        }
        // Also covers an existing item whose user data link is null; without this, the setter
        // calls below would get a null.
        if (favoritesUserData == null)
        {
            favoritesUserData = rlm.createObject(FavoritesUserData.class);
            favoritesUserData.setCaption(null);
            favoriteItem.setFavoritesUserData(favoritesUserData);
        }
        favoritesUserData.setDeleted(false);
        favoritesUserData.setUpdateTime(new Date());

        // Geometry is stored as WKB bytes and replaces any earlier geometry each time this method
        // runs.
        Geometry geometry = cadastreFeature.getGeometrySource().getServerLoader().getLoaded();
        if (geometry != null)
        {
            favoriteItem.setGeometry(geometry.toWkb().data);
        }
        rlm.close();
        Bundle params = new Bundle();
        params.putString("cadastre_number", cadastreFeature.getCadastreNumber());
        params.putString("type", cadastreFeature.getCadastreTypeKey());
        firebaseAnalytics.logEvent("favorites_add_item", params);
        // The sync happens only when activity is non-null, as synchronizeWithCloud checks.
        synchronizeWithCloud(activity);
        return favoriteItem;
    }

    /**
     * Copies the four bounds into a new managed FavoriteExtent and sets no wkid, unlike the JSON
     * import. A null input gives null and creates nothing. It needs an open write transaction on
     * the default Realm.
     */
    public static FavoriteExtent createFavoriteExtent(Extent extent)
    {
        Realm rlm = Realm.getDefaultInstance();
        FavoriteExtent favoriteExtent = null;
        if (extent != null)
        {
            favoriteExtent = rlm.createObject(FavoriteExtent.class);
            favoriteExtent.setXmin(extent.getXmin());
            favoriteExtent.setYmin(extent.getYmin());
            favoriteExtent.setXmax(extent.getXmax());
            favoriteExtent.setYmax(extent.getYmax());
        }
        rlm.close();
        return favoriteExtent;
    }

    /**
     * Copies x and y into a new managed FavoritePoint. A null center gives null and creates
     * nothing. It needs an open write transaction.
     */
    public static FavoritePoint createFavoritePoint(Center center)
    {
        Realm rlm = Realm.getDefaultInstance();
        FavoritePoint favoritePoint = null;
        if (center != null)
        {
            favoritePoint = rlm.createObject(FavoritePoint.class);
            favoritePoint.setX(center.getX());
            favoritePoint.setY(center.getY());
        }
        rlm.close();
        return favoritePoint;
    }

    /**
     * With a null activity this does nothing, so favorites can be saved without a cloud sync.
     */
    static public void synchronizeWithCloud(Activity activity)
    {
        if (activity != null)
            activity.synchronizeWithCloud();
    }

    /**
     * Returns a feature only when the number is non-null, a favorite with that number exists and
     * it is not soft-deleted; in every other case it returns null.
     */
    static public CadastreFeature createFeatureFromFavoriteCadastreNumber(String cadastreNumber)
    {
        if (cadastreNumber == null)
        {
            return null;
        }
        Realm rlm = Realm.getDefaultInstance();
        FavoriteItem item = FavoriteService.Companion.GetFavoriteItemByCadastreNumber(rlm, cadastreNumber);
        CadastreFeature feature = null;
        if (item != null && !isFavoriteDeleted(item))
        {
            feature = new CadastreFeature(item);
        }
        return feature;

    }

    /**
     * A favorite with no user data counts as deleted, so such records stay hidden from
     * createFeatureFromFavoriteCadastreNumber.
     */
    static public boolean isFavoriteDeleted(FavoriteItem favoriteItem)
    {
        boolean isDeleted = true;
        FavoritesUserData favoritesUserData = favoriteItem.getFavoritesUserData();
        if (favoritesUserData != null)
            isDeleted = favoritesUserData.getDeleted();

        return isDeleted;
    }

    /**
     * Builds a new favorite from the keys of a flat JSON object, and returns at once when "ID" is
     * missing. It does not look for an existing item with the same "cn", so importing the same
     * JSON twice adds two records. It needs an open write transaction.
     */
    static public void createFavoriteFromString(String jsonStr)
    {
        HashMap<String, Object> myMap = new HashMap<String, Object>();

        Gson gson = new Gson();
        // With a raw HashMap, Gson reads JSON numbers as Double, which is why the values below are
        // cast to Double. For example "TYPE": 5 arrives as 5.0, becomes int 5 and then "oks". A
        // non-string "ID", "NAME" or "cn" throws ClassCastException, because those casts sit
        // outside the try.
        myMap = gson.fromJson(jsonStr, myMap.getClass());
        if (myMap.get("ID") == null)
            return;
        Realm rlm = Realm.getDefaultInstance();
        FavoriteItem favoriteItem = rlm.createObject(FavoriteItem.class);

        if (myMap.get("ID") != null)
            favoriteItem.setCadastreID((String) myMap.get("ID"));

        if (myMap.get("NAME") != null)
        {
            favoriteItem.setCaption((String) myMap.get("NAME"));

        } else if (myMap.get("TITLE") != null)
        {
            favoriteItem.setCaption((String) myMap.get("TITLE"));

        }

        if (myMap.get("cn") != null)
            favoriteItem.setCadastreNumber((String) myMap.get("cn"));


        // User data is created only when "TYPE" is present. An item imported without it has none,
        // so isFavoriteDeleted reports it as deleted.
        if (myMap.get("TYPE") != null)
        {
            int typeCode = (int) ((Double) myMap.get("TYPE")).doubleValue();

            // Map the numeric type code to a cadastre type key; unknown codes fall back to "parcel"
            String typeName = "parcel";
            switch (typeCode)
            {
                case 1:
                    typeName = "parcel";
                    break;
                case 2:
                    typeName = "kvartal";
                    break;

                case 3:
                    typeName = "rayon";
                    break;
                case 4:
                    typeName = "okrug";
                    break;
                case 5:
                    typeName = "oks";
                    break;
                case 10:
                    typeName = "zouit";
                    break;
            }
            favoriteItem.setCadastreTypeKey(typeName);
            FavoritesUserData favoritesUserData = rlm.createObject(FavoritesUserData.class);
            favoriteItem.setFavoritesUserData(favoritesUserData);
            // The caption set above had no user data to go to yet.
            favoriteItem.setCaption((String) (myMap.get("NAME") != null ? myMap.get("NAME") : myMap.get("TITLE")));

        }
        try

        {
            // Coordinates and bounds are optional. A non-numeric value throws, and the catch
            // swallows it; any point or extent already created keeps the values set before the
            // throw.
            if (myMap.get("X") != null && myMap.get("Y") != null)
            {
                FavoritePoint center = rlm.createObject(FavoritePoint.class);
                center.setX((Double) myMap.get("X"));
                center.setY((Double) myMap.get("Y"));

                favoriteItem.setCenter(center);
            }

            // An extent is built only when all four bounds are present; with fewer, the item has
            // no extent.
            if (myMap.get("XMIN") != null && myMap.get("YMIN") != null &&
                    myMap.get("XMAX") != null && myMap.get("YMAX") != null)
            {
                FavoriteExtent extent = rlm.createObject(FavoriteExtent.class);
                extent.setWkid(3857);
                extent.setXmin((Double) myMap.get("XMIN"));
                extent.setYmin((Double) myMap.get("YMIN"));
                extent.setXmax((Double) myMap.get("XMAX"));
                extent.setYmax((Double) myMap.get("YMAX"));
                favoriteItem.setExtent(extent);
            }
        } catch (Exception ex)
        {
        }
        // The update time is set after the try, so it is stamped even when reading the coordinates
        // failed.
        favoriteItem.setUpdateTime(new DateTime().toDate());
        rlm.close();
    }

    /**
     * Refreshes a stored favorite from a newer feature inside its own transaction. The user data
     * is replaced by a new object that keeps only a non-null caption, resets deleted to false and
     * sets the time to now. Unlike createFavoriteFromFeature, it stores no geometry, logs nothing
     * and does not sync.
     */
    static public void updateFavorites(FavoriteItem favoriteItem, CadastreFeature cadastreFeature)
    {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction()
        {
            @Override
            public void execute(Realm realm)
            {
                if (cadastreFeature.getPkkID() != null)
                    favoriteItem.setCadastreID(cadastreFeature.getPkkID());
                favoriteItem.setAddress(cadastreFeature.getAddress());
                favoriteItem.setCadastreTypeKey(cadastreFeature.getCadastreTypeKey());
                Extent extent = cadastreFeature.getExtent();
                if (extent != null)
                    favoriteItem.setExtent(FavoritesParser.createFavoriteExtent(extent));

                Center center = cadastreFeature.getCenter();
                if (center != null)
                    favoriteItem.setCenter(FavoritesParser.createFavoritePoint(center));

                favoriteItem.setUpdateTime(FeatureParser.getFavoritesUpdateTimeByTypeName(favoriteItem.getCadastreTypeKey()));

                FavoritesUserData favoritesUserData = favoriteItem.getFavoritesUserData();
                FavoritesUserData newUserData = realm.createObject(FavoritesUserData.class);
                if (favoritesUserData != null)
                {
                    if (favoritesUserData.getCaption() != null)
                        newUserData.setCaption(favoritesUserData.getCaption());
                }

                newUserData.setDeleted(false);
                newUserData.setUpdateTime(new Date());
                favoriteItem.setFavoritesUserData(newUserData);
                // Only IOException is caught here; if the load fails that way, the full info
                // already stored stays as it was.
                try
                {
                    FeatureFullInfo featureFullInfo = cadastreFeature.getFullInfoSource().getServerLoader().getLoaded();
                    if (featureFullInfo != null)
                    {
                        favoriteItem.setFullInfoSourceData(featureFullInfo);
                    }
                } catch (IOException e)
                {
                }

            }
        });


    }

    /**
     * Copies cloud fields onto the local item. The cadastre ID is copied only when non-null and
     * the address only when non-empty, but the type key and update time are copied even when null.
     * Extent and center become new objects built from getPKK. The transaction body is called
     * directly with a null Realm and runs at once on the current thread; the body never uses that
     * parameter. User data is left to updateFavoritesUserDataFromCloud.
     */
    public static void updateFavoritesFromCloud(FavoriteItem favoriteItem, FavoriteItem favoriteItemCloud)
    {
        // Runs inside the caller's merge transaction.
        new Realm.Transaction()
        {
            @Override
            public void execute(Realm realm)
            {
                if (favoriteItemCloud.getCadastreID() != null)
                    favoriteItem.setCadastreID(favoriteItemCloud.getCadastreID());
                if (favoriteItemCloud.getAddress() != null && !favoriteItemCloud.getAddress().isEmpty())
                    favoriteItem.setAddress(favoriteItemCloud.getAddress());

                favoriteItem.setCadastreTypeKey(favoriteItemCloud.getCadastreTypeKey());
                if (favoriteItemCloud.getExtent() != null)
                    favoriteItem.setExtent(createFavoriteExtent(favoriteItemCloud.getExtent().getPKK()));

                if (favoriteItemCloud.getCenterPoint() != null)
                    favoriteItem.setCenter(createFavoritePoint(favoriteItemCloud.getCenterPoint().getPKK()));

                favoriteItem.setUpdateTime(favoriteItemCloud.getUpdateTime());
                try
                {
                    favoriteItem.setFullInfoSourceData(favoriteItemCloud.getFullInfoSourceData());
                } catch (Exception e)
                {
                }
            }
        }.execute(null);


    }

    /**
     * Replaces the local user data with a copy of the cloud's caption, deleted flag and update
     * time. Both items must have user data, because neither is null-checked, and realm must be in
     * a write transaction.
     */
    static public void updateFavoritesUserDataFromCloud(FavoriteItem favoriteItemLocal, FavoriteItem favoriteItemCloud, Realm realm)
    {
        FavoritesUserData cloudUserData = favoriteItemCloud.getFavoritesUserData();

        FavoritesUserData favoritesUserData = favoriteItemLocal.getFavoritesUserData();
        // The old object is removed from the Realm, not just unlinked, so it does not stay behind
        // once the new one is attached.
        favoritesUserData.deleteFromRealm();

        FavoritesUserData newUserData = realm.createObject(FavoritesUserData.class);

        newUserData.setUpdateTime(cloudUserData.getUpdateTime());
        newUserData.setCaption(cloudUserData.getCaption());
        newUserData.setDeleted(cloudUserData.getDeleted());

        favoriteItemLocal.setFavoritesUserData(newUserData);

    }

    /**
     * Soft delete: it flags the user data as deleted and stamps the time, so a sync can carry the
     * deletion to the cloud while the record stays local. A null item is ignored. An item without
     * user data is not changed, but a sync is still requested. The caller must hold a write
     * transaction for the setters.
     */
    static public void deleteFavorite(FavoriteItem favoriteItem, Activity activity)
    {
        if (favoriteItem == null)
            return;

        FavoritesUserData userData = favoriteItem.getFavoritesUserData();
        if (userData != null)
        {
            userData.setDeleted(true);
            userData.setUpdateTime(new Date());
        }

        synchronizeWithCloud(activity);

    }

    /**
     * Stores the geometry as WKB in its own transaction. A null geometry or a failed conversion is
     * caught, and the earlier geometry stays.
     */
    static public void updateFavoriteGeometry(FavoriteItem favoriteItem, Geometry geometry)
    {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction()
        {
            @Override
            public void execute(Realm realm)
            {
                try
                {
                    favoriteItem.setGeometry(geometry.toWkb().data);
                } catch (Exception e)
                {

                }
            }
        });

    }

    /**
     * Sets the caption in its own transaction. The sync request is made inside that transaction,
     * so it starts before the caption is committed.
     */
    static public void setCaption(FavoriteItem favoriteItem, final String caption, final Activity activity)
    {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction()
        {
            @Override
            public void execute(Realm realm)
            {
                favoriteItem.setCaption(caption);
                synchronizeWithCloud(activity);
            }
        });


    }
}
