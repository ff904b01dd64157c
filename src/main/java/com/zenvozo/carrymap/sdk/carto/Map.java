package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.common.PropertySet;
import com.zenvozo.carrymap.sdk.display.DisplayTransformation;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;
import com.zenvozo.carrymap.sdk.identify.Identifiable;
import com.zenvozo.carrymap.sdk.identify.IdentifyResult;
import com.zenvozo.carrymap.sdk.io.StreamSerialize;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Represents a single map. The Map contains the layers to display as well as
 * some properties associated with the display.
 */
public final class Map extends StreamSerialize {

	/**
	 * The property key that stores a map unique identifier
	 */
	public static final String PROPERTY_UID = "UID";

	public Map() {
		super(Native.MapCreate());
	}

	/**
	 * The stream is loaded into a freshly created native map.
	 */
	public Map(InputStream in) {
		super(Native.MapCreate());
		load(in);
	}

	public Map(long handle) {
		// The handle goes to the catalog loader along with the default locale string, for example
		// "en_US". It is not wrapped directly as in the other constructors.
		super(Native.MapCatalogLoadMap(handle, 0, Locale.getDefault().toString()));
	}

	public String getUid() {
		return (String) getProperties().get(PROPERTY_UID);
	}

	public String getName() {
		return Native.MapGetName(getHandle());
	}

	public void setName(String name) {
		Native.MapSetName(getHandle(), name);
	}

	public Envelope getFullExtent() {
		// The extent is tagged with the map's current spatial reference.
		return new Envelope(Native.MapGetFullExtent(getHandle()), getSpatialReference());
	}

	public SpatialReference getSpatialReference() {
		return new SpatialReference(Native.MapGetSpatialReference(getHandle()));
	}

	public void setSpatialReference(SpatialReference spatialReference) {
		Native.MapSetSpatialReference(getHandle(), spatialReference.getHandle());
	}

	public UnitConverter.LinearUnits getUnits() {
		// The native value is used as an index into LinearUnits, so the enum order must match the
		// native numbering. setUnits writes the ordinal back the same way.
		return UnitConverter.LinearUnits.values()[Native.MapGetUnits(getHandle())];
	}

	public void setUnits(UnitConverter.LinearUnits units) {
		Native.MapSetUnits(getHandle(), units.ordinal());
	}

	public double getMinimumScale() {
		return Native.MapGetMinimumScale(getHandle());
	}

	public void setMinimumScale(double scale) {
		Native.MapSetMinimumScale(getHandle(), scale);
	}

	public double getMaximumScale() {
		return Native.MapGetMaximumScale(getHandle());
	}

	public void setMaximumScale(double scale) {
		Native.MapSetMaximumScale(getHandle(), scale);
	}

	public double getReferenceScale() {
		return Native.MapGetReferenceScale(getHandle());
	}

	public void setReferenceScale(double scale) {
		Native.MapSetReferenceScale(getHandle(), scale);
	}

	/**
	 * The coordinates are written first. The map's spatial reference is then replaced by the
	 * envelope's, so the map adopts that reference as well.
	 */
	public void setFullExtent(Envelope envelope) {
		Native.MapSetFullExtent(getHandle(), envelope.getXMin(), envelope.getYMin(),
				envelope.getXMax(), envelope.getYMax());
		setSpatialReference(envelope.getSpatialReference());
	}

	public Symbol getForegroundSymbol() {
		long handle = Native.MapGetForegroundSymbol(getHandle());
		if (handle != 0) {
			return Symbol.create(handle);
		}
		return null;
	}

	public void setForegroundSymbol(Symbol s) {
		Native.MapSetForegroundSymbol(getHandle(), s.getHandle());
	}

	public PropertySet getProperties() {
		long handle = Native.MapGetProprties(getHandle());
		if (handle != 0) {
			return new PropertySet(handle);
		}
		return null;
	}

	/**
	 * Depth-first search: a layer's own UID is checked before its group children, and the first
	 * match is returned.
	 */
	public Layer getLayer(String uid) {
		for (Layer child : getLayers()) {
			if (uid.equals(child.getUid())) {
				return child;
			}
			if (child instanceof GroupLayer) {
				Layer currChild = ((GroupLayer) child).getLayer(uid);
				if (currChild != null) {
					return currChild;
				}
			}
		}
		return null;
	}

	/**
	 * Collects matches in depth-first order. A group that itself matches is added and is not
	 * searched further.
	 */
	public <Type extends Layer> List<Type> getLayers(Class<Type> c) {
		List<Type> result = new ArrayList<Type>();
		getLayers(c, getLayers(), result);
		return result;
	}

	public Layers getLayers() {
		long handle = Native.MapGetLayers(getHandle());
		if (handle != 0) {
			return new Layers(handle);
		}
		return null;
	}

	private <Type extends Layer> void getLayers(Class<Type> c, Collection<Layer> inList,
			List<Type> outList) {
		for (Layer layer : inList) {
			if (c.isInstance(layer)) {
				outList.add((Type) layer);
			} else if (layer instanceof GroupLayer) {
				getLayers(c, ((GroupLayer) layer).getLayers(), outList);
			}
		}
	}

	/**
	 * Returns the identify result for the specified point.
	 * 
	 * @param identifiable
	 *            an object used to format the identify result.
	 * @param point
	 *            a position that is projected to the spatial reference of the
	 *            transformation before identifying.
	 * @param transformation
	 *            the current active display transformation.
	 * @return an identify result or <code>null</code> if nothing was found.
	 */
	@Deprecated
	public IdentifyResult identify(Identifiable identifiable, GeoPoint point,
			DisplayTransformation transformation) {
		// The point is projected into the transformation's spatial reference before the native
		// lookup, and the result is reported in that same reference.
		GeoPoint transPoint = point.castToProjection(transformation.getSpatialReference());
		long handle = Native.MapIdentify(getHandle(), transPoint.x, transPoint.y,
				transformation.getHandle());
		if (handle != 0) {
			return new IdentifyResult(handle, identifiable, transformation.getSpatialReference());
		}
		return null;
	}

	/**
	 * Returns the identify result for the specified point using the given
	 * tolerance.
	 * 
	 * @param identifiable
	 *            an object used to format the identify result.
	 * @param point
	 *            a position that is projected to the spatial reference of the
	 *            transformation before identifying.
	 * @param transformation
	 *            the current active display transformation.
	 * @param tolerance
	 *            the detection looseness.
	 * @return an identify result or <code>null</code> if nothing was found.
	 */
	@Deprecated
	public IdentifyResult identify(Identifiable identifiable, GeoPoint point,
			DisplayTransformation transformation, double tolerance) {
		// Same projection as the overload above; tolerance is passed through unchanged.
		GeoPoint transPoint = point.castToProjection(transformation.getSpatialReference());
		long handle = Native.MapIdentifyWithTolerance(getHandle(), transPoint.x, transPoint.y,
				tolerance, transformation.getHandle());
		if (handle != 0) {
			return new IdentifyResult(handle, identifiable, transformation.getSpatialReference());
		}
		return null;
	}

}
