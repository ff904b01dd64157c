package com.zenvozo.kadastr.questionary.entity

import java.io.Serializable

/** A questionnaire: "multiselect" type allows several answers, any other one. */
class QuestionsContent : Serializable {
    var type: String? = null
    var caption: String? = null
    var detail: String? = null
    var items: ArrayList<QuestionsItem>? = null
}
