/*
 * Dialog button listener that opens the system security settings screen. It fires an intent with
 * Settings.ACTION_SECURITY_SETTINGS from the search screen.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.beltanex.wikitudepremium.WikitudeSimpleSearch;

public final class SecuritySettingsListener implements DialogInterface.OnClickListener {
  final WikitudeSimpleSearch search;

  public SecuritySettingsListener(final WikitudeSimpleSearch search) {
    this.search = search;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    this.search.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
  }
}
