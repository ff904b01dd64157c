/*
 * Checks a cadastre number's format for a cadastre type. It maps the type name to a lenGroup value
 * and passes that to CadastreType.CheckForFinal. Empty numbers fail, and a null or unlisted type
 * passes.
 */
package com.zenvozo.kadastr.core.main.service

import com.zenvozo.kadastr.core.models.identify.info.CadastreType

fun CadastreType.validate(cadastreNumber: String): Boolean {
    if(cadastreNumber.isEmpty())
        return false

    if(type != null){
        var lenGroup: Int = 1

        // For example, "kvartal" leads to CheckForFinal(number, 3).
        when(type){
            "flat","oks","parcel" -> lenGroup = 4
            "kvartal" -> lenGroup = 3
            "rayon" -> lenGroup = 2
            "okrug" -> lenGroup = 1
            else -> return true
        }
        return CadastreType.CheckForFinal(cadastreNumber,lenGroup)
    }
    else return true
}
