package com.zenvozo.kadastr.core.models.favorite;

import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo;
import com.zenvozo.kadastr.core.main.entity.FullInfoSource;
import com.zenvozo.kadastr.core.main.entity.GeoObject;
import com.zenvozo.kadastr.core.main.entity.GeoObjectLoader;
import com.zenvozo.kadastr.core.main.entity.IFeatureSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import io.realm.RealmObject;

/**
 * A favorite object, keyed by its cadastre number. The full info is kept Java-serialized and the
 * geometry as WKB; the caption lives in the user data.
 */
public class FavoriteItem extends RealmObject implements IFeatureSource {

    private byte[] fullInfoSourceData;
    private String cadastreTypeKey;
    private String address;
    private FavoritePoint center;
    private FavoriteExtent extent;
    private byte[] geometry;
    // When the favorite is due for a refresh from the server.
    private Date updateTime;
    private String cadastreID;
    private String cadastreNumber;
    private FavoritesUserData favoritesUserData;

    public String getCadastreNumber() {
        return cadastreNumber;
    }

    public void setCadastreNumber(String cadastreNumber) {
        this.cadastreNumber = cadastreNumber;
    }

    public String getCadastreID() {
        return cadastreID;
    }

    public void setCadastreID(String cadastreID) {
        this.cadastreID = cadastreID;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCadastreTypeKey() {
        return cadastreTypeKey;
    }

    public void setCadastreTypeKey(String cadastreTypeKey) {
        this.cadastreTypeKey = cadastreTypeKey;
    }

    public FavoriteExtent getExtent() {
        return extent;
    }

    public void setExtent(FavoriteExtent extent) {
        this.extent = extent;
    }

    public FavoritePoint getCenter() {
        return center;
    }

    public FavoritePoint getCenterPoint() {
        return center;
    }

    public void setCenter(FavoritePoint center) {
        this.center = center;
    }

    public byte[] getGeometry() {
        return geometry;
    }

    public void setGeometry(byte[] geometry) {
        this.geometry = geometry;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public FavoritesUserData getFavoritesUserData() {
        return favoritesUserData;
    }

    public void setFavoritesUserData(FavoritesUserData favoritesUserData) {
        this.favoritesUserData = favoritesUserData;
    }

    /**
     * Null when nothing is stored or the stored bytes can't be read.
     */
    public FeatureFullInfo getFullInfoSourceData() {
        if (fullInfoSourceData == null)
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(fullInfoSourceData))) {
            return (FeatureFullInfo) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public void setFullInfoSourceData(FeatureFullInfo fullInfo) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(fullInfo);
        }
        fullInfoSourceData = bytes.toByteArray();
    }

    /**
     * Null without user data.
     */
    public String getCaption() {
        return favoritesUserData != null ? favoritesUserData.getCaption() : null;
    }

    /**
     * Ignored without user data. Stamps the user data's update time, as every user data change
     * does, so the backup's merge sees it.
     */
    public void setCaption(String caption) {
        if (favoritesUserData != null) {
            favoritesUserData.setCaption(caption);
            favoritesUserData.setUpdateTime(new Date());
        }
    }

    @Override
    public String getFeatureSourceCadastreNumber() {
        return cadastreNumber;
    }

    /**
     * The caption, or the cadastre number when there is none.
     */
    @Override
    public String getFeatureSourceCaption() {
        String caption = getCaption();
        return caption == null || caption.isEmpty() ? cadastreNumber : caption;
    }

    @Override
    public String getFeatureSourceAddress() {
        return address;
    }

    /**
     * Looked up by the PKK id when the favorite has one, else by the number; the stored extent
     * and center are already loaded.
     */
    @Override
    public GeoObjectLoader getFeatureSourceGeoObjectLoader() {
        String number = cadastreNumber != null ? cadastreNumber : "";
        String id = cadastreID != null && !cadastreID.isEmpty() ? cadastreID : number;
        GeoObjectLoader loader = new GeoObjectLoader(new FullInfoSource(id, number, cadastreTypeKey));
        GeoObject geoObject = GeoObject.Companion.Create(this);
        if (geoObject != null)
            loader.apply(geoObject);
        return loader;
    }

    @Override
    public boolean getFeatureSourceIsLatest() {
        return true;
    }
}
