/*
 * Gives FileSerializeService a fixed file location for a serialized CadastreFeature, inside a
 * temp_to_delete folder under the app cache directory.
 */
package com.zenvozo.kadastr.new_order.service

import com.zenvozo.ade.core.ADE
import com.zenvozo.kadastr.core.main.entity.CadastreFeature
import com.zenvozo.kadastr.order_info.service.FileSerializeService

class NewOrderTempService() : FileSerializeService<CadastreFeature>(GetPath()) {
    companion object {
        fun GetPath(): String {
            val context = ADE.getContext()
            val tempPath = context.cacheDir.resolve("temp_to_delete")

            // Creates the folder before the path is used; a folder that already exists is left as
            // it is.
            tempPath.mkdirs()

            return "$tempPath/new_order_entity"
        }
    }
}
