/*
 * Maps the FavoriteItem model onto a Realm table row. Every field read or write on a managed
 * instance goes through that row, using the column indices held in FavoriteItemColumnInfo. A proxy
 * gets its realm, row, column info and construction options once, from realm$injectObjectContext.
 * After that, each getter and setter checks that the realm is still valid and then reads or writes
 * the matching column. The three object fields, center, extent and favoritesUserData, are stored
 * as links and are handed on to the FavoritePoint, FavoriteExtent and FavoritesUserData proxies;
 * the copy, insert and detach helpers share one cache map with those proxies, so an object met
 * twice in one run is written or copied once. The ten field names appear in the same order in the
 * column info, FIELD_NAMES, the schema builder and each helper, and they must be kept in step
 * whenever a field changes.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zenvozo.kadastr.core.models.favorite.FavoriteExtent;
import com.zenvozo.kadastr.core.models.favorite.FavoriteItem;
import com.zenvozo.kadastr.core.models.favorite.FavoritePoint;
import com.zenvozo.kadastr.core.models.favorite.FavoritesUserData;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the model class, so a managed instance can be used anywhere a FavoriteItem is expected,
 * while each realmGet$ and realmSet$ accessor is overridden to work on the database row instead of
 * plain fields.
 */
public class FavoriteItemRealmProxy extends FavoriteItem
        implements RealmObjectProxy, FavoriteItemRealmProxyInterface {

    /**
     * Holds the table column index of each of the ten persisted fields. Indices are looked up by
     * name in the schema rather than assumed from position, so accessors keep working when columns
     * sit in a different physical order.
     */
    static final class FavoriteItemColumnInfo extends ColumnInfo {
        long fullInfoSourceDataIndex;
        long cadastreTypeKeyIndex;
        long addressIndex;
        long centerIndex;
        long extentIndex;
        long geometryIndex;
        long updateTimeIndex;
        long cadastreIDIndex;
        long cadastreNumberIndex;
        long favoritesUserDataIndex;

        FavoriteItemColumnInfo(OsSchemaInfo schemaInfo) {
            // The capacity of 10 matches the ten addColumnDetails calls below. Each call resolves
            // the named property in the FavoriteItem object schema and returns its column index,
            // which the accessors later pass to the Row.
            super(10);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("FavoriteItem");
            this.fullInfoSourceDataIndex = addColumnDetails("fullInfoSourceData", objectSchemaInfo);
            this.cadastreTypeKeyIndex = addColumnDetails("cadastreTypeKey", objectSchemaInfo);
            this.addressIndex = addColumnDetails("address", objectSchemaInfo);
            this.centerIndex = addColumnDetails("center", objectSchemaInfo);
            this.extentIndex = addColumnDetails("extent", objectSchemaInfo);
            this.geometryIndex = addColumnDetails("geometry", objectSchemaInfo);
            this.updateTimeIndex = addColumnDetails("updateTime", objectSchemaInfo);
            this.cadastreIDIndex = addColumnDetails("cadastreID", objectSchemaInfo);
            this.cadastreNumberIndex = addColumnDetails("cadastreNumber", objectSchemaInfo);
            this.favoritesUserDataIndex = addColumnDetails("favoritesUserData", objectSchemaInfo);
        }

        /**
         * Used by copy(boolean). The base constructor receives the mutability flag, and copy(src,
         * this) then pulls across all ten index values.
         */
        FavoriteItemColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            // Produces a second instance with the same indices and the requested mutability by
            // going through the copy constructor above.
            return new FavoriteItemColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both casts throw ClassCastException if either argument is some other ColumnInfo
            // subclass. A new persisted field needs a line here as well as in the schema
            // constructor, or its index is lost on every copy.
            final FavoriteItemColumnInfo src = (FavoriteItemColumnInfo) rawSrc;
            final FavoriteItemColumnInfo dst = (FavoriteItemColumnInfo) rawDst;
            dst.fullInfoSourceDataIndex = src.fullInfoSourceDataIndex;
            dst.cadastreTypeKeyIndex = src.cadastreTypeKeyIndex;
            dst.addressIndex = src.addressIndex;
            dst.centerIndex = src.centerIndex;
            dst.extentIndex = src.extentIndex;
            dst.geometryIndex = src.geometryIndex;
            dst.updateTimeIndex = src.updateTimeIndex;
            dst.cadastreIDIndex = src.cadastreIDIndex;
            dst.cadastreNumberIndex = src.cadastreNumberIndex;
            dst.favoritesUserDataIndex = src.favoritesUserDataIndex;
        }
    }

    /**
     * Column indices for this proxy's table, set once in realm$injectObjectContext. The field
     * stays null until then, so no accessor can work before injection.
     */
    private FavoriteItemColumnInfo columnInfo;
    /**
     * Carries the owning realm, the backing row, the acceptDefaultValue flag and the excluded
     * field names. Every accessor and the equals and hashCode methods read through it.
     */
    private ProxyState<FavoriteItem> proxyState;
    private static final List<String> FIELD_NAMES;
    static {
        // The names are added in the same order as the columns in FavoriteItemColumnInfo and the
        // properties in createExpectedObjectSchemaInfo, and then wrapped unmodifiable, so callers
        // of getFieldNames cannot alter the shared list.
        List<String> fieldNames = new ArrayList<>(10);
        fieldNames.add("fullInfoSourceData");
        fieldNames.add("cadastreTypeKey");
        fieldNames.add("address");
        fieldNames.add("center");
        fieldNames.add("extent");
        fieldNames.add("geometry");
        fieldNames.add("updateTime");
        fieldNames.add("cadastreID");
        fieldNames.add("cadastreNumber");
        fieldNames.add("favoritesUserData");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    FavoriteItemRealmProxy() {
        // proxyState has no initializer, so a value stored there by realm$injectObjectContext
        // before this body runs is kept. Marking construction finished switches every setter from
        // its isUnderConstruction branch to the normal, validated write path.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returns at once when state is already present, so a repeated call keeps the first realm
        // and row rather than rebinding the proxy to whatever context is current.
        if (this.proxyState != null) {
            return;
        }
        // Realm, row, column info, the default-value flag and the excluded fields all come from
        // the context held by BaseRealm.objectContext. The cast requires that context to carry a
        // FavoriteItemColumnInfo.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (FavoriteItemColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public byte[] realmGet$fullInfoSourceData() {
        // checkIfValid comes before the row is touched, so a closed realm or invalid state is
        // reported before any read; each getter below keeps this order.
        proxyState.getRealm$realm().checkIfValid();
        return (byte[]) proxyState.getRow$realm().getBinaryByteArray(columnInfo.fullInfoSourceDataIndex);
    }

    public void realmSet$fullInfoSourceData(byte[] value) {
        // While the constructor is still running, a value is written only when the context's
        // acceptDefaultValue flag is set; otherwise the call is dropped and the column keeps what
        // the new row already holds.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // This path writes through the Table with the row's index and skips checkIfValid; a
            // null value becomes an explicit null cell rather than an empty byte array.
            if (value == null) {
                row.getTable().setNull(columnInfo.fullInfoSourceDataIndex, row.getIndex(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.fullInfoSourceDataIndex, row.getIndex(), value, true);
            }
            return;
        }
        // After construction, each write first validates the realm, then goes through the Row with
        // setNull for null or setBinaryByteArray for a value.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.fullInfoSourceDataIndex);
        } else {
            proxyState.getRow$realm().setBinaryByteArray(columnInfo.fullInfoSourceDataIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$cadastreTypeKey() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads the string cell straight from the row; unlike realmGet$updateTime, no separate
        // isNull check is made before the read.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.cadastreTypeKeyIndex);
    }

    public void realmSet$cadastreTypeKey(String value) {
        // Same two-phase pattern as realmSet$fullInfoSourceData. During construction it writes
        // only when acceptDefaultValue is set; afterwards it validates the realm and writes
        // through the row. Null clears the cell in both phases.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.cadastreTypeKeyIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.cadastreTypeKeyIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.cadastreTypeKeyIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.cadastreTypeKeyIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$address() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.addressIndex);
    }

    public void realmSet$address(String value) {
        // Follows the same construction and validated-write split as the other string setters,
        // with null stored as a null cell.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.addressIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.addressIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.addressIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.addressIndex, value);
        }
    }

    public FavoritePoint realmGet$center() {
        proxyState.getRealm$realm().checkIfValid();
        // A null link yields null. Otherwise the linked row index from getLink is resolved through
        // the realm into a FavoritePoint, with no excluded fields.
        if (proxyState.getRow$realm().isNullLink(columnInfo.centerIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(FavoritePoint.class, proxyState.getRow$realm().getLink(columnInfo.centerIndex), false, Collections.<String>emptyList());
    }

    public void realmSet$center(FavoritePoint value) {
        // Link setters add two checks to the plain pattern during construction: the exclude list,
        // and copying unmanaged values into the realm.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // The field is skipped when it is in the exclude list. createOrUpdateUsingJsonObject
            // puts center there when the JSON has that key, so a value assigned in the constructor
            // is not written only to be replaced from the JSON right after.
            if (proxyState.getExcludeFields$realm().contains("center")) {
                return;
            }
            // A link must point at an existing row, so an unmanaged value is first copied into
            // this realm with copyToRealm. The cast assumes the proxy's realm is a Realm instance.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.centerIndex);
            } else {
                // checkValidObject runs before the row index of value is read and stored as the
                // link target.
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.centerIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        // After construction no copyToRealm happens, so value must already be a RealmObjectProxy
        // for the cast below to succeed. A null value clears the link with nullifyLink.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.centerIndex);
        } else {
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().setLink(columnInfo.centerIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    public FavoriteExtent realmGet$extent() {
        proxyState.getRealm$realm().checkIfValid();
        // Same lookup as realmGet$center: a null link gives null, anything else resolves the
        // linked row through the realm into a FavoriteExtent.
        if (proxyState.getRow$realm().isNullLink(columnInfo.extentIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(FavoriteExtent.class, proxyState.getRow$realm().getLink(columnInfo.extentIndex), false, Collections.<String>emptyList());
    }

    public void realmSet$extent(FavoriteExtent value) {
        // Mirrors realmSet$center. During construction the field is skipped when excluded, and an
        // unmanaged value is copied into the realm first; afterwards only an already-managed value
        // can be linked.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("extent")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.extentIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.extentIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.extentIndex);
        } else {
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().setLink(columnInfo.extentIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @SuppressWarnings("cast")
    public byte[] realmGet$geometry() {
        // Binary read like fullInfoSourceData, after the same validity check.
        proxyState.getRealm$realm().checkIfValid();
        return (byte[]) proxyState.getRow$realm().getBinaryByteArray(columnInfo.geometryIndex);
    }

    public void realmSet$geometry(byte[] value) {
        // Same two-phase write as fullInfoSourceData, with null stored as a null cell.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.geometryIndex, row.getIndex(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.geometryIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.geometryIndex);
        } else {
            proxyState.getRow$realm().setBinaryByteArray(columnInfo.geometryIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public Date realmGet$updateTime() {
        proxyState.getRealm$realm().checkIfValid();
        // isNull is checked before getDate, so an empty cell returns null instead of being read as
        // a date.
        if (proxyState.getRow$realm().isNull(columnInfo.updateTimeIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.updateTimeIndex);
    }

    public void realmSet$updateTime(Date value) {
        // Dates follow the same two-phase write: during construction only when acceptDefaultValue
        // is set, afterwards after checkIfValid; null clears the cell.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.updateTimeIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.updateTimeIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.updateTimeIndex);
        } else {
            proxyState.getRow$realm().setDate(columnInfo.updateTimeIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$cadastreID() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.cadastreIDIndex);
    }

    public void realmSet$cadastreID(String value) {
        // Same construction and validated-write split as the other string setters.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.cadastreIDIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.cadastreIDIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.cadastreIDIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.cadastreIDIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$cadastreNumber() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.cadastreNumberIndex);
    }

    public void realmSet$cadastreNumber(String value) {
        // Same construction and validated-write split as the other string setters; null clears the
        // cell.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.cadastreNumberIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.cadastreNumberIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.cadastreNumberIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.cadastreNumberIndex, value);
        }
    }

    public FavoritesUserData realmGet$favoritesUserData() {
        proxyState.getRealm$realm().checkIfValid();
        // A null link gives null; otherwise the linked row is resolved through the realm into a
        // FavoritesUserData.
        if (proxyState.getRow$realm().isNullLink(columnInfo.favoritesUserDataIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(FavoritesUserData.class, proxyState.getRow$realm().getLink(columnInfo.favoritesUserDataIndex), false, Collections.<String>emptyList());
    }

    public void realmSet$favoritesUserData(FavoritesUserData value) {
        // Mirrors realmSet$center for the favoritesUserData link, including the exclude-list check
        // that createOrUpdateUsingJsonObject relies on.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("favoritesUserData")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.favoritesUserDataIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.favoritesUserDataIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.favoritesUserDataIndex);
        } else {
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().setLink(columnInfo.favoritesUserDataIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Describes the table this proxy expects. The count of 10 matches the properties added
        // below, in FIELD_NAMES order: seven plain columns (binary, string and date) and three
        // object links, each naming its target class. No property is a primary key, and none of
        // the update helpers below look up an existing row.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("FavoriteItem", 10, 0);
        builder.addPersistedProperty("fullInfoSourceData", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("cadastreTypeKey", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("address", RealmFieldType.STRING, false, false, false);
        builder.addPersistedLinkProperty("center", RealmFieldType.OBJECT, "FavoritePoint");
        builder.addPersistedLinkProperty("extent", RealmFieldType.OBJECT, "FavoriteExtent");
        builder.addPersistedProperty("geometry", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("updateTime", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("cadastreID", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("cadastreNumber", RealmFieldType.STRING, false, false, false);
        builder.addPersistedLinkProperty("favoritesUserData", RealmFieldType.OBJECT, "FavoritesUserData");
        return builder.build();
    }

    /**
     * Built once when the class is initialized and handed out by getExpectedObjectSchemaInfo every
     * time without being rebuilt.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static FavoriteItemColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        // Each call builds a fresh FavoriteItemColumnInfo, resolving all ten indices against the
        // given schema.
        return new FavoriteItemColumnInfo(schemaInfo);
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static FavoriteItem createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Link fields present in the JSON are excluded while the object is constructed, so their
        // setters skip during construction and the JSON value set below is the only one written. A
        // capacity of 3 covers the three link fields.
        List<String> excludeFields = new ArrayList<String>(3);
        if (json.has("center")) {
            excludeFields.add("center");
        }
        if (json.has("extent")) {
            excludeFields.add("extent");
        }
        if (json.has("favoritesUserData")) {
            excludeFields.add("favoritesUserData");
        }
        // Always creates a new row. The update flag is only passed on to the linked proxies, and
        // with no primary key there is no existing row to match.
        FavoriteItem obj = realm.createObjectInternal(FavoriteItem.class, true, excludeFields);

        final FavoriteItemRealmProxyInterface objProxy = (FavoriteItemRealmProxyInterface) obj;
        // Each key is handled only when present. An absent key leaves the column as created, an
        // explicit JSON null writes null, and any other value is converted and set.
        if (json.has("fullInfoSourceData")) {
            if (json.isNull("fullInfoSourceData")) {
                objProxy.realmSet$fullInfoSourceData(null);
            } else {
                // Binary fields arrive as strings and are turned into bytes by
                // JsonUtils.stringToBytes before the setter runs.
                objProxy.realmSet$fullInfoSourceData(JsonUtils.stringToBytes(json.getString("fullInfoSourceData")));
            }
        }
        if (json.has("cadastreTypeKey")) {
            if (json.isNull("cadastreTypeKey")) {
                objProxy.realmSet$cadastreTypeKey(null);
            } else {
                objProxy.realmSet$cadastreTypeKey((String) json.getString("cadastreTypeKey"));
            }
        }
        if (json.has("address")) {
            if (json.isNull("address")) {
                objProxy.realmSet$address(null);
            } else {
                objProxy.realmSet$address((String) json.getString("address"));
            }
        }
        if (json.has("center")) {
            if (json.isNull("center")) {
                objProxy.realmSet$center(null);
            } else {
                // The nested object is built in the same realm by its own proxy and then linked.
                // Because obj is already past construction, the setter takes the validated path,
                // which requires the managed object it receives here.
                FavoritePoint centerObj = FavoritePointRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("center"), update);
                objProxy.realmSet$center(centerObj);
            }
        }
        if (json.has("extent")) {
            if (json.isNull("extent")) {
                objProxy.realmSet$extent(null);
            } else {
                FavoriteExtent extentObj = FavoriteExtentRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("extent"), update);
                objProxy.realmSet$extent(extentObj);
            }
        }
        if (json.has("geometry")) {
            if (json.isNull("geometry")) {
                objProxy.realmSet$geometry(null);
            } else {
                objProxy.realmSet$geometry(JsonUtils.stringToBytes(json.getString("geometry")));
            }
        }
        if (json.has("updateTime")) {
            if (json.isNull("updateTime")) {
                objProxy.realmSet$updateTime(null);
            } else {
                // updateTime accepts either form. A string is parsed by JsonUtils.stringToDate; a
                // number is taken as milliseconds since the epoch, so 86400000 becomes a Date one
                // day after the epoch.
                Object timestamp = json.get("updateTime");
                if (timestamp instanceof String) {
                    objProxy.realmSet$updateTime(JsonUtils.stringToDate((String) timestamp));
                } else {
                    objProxy.realmSet$updateTime(new Date(json.getLong("updateTime")));
                }
            }
        }
        if (json.has("cadastreID")) {
            if (json.isNull("cadastreID")) {
                objProxy.realmSet$cadastreID(null);
            } else {
                objProxy.realmSet$cadastreID((String) json.getString("cadastreID"));
            }
        }
        if (json.has("cadastreNumber")) {
            if (json.isNull("cadastreNumber")) {
                objProxy.realmSet$cadastreNumber(null);
            } else {
                objProxy.realmSet$cadastreNumber((String) json.getString("cadastreNumber"));
            }
        }
        if (json.has("favoritesUserData")) {
            if (json.isNull("favoritesUserData")) {
                objProxy.realmSet$favoritesUserData(null);
            } else {
                // Same nested create-then-link step as center and extent, with the update flag
                // forwarded.
                FavoritesUserData favoritesUserDataObj = FavoritesUserDataRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("favoritesUserData"), update);
                objProxy.realmSet$favoritesUserData(favoritesUserDataObj);
            }
        }
        // Returns the managed object; nothing from the JSONObject is kept beyond the values
        // written.
        return obj;
    }

    @SuppressWarnings("cast")
    public static FavoriteItem createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Fields are gathered on a plain unmanaged FavoriteItem and copied into the realm only at
        // the end, so a read failure part way leaves no row for this item itself.
        final FavoriteItem obj = new FavoriteItem();
        final FavoriteItemRealmProxyInterface objProxy = (FavoriteItemRealmProxyInterface) obj;
        // The reader must be positioned at the start of a JSON object, or beginObject throws;
        // endObject below consumes the matching closing brace.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("fullInfoSourceData")) {
                // A JSON null still has to be consumed with skipValue, or the next nextName call
                // would land on the null token instead of a name.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$fullInfoSourceData(JsonUtils.stringToBytes(reader.nextString()));
                } else {
                    reader.skipValue();
                    objProxy.realmSet$fullInfoSourceData(null);
                }
            } else if (name.equals("cadastreTypeKey")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$cadastreTypeKey((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$cadastreTypeKey(null);
                }
            } else if (name.equals("address")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$address((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$address(null);
                }
            } else if (name.equals("center")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$center(null);
                } else {
                    // The nested proxy reads the whole nested object from the same reader, so the
                    // loop resumes at the next name of this object.
                    FavoritePoint centerObj = FavoritePointRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$center(centerObj);
                }
            } else if (name.equals("extent")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$extent(null);
                } else {
                    FavoriteExtent extentObj = FavoriteExtentRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$extent(extentObj);
                }
            } else if (name.equals("geometry")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$geometry(JsonUtils.stringToBytes(reader.nextString()));
                } else {
                    reader.skipValue();
                    objProxy.realmSet$geometry(null);
                }
            } else if (name.equals("updateTime")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$updateTime(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    // Numeric timestamps are milliseconds. A negative one such as -5 is read and
                    // then dropped, leaving updateTime unset, while 0 and above become a Date.
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        objProxy.realmSet$updateTime(new Date(timestamp));
                    }
                } else {
                    // Any other token is read as a string and parsed by JsonUtils.stringToDate.
                    objProxy.realmSet$updateTime(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("cadastreID")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$cadastreID((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$cadastreID(null);
                }
            } else if (name.equals("cadastreNumber")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$cadastreNumber((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$cadastreNumber(null);
                }
            } else if (name.equals("favoritesUserData")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$favoritesUserData(null);
                } else {
                    FavoritesUserData favoritesUserDataObj = FavoritesUserDataRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$favoritesUserData(favoritesUserDataObj);
                }
            } else {
                // Unknown names are skipped together with their whole value, nested objects
                // included, so extra keys do not break parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
        // copyToRealm writes the gathered item into this realm and returns the managed copy, which
        // is what the caller receives.
        return realm.copyToRealm(obj);
    }

    public static FavoriteItem copyOrUpdate(Realm realm, FavoriteItem object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // A proxy already bound to a realm is checked first. One from another thread is rejected
        // with IllegalArgumentException, and one from a realm at the same path is returned
        // unchanged, since it already lives there.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // An object already copied during this run comes back from the cache, so shared references
        // end up pointing at a single copy.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (FavoriteItem) cachedRealmObject;
        }
        // The update flag reaches copy, but copy always creates a new row.
        return copy(realm, object, update, cache);
    }

    public static FavoriteItem copy(Realm realm, FavoriteItem newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // A second cache check inside copy covers callers that reach it without going through
        // copyOrUpdate.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (FavoriteItem) cachedRealmObject;
        }

        // Creates an empty row with default values accepted and nothing excluded, so constructor
        // defaults are applied before the source values overwrite them.
        FavoriteItem realmObject = realm.createObjectInternal(FavoriteItem.class, false, Collections.<String>emptyList());
        // The cache entry is made before any link is followed, so a link chain that leads back to
        // newObject finds this copy instead of recursing without end.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        final FavoriteItemRealmProxyInterface realmObjectSource = (FavoriteItemRealmProxyInterface) newObject;
        final FavoriteItemRealmProxyInterface realmObjectCopy = (FavoriteItemRealmProxyInterface) realmObject;

        // Plain values are read through the source's accessors and written through the copy's
        // validated setters, in FIELD_NAMES order.
        realmObjectCopy.realmSet$fullInfoSourceData(realmObjectSource.realmGet$fullInfoSourceData());
        realmObjectCopy.realmSet$cadastreTypeKey(realmObjectSource.realmGet$cadastreTypeKey());
        realmObjectCopy.realmSet$address(realmObjectSource.realmGet$address());

        // Each link is resolved from the cache first, then through the linked class's copyOrUpdate
        // with the same cache and flag. A null link is cleared explicitly.
        FavoritePoint centerObj = realmObjectSource.realmGet$center();
        if (centerObj == null) {
            realmObjectCopy.realmSet$center(null);
        } else {
            FavoritePoint cachecenter = (FavoritePoint) cache.get(centerObj);
            if (cachecenter != null) {
                realmObjectCopy.realmSet$center(cachecenter);
            } else {
                realmObjectCopy.realmSet$center(FavoritePointRealmProxy.copyOrUpdate(realm, centerObj, update, cache));
            }
        }

        FavoriteExtent extentObj = realmObjectSource.realmGet$extent();
        if (extentObj == null) {
            realmObjectCopy.realmSet$extent(null);
        } else {
            FavoriteExtent cacheextent = (FavoriteExtent) cache.get(extentObj);
            if (cacheextent != null) {
                realmObjectCopy.realmSet$extent(cacheextent);
            } else {
                realmObjectCopy.realmSet$extent(FavoriteExtentRealmProxy.copyOrUpdate(realm, extentObj, update, cache));
            }
        }

        realmObjectCopy.realmSet$geometry(realmObjectSource.realmGet$geometry());
        realmObjectCopy.realmSet$updateTime(realmObjectSource.realmGet$updateTime());
        realmObjectCopy.realmSet$cadastreID(realmObjectSource.realmGet$cadastreID());
        realmObjectCopy.realmSet$cadastreNumber(realmObjectSource.realmGet$cadastreNumber());

        FavoritesUserData favoritesUserDataObj = realmObjectSource.realmGet$favoritesUserData();
        if (favoritesUserDataObj == null) {
            realmObjectCopy.realmSet$favoritesUserData(null);
        } else {
            FavoritesUserData cachefavoritesUserData = (FavoritesUserData) cache.get(favoritesUserDataObj);
            if (cachefavoritesUserData != null) {
                realmObjectCopy.realmSet$favoritesUserData(cachefavoritesUserData);
            } else {
                realmObjectCopy.realmSet$favoritesUserData(FavoritesUserDataRealmProxy.copyOrUpdate(realm, favoritesUserDataObj, update, cache));
            }
        }

        return realmObject;
    }

    public static long insert(Realm realm, FavoriteItem object, Map<RealmModel,Long> cache) {
        // An object already managed by a realm at this path is not written again; its existing row
        // index is returned. A proxy from a realm at another path falls through and gets a new row
        // here.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(FavoriteItem.class);
        long tableNativePtr = table.getNativePtr();
        FavoriteItemColumnInfo columnInfo = (FavoriteItemColumnInfo) realm.getSchema().getColumnInfo(FavoriteItem.class);
        // The row index is cached right after the row is created, before links are followed, so a
        // cycle back to object resolves to this row.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        byte[] realmGet$fullInfoSourceData = ((FavoriteItemRealmProxyInterface) object).realmGet$fullInfoSourceData();
        // Null values are skipped rather than written, leaving the new row's initial cell.
        // insertOrUpdate writes nulls explicitly instead.
        if (realmGet$fullInfoSourceData != null) {
            Table.nativeSetByteArray(tableNativePtr, columnInfo.fullInfoSourceDataIndex, rowIndex, realmGet$fullInfoSourceData, false);
        }
        String realmGet$cadastreTypeKey = ((FavoriteItemRealmProxyInterface) object).realmGet$cadastreTypeKey();
        if (realmGet$cadastreTypeKey != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cadastreTypeKeyIndex, rowIndex, realmGet$cadastreTypeKey, false);
        }
        String realmGet$address = ((FavoriteItemRealmProxyInterface) object).realmGet$address();
        if (realmGet$address != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.addressIndex, rowIndex, realmGet$address, false);
        }

        FavoritePoint centerObj = ((FavoriteItemRealmProxyInterface) object).realmGet$center();
        if (centerObj != null) {
            // A linked object already written in this batch reuses its cached row index; otherwise
            // it is inserted first and its new index is linked. A null link is left unset.
            Long cachecenter = cache.get(centerObj);
            if (cachecenter == null) {
                cachecenter = FavoritePointRealmProxy.insert(realm, centerObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.centerIndex, rowIndex, cachecenter, false);
        }

        FavoriteExtent extentObj = ((FavoriteItemRealmProxyInterface) object).realmGet$extent();
        if (extentObj != null) {
            Long cacheextent = cache.get(extentObj);
            if (cacheextent == null) {
                cacheextent = FavoriteExtentRealmProxy.insert(realm, extentObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.extentIndex, rowIndex, cacheextent, false);
        }

        byte[] realmGet$geometry = ((FavoriteItemRealmProxyInterface) object).realmGet$geometry();
        if (realmGet$geometry != null) {
            Table.nativeSetByteArray(tableNativePtr, columnInfo.geometryIndex, rowIndex, realmGet$geometry, false);
        }
        Date realmGet$updateTime = ((FavoriteItemRealmProxyInterface) object).realmGet$updateTime();
        if (realmGet$updateTime != null) {
            // Dates are stored as getTime(), the milliseconds since the epoch.
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.updateTimeIndex, rowIndex, realmGet$updateTime.getTime(), false);
        }
        String realmGet$cadastreID = ((FavoriteItemRealmProxyInterface) object).realmGet$cadastreID();
        if (realmGet$cadastreID != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cadastreIDIndex, rowIndex, realmGet$cadastreID, false);
        }
        String realmGet$cadastreNumber = ((FavoriteItemRealmProxyInterface) object).realmGet$cadastreNumber();
        if (realmGet$cadastreNumber != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cadastreNumberIndex, rowIndex, realmGet$cadastreNumber, false);
        }

        FavoritesUserData favoritesUserDataObj = ((FavoriteItemRealmProxyInterface) object).realmGet$favoritesUserData();
        if (favoritesUserDataObj != null) {
            Long cachefavoritesUserData = cache.get(favoritesUserDataObj);
            if (cachefavoritesUserData == null) {
                cachefavoritesUserData = FavoritesUserDataRealmProxy.insert(realm, favoritesUserDataObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.favoritesUserDataIndex, rowIndex, cachefavoritesUserData, false);
        }
        return rowIndex;
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        // The table, its native pointer and the column info are looked up once for the whole
        // iterator instead of once per object.
        Table table = realm.getTable(FavoriteItem.class);
        long tableNativePtr = table.getNativePtr();
        FavoriteItemColumnInfo columnInfo = (FavoriteItemColumnInfo) realm.getSchema().getColumnInfo(FavoriteItem.class);
        FavoriteItem object = null;
        while (objects.hasNext()) {
            object = (FavoriteItem) objects.next();
            // Objects already in the cache are skipped, whether they repeat in the iterator or
            // were written earlier as a link target. An object managed at this path is only
            // recorded with its own row index.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // Each remaining object gets a new row, cached before its links are followed, with
                // null fields left unwritten as in the single-object insert.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                byte[] realmGet$fullInfoSourceData = ((FavoriteItemRealmProxyInterface) object).realmGet$fullInfoSourceData();
                if (realmGet$fullInfoSourceData != null) {
                    Table.nativeSetByteArray(tableNativePtr, columnInfo.fullInfoSourceDataIndex, rowIndex, realmGet$fullInfoSourceData, false);
                }
                String realmGet$cadastreTypeKey = ((FavoriteItemRealmProxyInterface) object).realmGet$cadastreTypeKey();
                if (realmGet$cadastreTypeKey != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cadastreTypeKeyIndex, rowIndex, realmGet$cadastreTypeKey, false);
                }
                String realmGet$address = ((FavoriteItemRealmProxyInterface) object).realmGet$address();
                if (realmGet$address != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.addressIndex, rowIndex, realmGet$address, false);
                }

                FavoritePoint centerObj = ((FavoriteItemRealmProxyInterface) object).realmGet$center();
                if (centerObj != null) {
                    Long cachecenter = cache.get(centerObj);
                    if (cachecenter == null) {
                        // Linked objects are written with insert of their own class and the same
                        // cache, then linked through the Table by row index.
                        cachecenter = FavoritePointRealmProxy.insert(realm, centerObj, cache);
                    }
                    table.setLink(columnInfo.centerIndex, rowIndex, cachecenter, false);
                }

                FavoriteExtent extentObj = ((FavoriteItemRealmProxyInterface) object).realmGet$extent();
                if (extentObj != null) {
                    Long cacheextent = cache.get(extentObj);
                    if (cacheextent == null) {
                        cacheextent = FavoriteExtentRealmProxy.insert(realm, extentObj, cache);
                    }
                    table.setLink(columnInfo.extentIndex, rowIndex, cacheextent, false);
                }

                byte[] realmGet$geometry = ((FavoriteItemRealmProxyInterface) object).realmGet$geometry();
                if (realmGet$geometry != null) {
                    Table.nativeSetByteArray(tableNativePtr, columnInfo.geometryIndex, rowIndex, realmGet$geometry, false);
                }
                Date realmGet$updateTime = ((FavoriteItemRealmProxyInterface) object).realmGet$updateTime();
                if (realmGet$updateTime != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.updateTimeIndex, rowIndex, realmGet$updateTime.getTime(), false);
                }
                String realmGet$cadastreID = ((FavoriteItemRealmProxyInterface) object).realmGet$cadastreID();
                if (realmGet$cadastreID != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cadastreIDIndex, rowIndex, realmGet$cadastreID, false);
                }
                String realmGet$cadastreNumber = ((FavoriteItemRealmProxyInterface) object).realmGet$cadastreNumber();
                if (realmGet$cadastreNumber != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cadastreNumberIndex, rowIndex, realmGet$cadastreNumber, false);
                }

                FavoritesUserData favoritesUserDataObj = ((FavoriteItemRealmProxyInterface) object).realmGet$favoritesUserData();
                if (favoritesUserDataObj != null) {
                    Long cachefavoritesUserData = cache.get(favoritesUserDataObj);
                    if (cachefavoritesUserData == null) {
                        cachefavoritesUserData = FavoritesUserDataRealmProxy.insert(realm, favoritesUserDataObj, cache);
                    }
                    table.setLink(columnInfo.favoritesUserDataIndex, rowIndex, cachefavoritesUserData, false);
                }
            }
        }
    }

    public static long insertOrUpdate(Realm realm, FavoriteItem object, Map<RealmModel,Long> cache) {
        // Same early return as insert: an object managed at this path keeps its row and is not
        // rewritten.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(FavoriteItem.class);
        long tableNativePtr = table.getNativePtr();
        FavoriteItemColumnInfo columnInfo = (FavoriteItemColumnInfo) realm.getSchema().getColumnInfo(FavoriteItem.class);
        // A new row is always created here too, since no primary key exists to find an existing
        // one. Unlike insert, every column is then written, with nulls set explicitly and absent
        // links cleared.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        byte[] realmGet$fullInfoSourceData = ((FavoriteItemRealmProxyInterface) object).realmGet$fullInfoSourceData();
        if (realmGet$fullInfoSourceData != null) {
            Table.nativeSetByteArray(tableNativePtr, columnInfo.fullInfoSourceDataIndex, rowIndex, realmGet$fullInfoSourceData, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.fullInfoSourceDataIndex, rowIndex, false);
        }
        String realmGet$cadastreTypeKey = ((FavoriteItemRealmProxyInterface) object).realmGet$cadastreTypeKey();
        if (realmGet$cadastreTypeKey != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cadastreTypeKeyIndex, rowIndex, realmGet$cadastreTypeKey, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cadastreTypeKeyIndex, rowIndex, false);
        }
        String realmGet$address = ((FavoriteItemRealmProxyInterface) object).realmGet$address();
        if (realmGet$address != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.addressIndex, rowIndex, realmGet$address, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.addressIndex, rowIndex, false);
        }

        FavoritePoint centerObj = ((FavoriteItemRealmProxyInterface) object).realmGet$center();
        if (centerObj != null) {
            Long cachecenter = cache.get(centerObj);
            if (cachecenter == null) {
                // Linked objects go through insertOrUpdate of their own class rather than insert,
                // using the same cache.
                cachecenter = FavoritePointRealmProxy.insertOrUpdate(realm, centerObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.centerIndex, rowIndex, cachecenter, false);
        } else {
            // nativeNullifyLink clears the center column when the object has no center, instead of
            // leaving it untouched as insert does.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.centerIndex, rowIndex);
        }

        FavoriteExtent extentObj = ((FavoriteItemRealmProxyInterface) object).realmGet$extent();
        if (extentObj != null) {
            Long cacheextent = cache.get(extentObj);
            if (cacheextent == null) {
                cacheextent = FavoriteExtentRealmProxy.insertOrUpdate(realm, extentObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.extentIndex, rowIndex, cacheextent, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.extentIndex, rowIndex);
        }

        byte[] realmGet$geometry = ((FavoriteItemRealmProxyInterface) object).realmGet$geometry();
        if (realmGet$geometry != null) {
            Table.nativeSetByteArray(tableNativePtr, columnInfo.geometryIndex, rowIndex, realmGet$geometry, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.geometryIndex, rowIndex, false);
        }
        Date realmGet$updateTime = ((FavoriteItemRealmProxyInterface) object).realmGet$updateTime();
        if (realmGet$updateTime != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.updateTimeIndex, rowIndex, realmGet$updateTime.getTime(), false);
        } else {
            // A null updateTime is stored as a null cell, not as a zero timestamp.
            Table.nativeSetNull(tableNativePtr, columnInfo.updateTimeIndex, rowIndex, false);
        }
        String realmGet$cadastreID = ((FavoriteItemRealmProxyInterface) object).realmGet$cadastreID();
        if (realmGet$cadastreID != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cadastreIDIndex, rowIndex, realmGet$cadastreID, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cadastreIDIndex, rowIndex, false);
        }
        String realmGet$cadastreNumber = ((FavoriteItemRealmProxyInterface) object).realmGet$cadastreNumber();
        if (realmGet$cadastreNumber != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cadastreNumberIndex, rowIndex, realmGet$cadastreNumber, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cadastreNumberIndex, rowIndex, false);
        }

        FavoritesUserData favoritesUserDataObj = ((FavoriteItemRealmProxyInterface) object).realmGet$favoritesUserData();
        if (favoritesUserDataObj != null) {
            Long cachefavoritesUserData = cache.get(favoritesUserDataObj);
            if (cachefavoritesUserData == null) {
                cachefavoritesUserData = FavoritesUserDataRealmProxy.insertOrUpdate(realm, favoritesUserDataObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.favoritesUserDataIndex, rowIndex, cachefavoritesUserData, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.favoritesUserDataIndex, rowIndex);
        }
        return rowIndex;
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(FavoriteItem.class);
        long tableNativePtr = table.getNativePtr();
        FavoriteItemColumnInfo columnInfo = (FavoriteItemColumnInfo) realm.getSchema().getColumnInfo(FavoriteItem.class);
        FavoriteItem object = null;
        while (objects.hasNext()) {
            object = (FavoriteItem) objects.next();
            // Repeated or already-written objects are skipped through the cache, and objects
            // managed at this path only record their row index.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // Each new object gets a fresh row and explicit values for all ten columns, nulls
                // included.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                byte[] realmGet$fullInfoSourceData = ((FavoriteItemRealmProxyInterface) object).realmGet$fullInfoSourceData();
                if (realmGet$fullInfoSourceData != null) {
                    Table.nativeSetByteArray(tableNativePtr, columnInfo.fullInfoSourceDataIndex, rowIndex, realmGet$fullInfoSourceData, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.fullInfoSourceDataIndex, rowIndex, false);
                }
                String realmGet$cadastreTypeKey = ((FavoriteItemRealmProxyInterface) object).realmGet$cadastreTypeKey();
                if (realmGet$cadastreTypeKey != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cadastreTypeKeyIndex, rowIndex, realmGet$cadastreTypeKey, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.cadastreTypeKeyIndex, rowIndex, false);
                }
                String realmGet$address = ((FavoriteItemRealmProxyInterface) object).realmGet$address();
                if (realmGet$address != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.addressIndex, rowIndex, realmGet$address, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.addressIndex, rowIndex, false);
                }

                FavoritePoint centerObj = ((FavoriteItemRealmProxyInterface) object).realmGet$center();
                if (centerObj != null) {
                    Long cachecenter = cache.get(centerObj);
                    if (cachecenter == null) {
                        // Link targets are written with their class's insertOrUpdate and linked by
                        // the row index it returns; a null link is cleared.
                        cachecenter = FavoritePointRealmProxy.insertOrUpdate(realm, centerObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.centerIndex, rowIndex, cachecenter, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.centerIndex, rowIndex);
                }

                FavoriteExtent extentObj = ((FavoriteItemRealmProxyInterface) object).realmGet$extent();
                if (extentObj != null) {
                    Long cacheextent = cache.get(extentObj);
                    if (cacheextent == null) {
                        cacheextent = FavoriteExtentRealmProxy.insertOrUpdate(realm, extentObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.extentIndex, rowIndex, cacheextent, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.extentIndex, rowIndex);
                }

                byte[] realmGet$geometry = ((FavoriteItemRealmProxyInterface) object).realmGet$geometry();
                if (realmGet$geometry != null) {
                    Table.nativeSetByteArray(tableNativePtr, columnInfo.geometryIndex, rowIndex, realmGet$geometry, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.geometryIndex, rowIndex, false);
                }
                Date realmGet$updateTime = ((FavoriteItemRealmProxyInterface) object).realmGet$updateTime();
                if (realmGet$updateTime != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.updateTimeIndex, rowIndex, realmGet$updateTime.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.updateTimeIndex, rowIndex, false);
                }
                String realmGet$cadastreID = ((FavoriteItemRealmProxyInterface) object).realmGet$cadastreID();
                if (realmGet$cadastreID != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cadastreIDIndex, rowIndex, realmGet$cadastreID, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.cadastreIDIndex, rowIndex, false);
                }
                String realmGet$cadastreNumber = ((FavoriteItemRealmProxyInterface) object).realmGet$cadastreNumber();
                if (realmGet$cadastreNumber != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cadastreNumberIndex, rowIndex, realmGet$cadastreNumber, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.cadastreNumberIndex, rowIndex, false);
                }

                FavoritesUserData favoritesUserDataObj = ((FavoriteItemRealmProxyInterface) object).realmGet$favoritesUserData();
                if (favoritesUserDataObj != null) {
                    Long cachefavoritesUserData = cache.get(favoritesUserDataObj);
                    if (cachefavoritesUserData == null) {
                        cachefavoritesUserData = FavoritesUserDataRealmProxy.insertOrUpdate(realm, favoritesUserDataObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.favoritesUserDataIndex, rowIndex, cachefavoritesUserData, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.favoritesUserDataIndex, rowIndex);
                }
            }
        }
    }

    public static FavoriteItem createDetachedCopy(FavoriteItem realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Past maxDepth the link is cut off as null. For example, with maxDepth 0 the item itself
        // is copied, but center, extent and favoritesUserData are requested at depth 1 and come
        // back null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        FavoriteItem unmanagedObject;
        // On the first visit the unmanaged object is created and cached with the depth at which it
        // was reached.
        if (cachedObject == null) {
            unmanagedObject = new FavoriteItem();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // If the object was seen before at the same or a shallower depth, that copy is reused
            // as is. If it is now reached at a shallower depth, the existing copy is refilled so
            // links cut off earlier can go further. For example, first seen at depth 2 with
            // maxDepth 2, its links are null; reached again at depth 1, minDepth becomes 1 and its
            // links are copied at depth 2.
            if (currentDepth >= cachedObject.minDepth) {
                return (FavoriteItem) cachedObject.object;
            }
            unmanagedObject = (FavoriteItem) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        final FavoriteItemRealmProxyInterface unmanagedCopy = (FavoriteItemRealmProxyInterface) unmanagedObject;
        final FavoriteItemRealmProxyInterface realmSource = (FavoriteItemRealmProxyInterface) realmObject;
        // Plain fields are copied from the managed source through its getters; the byte arrays and
        // Date go in as the getters return them.
        unmanagedCopy.realmSet$fullInfoSourceData(realmSource.realmGet$fullInfoSourceData());
        unmanagedCopy.realmSet$cadastreTypeKey(realmSource.realmGet$cadastreTypeKey());
        unmanagedCopy.realmSet$address(realmSource.realmGet$address());

        // Links recurse one level deeper with the same cache, so shared linked objects become one
        // shared unmanaged copy.
        unmanagedCopy.realmSet$center(FavoritePointRealmProxy.createDetachedCopy(realmSource.realmGet$center(), currentDepth + 1, maxDepth, cache));

        unmanagedCopy.realmSet$extent(FavoriteExtentRealmProxy.createDetachedCopy(realmSource.realmGet$extent(), currentDepth + 1, maxDepth, cache));
        unmanagedCopy.realmSet$geometry(realmSource.realmGet$geometry());
        unmanagedCopy.realmSet$updateTime(realmSource.realmGet$updateTime());
        unmanagedCopy.realmSet$cadastreID(realmSource.realmGet$cadastreID());
        unmanagedCopy.realmSet$cadastreNumber(realmSource.realmGet$cadastreNumber());

        unmanagedCopy.realmSet$favoritesUserData(FavoritesUserDataRealmProxy.createDetachedCopy(realmSource.realmGet$favoritesUserData(), currentDepth + 1, maxDepth, cache));

        return unmanagedObject;
    }

    @Override
    public String toString() {
        // This check comes first, so a deleted or closed object yields fixed text instead of
        // reaching the getters, each of which calls checkIfValid.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("FavoriteItem = proxy[");
        stringBuilder.append("{fullInfoSourceData:");
        // The ternary mixes byte[] and String, so append(Object) is used, and a non-null array
        // prints in its type-and-hash form from Object.toString rather than its bytes.
        stringBuilder.append(realmGet$fullInfoSourceData() != null ? realmGet$fullInfoSourceData() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cadastreTypeKey:");
        stringBuilder.append(realmGet$cadastreTypeKey() != null ? realmGet$cadastreTypeKey() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{address:");
        stringBuilder.append(realmGet$address() != null ? realmGet$address() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{center:");
        // Links print only the target class name, so toString never walks into linked objects or
        // loops on cycles.
        stringBuilder.append(realmGet$center() != null ? "FavoritePoint" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{extent:");
        stringBuilder.append(realmGet$extent() != null ? "FavoriteExtent" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{geometry:");
        stringBuilder.append(realmGet$geometry() != null ? realmGet$geometry() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updateTime:");
        stringBuilder.append(realmGet$updateTime() != null ? realmGet$updateTime() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cadastreID:");
        stringBuilder.append(realmGet$cadastreID() != null ? realmGet$cadastreID() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cadastreNumber:");
        stringBuilder.append(realmGet$cadastreNumber() != null ? realmGet$cadastreNumber() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{favoritesUserData:");
        stringBuilder.append(realmGet$favoritesUserData() != null ? "FavoritesUserData" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Lets other proxies and the static helpers read this object's realm and row when linking,
        // copying or inserting it.
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash is built from the realm path, table name and row index, the same three values
        // equals compares, so equal proxies hash alike. The row index is folded to 32 bits by XOR
        // with its upper half: row 5 gives 5, and row 4294967297 (2^32 + 1) gives 0.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass match means a plain unmanaged FavoriteItem is never equal to a proxy, even
        // with identical field values.
        if (o == null || getClass() != o.getClass()) return false;

        FavoriteItemRealmProxy aFavoriteItem = (FavoriteItemRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aFavoriteItem.proxyState.getRealm$realm().getPath();
        // Paths and table names are compared null-safely. Two distinct proxy instances are equal
        // when they name the same row of the same table in the same realm file.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aFavoriteItem.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
        return proxyState.getRow$realm().getIndex() == aFavoriteItem.proxyState.getRow$realm().getIndex();
    }

    public static String getSimpleClassName() {
        // Same string used as the schema class name in the column info lookup and the schema
        // builder.
        return "FavoriteItem";
    }
}
