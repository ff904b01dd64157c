/*
 * Maps each excerpt format to its button id and event name, and Create does the reverse lookup
 * from a clicked button id.
 */
package com.zenvozo.kadastr.order_info.entity

import com.zenvozo.kadastr.R

enum class ExcerptFileType
{
    pdf, xml;

    companion object
    {
        // Scans all values in order and returns null when no button id matches.
        fun Create(rID: Int): ExcerptFileType?
        {
            values().forEach { if(it.getViewRID() == rID) return it }
            return null
        }
    }

    fun getEventName(): String
    {
        return when(this)
        {
            pdf -> "excerpt_pdf"
            xml -> "excerpt_xml"
        }
    }

    fun getViewRID(): Int
    {
        return when(this)
        {
            pdf -> R.id.frg_order_info_excerpt_button_pdf
            xml -> R.id.frg_order_info_excerpt_button_xml
        }
    }
}
