/*
 * Shows a back button that removes this fragment and a write button that opens a mail chooser. The
 * letter is addressed to the feedback address from resources and uses the app name as its subject.
 */
package com.zenvozo.kadastr.ui.screen.main.legend.feedback;

import android.content.Intent;
import android.net.Uri;

import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ui.Fragment;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

/**
 * Feedback: a letter to the makers, written in the user's mail app.
 */
@Layout(layoutName = "frg_feedback")
public class FeedbackFragment extends Fragment<MainActivity> {

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        findViewById(R.id.frg_feedback_back).setOnClickListener(v ->
                getCastActivity().getSupportFragmentManager().beginTransaction().remove(this).commit());
        findViewById(R.id.frg_feedback_write).setOnClickListener(v -> {
            // ACTION_SENDTO with a mailto URI limits the candidates to apps that handle mail
            // links.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The chooser is shown on each tap instead of going straight to a default app.
            startActivity(Intent.createChooser(intent, getString(R.string.choose_app)));
        });
    }
}
