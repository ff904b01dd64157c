/*
 * Loads a plan image for a cadastre feature from an image service, or returns null when anything
 * is missing or fails. It strips the export suffix from the configured URL and connects to the
 * service. When a parent feature is given, it takes the extent and layer settings from the
 * parent's side. It then fills the feature's ID, and the parent's ID if any, into each layer
 * definition template and requests one image with those definitions.
 */
package com.zenvozo.kadastr.ui.screen.main.panel.plan

import android.graphics.Bitmap
import android.util.Log

import com.zenvozo.carrymap.sdk.common.TrackCancel
import com.zenvozo.carrymap.sdk.geometry.Envelope
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.services.ags.image.AGSImageService
import com.zenvozo.kadastr.core.main.entity.CadastreFeature
import com.zenvozo.kadastr.core.manager.SettingsManager
import com.zenvozo.kadastr.core.models.identify.info.PlanLayerDef

class PlanUtils {
    companion object {
        fun loadPlan(originalFeature: CadastreFeature, parentFeature: CadastreFeature?): Bitmap? {
            // Without a geo object or a cadastre ID, no template can be filled, so the method
            // returns null before touching the network.
            val currentFeatureCadastreID = originalFeature.ownGeoObject?.getCadastreID(originalFeature.cadastreTypeKey) ?: return null
            try {
                var url = SettingsManager.getWorkingMain().kadastrru.cadastreOriginal.url
                // The image service is addressed by its base URL, without the export endpoint
                if (url.endsWith("/export")) {
                    // Seven is the length of "/export", so ".../MapServer/export" becomes
                    // ".../MapServer".
                    url = url.substring(0, url.length - 7)
                }
                val service = AGSImageService(url)
                if (!service.connect()) {
                    return null
                }
                // With a parent, the image frames the parent's extent rather than the object's
                // own.
                val envelope = if (parentFeature == null) {
                    originalFeature.extent
                } else {
                    parentFeature.extent
                } ?: return null
                // A null bound makes the `!!` throw, which the catch below turns into a null
                // result.
                val objectEnvelope = Envelope(
                    envelope.xmin!!,
                    envelope.ymin!!,
                    envelope.xmax!!,
                    envelope.ymax!!,
                    SpatialReference(102100)
                )
                val defs = HashMap<Int, String>()
                val plan = originalFeature.plan ?: return null
                val propertyObject = plan.properties.find { p -> p.id == "plan_object" }
                val propertyParent = plan.properties.find { p -> p.id == "plan_parent" }
                // The "plan_parent" property applies only when a parent is passed; if the chosen
                // one is absent, no image is requested.
                val property = if (parentFeature == null) propertyObject else propertyParent
                if (property == null) {
                    return null
                }
                val layerIds = (property.layers ?: listOf()).toIntArray()
                val layerDefs = property.layerDefs ?: listOf()
                val parentFeatureCadastreID = if (parentFeature == null) {
                    null
                } else {
                    // A parent without an ID returns null instead of leaving "{parent_id}"
                    // unfilled.
                    parentFeature.ownGeoObject?.getCadastreID(parentFeature.cadastreTypeKey)
                        ?: return null
                }
                layerDefs.forEach { layerDef: PlanLayerDef ->
                    if (layerDef.id != null) {
                        // Placeholders are matched ignoring case. Entries without an ID or
                        // template are skipped, and a later entry with the same ID overwrites an
                        // earlier one.
                        var template = layerDef.template?.replace("{object_id}", currentFeatureCadastreID, true)
                        if (parentFeatureCadastreID != null) {
                            template = template?.replace("{parent_id}", parentFeatureCadastreID, true)
                        }
                        template?.let {
                            defs[layerDef.id!!] = it
                        }
                    }
                }
                // The image uses the envelope's own spatial reference, so the request and response
                // share the same coordinates.
                return service.requestImage(
                    objectEnvelope,
                    objectEnvelope.spatialReference,
                    768,
                    1024,
                    96,
                    layerIds,
                    defs,
                    null,
                    TrackCancel()
                )
            } catch (e: Exception) {
                Log.d("", "")
            }
            return null
        }
    }
}
