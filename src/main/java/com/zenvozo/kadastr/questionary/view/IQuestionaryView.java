/*
 * Declares the questionnaire screen calls a presenter uses: get its hosting fragment, fill in the
 * given questions, and close the screen, which the presenter does after sending.
 */
package com.zenvozo.kadastr.questionary.view;

import com.zenvozo.kadastr.account.decommon.DEFragment;
import com.zenvozo.kadastr.questionary.entity.QuestionsContent;
import com.zenvozo.kadastr.ui.Activity;

/**
 * The questionnaire screen as its presenter sees it.
 */
public interface IQuestionaryView<DEActivity extends Activity> {
    DEFragment<DEActivity> getQuestionaryViewFragment();

    void questionaryViewApply(QuestionsContent content);

    void questionaryViewDismiss();
}
