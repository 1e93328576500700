/*
 * Dialog button handler for the advanced search screen with an empty onClick, so the button does
 * nothing beyond the dialog's own handling.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeAdvancedSearch;

public final class DismissClickListener implements DialogInterface.OnClickListener
{

    final WikitudeAdvancedSearch search;

    public DismissClickListener(WikitudeAdvancedSearch search)
    {
        super();
        this.search = search;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
