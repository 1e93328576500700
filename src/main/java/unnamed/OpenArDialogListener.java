/*
 * Button listener for a dialog of the OpenAR activity. onClick does nothing, so a click gets only
 * the dialog's own default handling, and the stored activity is never read.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.openar.ViewOpenARActivity;

/**
 * Click listener for a dialog of the OpenAR activity; clicks are ignored.
 */
public final class OpenArDialogListener implements DialogInterface.OnClickListener {

    final ViewOpenARActivity activity;

    public OpenArDialogListener(final ViewOpenARActivity owner) {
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
