/*
 * Click listener for an alert dialog of the OpenAR activity. onClick ignores both the dialog and
 * the button, so only the dialog's default handling applies, and the activity field is never read.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.openar.ViewOpenARActivity;

/**
 * Click listener for an alert dialog of the OpenAR activity; clicks are ignored.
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
    }
}
