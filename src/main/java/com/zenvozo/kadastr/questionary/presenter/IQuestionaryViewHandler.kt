package com.zenvozo.kadastr.questionary.presenter

import com.zenvozo.kadastr.questionary.entity.QuestionsContent

/**
 * Events of the questionnaire screen, handled by its presenter.
 */
interface IQuestionaryViewHandler {
    fun questionaryViewDidLoad(content: QuestionsContent?)
    fun questionaryViewDidSendClicked()
    fun questionaryViewWillBeDismissed()
}
