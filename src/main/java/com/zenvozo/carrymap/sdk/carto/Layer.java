package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.common.PropertySet;
import com.zenvozo.carrymap.sdk.io.StreamSerialize;
import com.zenvozo.carrymap.sdk.map.layer.ILayer;
import com.zenvozo.carrymap.sdk.map.layer.IVisibilityLayer;

/**
 * Base class for entire layer hierarchy. The type of the layer can be
 * determined from type property.
 * 
 */
public class Layer extends StreamSerialize implements ILayer, IVisibilityLayer {

	/**
	 * Layer representation types. Each type has an integer ID and a string name;
	 * {@link Layer#getType()} returns the string name of the layer type.
	 */
	public enum Type {

		/**
		 * These ids must match the values Native.LayerGetType returns; find maps them back.
		 */
		FEATURE(5001, "feature"), GROUP(5002, "group"), RASTER(5011, "raster"), GEO(5019, "geo");

		public final int id;
		public final String name;

		Type(int id, String name) {
			this.id = id;
			this.name = name;
		}

		/**
		 * An unknown id throws. create catches this and falls back to a plain Layer, while getType
		 * lets it propagate.
		 */
		public static Type find(int type) {
			for (Type t : Type.values()) {
				if (t.id == type) {
					return t;
				}
			}
			throw new IllegalArgumentException("Unknown layer type id.");
		}

	}

	protected Layer(long handle) {
		super(handle);
	}

	@Override
	public String getUid() {
		// UID takes precedence over ID. The result is null when neither property exists.
		PropertySet propertySet = getProperties();
		if (propertySet.exists("UID")) {
			return String.valueOf(propertySet.get("UID"));
		} else if (propertySet.exists("ID")) {
			return String.valueOf(propertySet.get("ID"));
		}
		return null;
	}

	public int getId() {
		return Native.LayerGetId(getHandle());
	}

	@Override
	public String getType() {
		return Type.find(Native.LayerGetType(getHandle())).name;
	}

	@Override
	public String getName() {
		return Native.LayerGetName(getHandle());
	}

	public void setName(String name) {
		Native.LayerSetName(getHandle(), name);
	}

	public boolean isValid() {
		return Native.LayerIsValid(getHandle());
	}

	public double getMinimumScale() {
		return Native.LayerGetMinmumScale(getHandle());
	}

	public void setMinimumScale(double scale) {
		Native.LayerSetMinimumScale(getHandle(), scale);
	}

	public double getMaximumScale() {
		return Native.LayerGetMaximumScale(getHandle());
	}

	public void setMaximumScale(double scale) {
		Native.LayerSetMaximumScale(getHandle(), scale);
	}

	@Override
	public boolean isVisible() {
		return Native.LayerGetVisible(getHandle());
	}

	@Override
	public void setVisible(boolean visible) {
		Native.LayerSetVisible(getHandle(), visible);
	}

	public boolean isActiveOnScale(double scale) {
		return Native.LayerIsActiveOnScale(this.getHandle(), scale);
	}

	public boolean isExpanded() {
		return Native.LayerGetExpanded(getHandle());
	}

	public void setExpanded(boolean expanded) {
		Native.LayerSetExpanded(getHandle(), expanded);
	}

	public PropertySet getProperties() {
		long handle = Native.LayerGetProprties(getHandle());
		if (handle != 0) {
			return new PropertySet(handle);
		}
		return null;
	}

	/**
	 * Hash and equality are based on the UID, so two wrappers with the same UID are equal whatever
	 * their handles are. A layer with no UID is compared by its handle.
	 */
	@Override
	public int hashCode() {
		String uid = getUid();
		return uid != null ? uid.hashCode() : Long.hashCode(getHandle());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The classes must match exactly, so a FeatureLayer never equals a plain Layer with the
		// same UID.
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		Layer other = (Layer) obj;
		String uid = getUid();
		return uid != null ? uid.equals(other.getUid()) : other.getUid() == null && getHandle() == other.getHandle();
	}

	public static Layer create(long handle) {

		try {
			// Picks the wrapper subclass from the native type. GEO gets a plain Layer, and so does
			// any id that find rejects.
			switch (Type.find(Native.LayerGetType(handle))) {
			case FEATURE:
				return new FeatureLayer(handle);
			case GROUP:
				return new GroupLayer(handle);
			case RASTER:
				return new RasterLayer(handle);
			default:
				return new Layer(handle);
			}
		} catch (Exception e) {
			return new Layer(handle);
		}

	}

}
