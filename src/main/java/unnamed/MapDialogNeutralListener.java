/*
 * Dialog button listener that does nothing on click. It keeps a map reference that it never uses.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeMap;

public final class MapDialogNeutralListener implements DialogInterface.OnClickListener {
  final WikitudeMap map;

  public MapDialogNeutralListener(final WikitudeMap map) {
    this.map = map;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int id) {
    // do nothing
  }
}
