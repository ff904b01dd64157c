package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.IValueFormat;
import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.display.DisplayTransformation;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.geodatabase.FieldInfo;
import com.zenvozo.carrymap.sdk.geodatabase.InplaceCodedValueDomain;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.layer.ILegendLayer;

import java.util.UUID;

/**
 * The class that represents feature layers on maps. It displays features by
 * assigned symbols.
 */
public final class FeatureLayer extends DisplayTable implements IGeoLayer, ILegendLayer {

	/**
	 * The geo view of the same native layer; getSpatialReference and getFullExtent delegate to it.
	 */
	private final GeoLayer geoLayer;

	public FeatureLayer() {
		super(Native.FeatureLayerCreate());
		// Unlike the name and feature class constructors, this one sets no UID property.
		geoLayer = cast(Layer.Type.GEO.id, GeoLayer.class);
	}

	protected FeatureLayer(long handle) {
		super(handle);
		geoLayer = cast(Layer.Type.GEO.id, GeoLayer.class);
	}

	public FeatureLayer(String name) {
		super(Native.FeatureLayerCreate());
		setName(name);
		// The random UID is what Layer.getUid, equals and hashCode rely on.
		getProperties().set("UID", UUID.randomUUID().toString());
		geoLayer = cast(Layer.Type.GEO.id, GeoLayer.class);
	}

	public FeatureLayer(FeatureClass fc) {
		// Built from the feature class handle, and the layer takes the class's name.
		super(Native.FeatureLayerFromFeatureClass(fc.getHandle()));
		setName(fc.getName());
		getProperties().set("UID", UUID.randomUUID().toString());
		geoLayer = cast(Layer.Type.GEO.id, GeoLayer.class);
	}

	/**
	 * Returns the FeatureClass instance that stores features to be displayed.
	 * 
	 * @return The FeatureClass instance that stores features to be displayed.
	 */
	public FeatureClass getFeatureClass() {
		// A zero handle means no feature class is attached, so null is returned.
		long handle = Native.FeatureLayerGetFeatureClass(getHandle());
		if (handle != 0) {
			return new FeatureClass(handle);
		}
		return null;
	}

	/**
	 * Sets the FeatureClass instance that stores features to be displayed.
	 * 
	 * @param fc
	 *            The FeatureClass instance that stores features to be displayed.
	 */
	public void setFeatureClass(FeatureClass fc) {
		Native.FeatureLayerSetFeatureClass(getHandle(), fc.getHandle());
	}

	@Override
	public SpatialReference getSpatialReference() {
		return geoLayer.getSpatialReference();
	}

	@Override
	public Envelope getFullExtent() {
		return geoLayer.getFullExtent();
	}

	/**
	 * Gets a symbol describing display style of a particular feature.
	 * 
	 * @param id
	 *            a feature OID.
	 * @return a symbol describing display style of a particular feature.
	 */
	public Symbol getFeatureSymbol(long id) {
		long handle = Native.FeatureLayerGetFeatureSymbol(getHandle(), id);
		if (handle != 0) {
			return Symbol.create(handle);
		}
		return null;
	}

	public int getRendererCount() {
		return Native.FeatureLayerGetRendererCount(getHandle());
	}

	/**
	 * Returns null for a zero handle. A non-feature renderer at this index fails the cast with
	 * ClassCastException.
	 */
	public FeatureRenderer getRenderer(int index) throws IllegalArgumentException {
		long handle = Native.FeatureLayerGetRenderer(getHandle(), index);
		if (handle != 0) {
			return (FeatureRenderer) SymbologyRenderer.create(handle);
		}
		return null;
	}

	public <T extends FeatureRenderer>T getRenderer(Class<T> classOfT) {

		// Matches when the renderer is an instance of classOfT. The count is read
		// again on each pass, and null is returned when nothing matches.
		for (int i = 0; i < this.getRendererCount(); i++) {
			final FeatureRenderer renderer = this.getRenderer(i);
			if (!classOfT.isInstance(renderer)) {
				continue;
			}
			return (T) renderer;
		}
		return null;
	}

	public void addRenderer(FeatureRenderer renderer) {
		Native.FeatureLayerAddRenderer(getHandle(), renderer.getHandle());
	}

	public void removeRenderer(FeatureRenderer renderer) {
		Native.FeatureLayerRemoveRenderer(getHandle(), renderer.getHandle());
	}

	/**
	 * Gets the name of the feature class that provides geometries and attributes
	 * for this layer.
	 * 
	 * @return The name of the feature class.
	 */
	public String getFeatureClassName() {
		return Native.FeatureLayerGetFeatureClassName((getHandle()));
	}

