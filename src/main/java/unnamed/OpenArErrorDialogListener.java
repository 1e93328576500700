/*
 * Click listener for an alert dialog of the OpenAR activity. onClick finishes the activity, which
 * has no view of its own, so the caller is back on top.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.openar.ViewOpenARActivity;

/**
 * Click listener for an alert dialog of the OpenAR activity; a click finishes the activity.
 */
public final class OpenArErrorDialogListener implements DialogInterface.OnClickListener {

    final ViewOpenARActivity activity;

    public OpenArErrorDialogListener(final ViewOpenARActivity owner) {
        activity = owner;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int buttonId) {
        activity.finish();
    }
}
