package com.zenvozo.kadastr.questionary.entity

import java.io.Serializable

/** One answer of a questionnaire; the server's id goes back with the answers. */
class QuestionsItem : Serializable {
    var id: String? = null
    var caption: String? = null
    var isSelected: Boolean? = null
}
