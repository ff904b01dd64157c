package com.zenvozo.kadastr.core.models.favorite;

import java.util.Date;

import io.realm.RealmObject;

/**
 * What the user set on a favorite: its caption and the soft-delete flag, with the time of the last
 * change (compared when merging with the cloud copy).
 */
public class FavoritesUserData extends RealmObject {

    private String caption;
    // A new record is not deleted.
    private Boolean isDeleted = false;
    private Date updateTime;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