	/**
	 * Sets the name of the feature class that provides geometries and attributes
	 * for this layer.
	 * 
	 */
	public void setFeatureClassName(String featureClassName) {
		Native.FeatureLayerSetFeatureClassName(this.getHandle(), featureClassName);
	}

	/**
	 * Gets the distance (in pixels) that defines the "closeness" of the feature to
	 * the pointer coordinates.
	 * 
	 * @param defaultTransformation
	 *            the display transformation.
	 * @return The distance (in pixels) that defines the "closeness" of the feature
	 *         to the pointer coordinates.
	 */
	public double getTolerance(DisplayTransformation defaultTransformation) {
		return Native.FeatureLayerGetTolerance(this.getHandle(), defaultTransformation.getHandle());
	}

	/**
	 * Tells whether the layer is selectable
	 * 
	 * @return Returns true if the layer is selectable
	 */
	public boolean isSelectable() {
		return Native.FeatureLayerGetSelectable(this.getHandle());
	}

	/**
	 * Sets the flag indicating that this layer accepts selection requests
	 * 
	 * @param value
	 *            For true the layer accepts selection requests, false - feature
	 *            layers do not support selection
	 */
	public void setSelectable(boolean value) {
		Native.FeatureLayerSetSelectable(this.getHandle(), value);
	}

	public double getDrawingWidth() {
		return Native.FeatureLayerGetDrawingWidth(this.getHandle());
	}

	public void setDrawingWidth(double drawingWidth) {
		Native.FeatureLayerSetDrawingWidth(this.getHandle(), drawingWidth);
	}

	public boolean isDrawingWidthScaleDependent() {
		return Native.FeatureLayerGetDrawingWidthScaleDependent(this.getHandle());
	}

	public void setDrawingWidthScaleDependent(boolean scaleDependent) {
		Native.FeatureLayerSetDrawingWidthScaleDependent(this.getHandle(), scaleDependent);
	}

	public double getReferenceScale() {
		return Native.FeatureLayerGetReferenceScale(this.getHandle());
	}

	public void setReferenceScale(double referenceScale) {
		Native.FeatureLayerSetReferenceScale(this.getHandle(), referenceScale);
	}

	/**
	 * Returns the field's value format only when it is an InplaceCodedValueDomain. An unnamed
	 * field, no format or any other format gives null.
	 */
	public InplaceCodedValueDomain getInplaceCodedValueDomain(Field field) {
		String fieldName = field.getName();
		if (fieldName == null) {
			return null;
		}
		FieldInfo fieldInfo = getFieldInfo(fieldName);
		IValueFormat valueFormat = fieldInfo.getValueFormat();
		if (valueFormat == null) {
			fieldInfo.dispose();
			return null;
		}
		if (valueFormat instanceof InplaceCodedValueDomain) {
			return (InplaceCodedValueDomain) valueFormat;
		}
		return null;
	}

	/**
	 * Finds the code whose display name equals name, and the first match wins. A null name, no
	 * domain or no match gives null. The domain is disposed on both the hit and the miss path.
	 */
	public Object getDomainCode(Field field, String name) {
		if (name == null) {
			return null;
		}
		InplaceCodedValueDomain cvd = getInplaceCodedValueDomain(field);
		if (cvd == null) {
			return null;
		}
		int count = cvd.getCodeCount();
		for (int i = 0; i < count; i++) {
			if (name.equals(cvd.getCodeName(i))) {
				Object codeValue = cvd.getCodeValue(i);
				cvd.dispose();
				return codeValue;
			}
		}
		cvd.dispose();
		return null;
	}

	public String getTemplatePath() {
		// Whatever the property holds is turned into text with String.valueOf.
		return String.valueOf(getProperties().get("TemplatePath"));
	}

	@Override
	public FeatureLegend getLegend() {
		// The legend comes only from a ShapeRenderer's symbol assigner. With no feature class,
		// Geometry.Type.EMPTY is passed as the geometry type.
		ShapeRenderer rendererBase = getRenderer(ShapeRenderer.class);
		FeatureClass featureClass = getFeatureClass();
		if (rendererBase != null) {
			SymbolAssigner symbolAssigner = rendererBase.getSymbolAssigner();
			if (symbolAssigner != null) {
				return symbolAssigner.getLegendInfo((featureClass == null ? Geometry.Type.EMPTY
						: featureClass.getGeometryType()));
			}
		}
		return null;
	}

}
