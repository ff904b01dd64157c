/*
 * Builds the questionnaire screen in two steps. createView makes the fragment that carries the
 * content. createViewHandler then wraps that view in a presenter, so the view must be created
 * first. This builder does not hand the presenter to the view, so the caller has to connect them.
 */
package com.zenvozo.kadastr.questionary

import com.zenvozo.kadastr.questionary.entity.QuestionsContent
import com.zenvozo.kadastr.questionary.presenter.IQuestionaryViewHandler
import com.zenvozo.kadastr.questionary.presenter.QuestionaryPresenter
import com.zenvozo.kadastr.questionary.view.IQuestionaryView
import com.zenvozo.kadastr.questionary.view.QuestionaryFragment
import com.zenvozo.kadastr.ui.Activity
import java.lang.ref.WeakReference

class QuestionaryBuilder<DEActivity : Activity> {

    fun createView(content: QuestionsContent): IQuestionaryView<DEActivity> {
        val view = QuestionaryFragment<DEActivity>()
        view.content = content
        return view
    }

    /** The presenter holds the view only weakly. */
    fun createViewHandler(view: IQuestionaryView<DEActivity>): IQuestionaryViewHandler {
        val presenter = QuestionaryPresenter<DEActivity>()
        presenter.view = WeakReference(view)
        return presenter
    }
}
