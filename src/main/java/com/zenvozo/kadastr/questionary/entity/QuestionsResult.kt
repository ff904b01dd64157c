package com.zenvozo.kadastr.questionary.entity

/** Answer of the questionnaire server; no content when there is none or loading failed. */
class QuestionsResult {
    var content: QuestionsContent? = null
}
