/*
 * Derives an entity's object type and kind from the working settings. objectType finds excerpt
 * entries whose type equals cadastreTypeKey and returns either the entry's fixed value or the
 * named field, read from KRU data first, otherwise from the PKK feature with double quotes
 * stripped. objectKind maps that type to objKind through objectKinds. Both return an empty string
 * when nothing matches.
 */
@file:JvmName("NewOrderPresenterKt")

package com.zenvozo.kadastr.new_order.presenter

import com.zenvozo.kadastr.core.main.entity.CadastreFeature
import com.zenvozo.kadastr.core.manager.SettingsManager
import com.zenvozo.kadastr.core.utils.FeatureParser

val CadastreFeature.objectType: String?
    get() {
        val excerpt = cadastreTypeKey
        for (main in SettingsManager.getWorkingIdentify().kadastrru.excerpt) {
            if (main.type == excerpt) {
                when {
                    main.objType.field != null -> {
                        val kru = fullInfo?.kru
                        if (kru != null) {
                            // With KRU data present, a missing key or a non-string value gives an
                            // empty string without trying PKK.
                            val value = kru.values?.firstOrNull { it.key == main.objType.field }?.value
                            return value as? String ?: ""
                        }
                        // Без данных КРУ значение берётся из объекта ПКК
                        val feature = fullInfo?.pkk?.feature
                        // When neither source yields a value, the loop continues to later entries
                        // before returning empty.
                        if (feature != null) {
                            val fieldValue = FeatureParser.getFieldValue(feature, main.objType.field)
                            if (fieldValue != null) {
                                return fieldValue.replace("\"", "")
                            }
                        }
                    }
                    else -> {
                        return main.objType.value
                    }
                }
            }
        }
        return ""
    }

val CadastreFeature.objectKind: String?
    get() {
        val objectTypes = SettingsManager.getWorkingMain().kadastrru
        val objectType = objectType
        for (type in objectTypes.objectKinds) {
            if (type.type == objectType) {
                return type.objKind
            }
        }
        return ""
    }
