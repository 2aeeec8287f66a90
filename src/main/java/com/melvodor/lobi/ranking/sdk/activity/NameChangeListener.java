/*
 * Dialog click handler that reads the new name from the EditText and submits it as a ProfileTask
 * on API.sExecutor, off the click thread. SubmitCallback receives the result and, on success,
 * loads the stored url into the WebView.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.melvodor.lobi.ranking.sdk.net.API;
import com.melvodor.lobi.ranking.sdk.net.ProfileTask;

final class NameChangeListener implements DialogInterface.OnClickListener {
    final RankingActivity activity;
    final EditText input;
    final String url;

    NameChangeListener(RankingActivity activity, EditText input, String url) {
        this.activity = activity;
        this.input = input;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // The text is read at click time, so it is whatever was entered when the button was
        // pressed; an empty string is sent unchanged.
        final String newName = input.getText().toString();
        final API.Callback callback = new SubmitCallback(this);
        final ProfileTask task = new ProfileTask(callback, newName);

        API.sExecutor.execute(task);
    }

}
