/*
 * Click handler for a list dialog button; it keeps the list activity but its onClick body is
 * empty.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeList;

public final class IgnoreListDialogListener implements DialogInterface.OnClickListener {
	final WikitudeList list;

	public IgnoreListDialogListener(WikitudeList list) {
		this.list = list;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
