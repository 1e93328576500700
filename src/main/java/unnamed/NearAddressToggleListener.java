/*
 * Switches the advanced search's address input on when the near_address radio button becomes
 * checked and off for any other choice in the group, so address entry follows the current
 * selection.
 */
package unnamed;

import android.widget.RadioGroup;

import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeAdvancedSearch;

public final class NearAddressToggleListener implements
		RadioGroup.OnCheckedChangeListener {

	final WikitudeAdvancedSearch search;

	public NearAddressToggleListener(WikitudeAdvancedSearch search) {
		this.search = search;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.near_address) {
			WikitudeAdvancedSearch.enableAddressInputFor(this.search);
		} else {
			WikitudeAdvancedSearch.disableAddressInputFor(this.search);
		}
	}
}
