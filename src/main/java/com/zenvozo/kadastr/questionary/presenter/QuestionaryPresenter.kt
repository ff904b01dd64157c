package com.zenvozo.kadastr.questionary.presenter

import com.zenvozo.kadastr.questionary.entity.QuestionsContent
import com.zenvozo.kadastr.questionary.service.QuestionaryService
import com.zenvozo.kadastr.questionary.view.IQuestionaryView
import com.zenvozo.kadastr.ui.Activity
import java.lang.ref.WeakReference

/**
 * Shows the questions and sends the answers. The view marks the chosen items on the same
 * content, so sending reads them from there.
 */
class QuestionaryPresenter<DEActivity : Activity> : IQuestionaryViewHandler {
    var view: WeakReference<IQuestionaryView<DEActivity>>? = null
    private var _content: QuestionsContent? = null

    override fun questionaryViewDidLoad(content: QuestionsContent?) {
        _content = content ?: return
        view?.get()?.questionaryViewApply(content)
    }

    override fun questionaryViewDidSendClicked() {
        _content?.let { QuestionaryService().sendAnswers(it) }
        view?.get()?.questionaryViewDismiss()
    }

    override fun questionaryViewWillBeDismissed() {}
}
