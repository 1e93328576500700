/*
 * Forwards each data-set change or invalidation to the held adapter. That lets the adapter notify
 * its own observers in turn.
 */
package unnamed;

import android.database.DataSetObserver;

import com.beltanex.wikitudepremium.ImageAdapter;

public class ImageAdapterObserver extends DataSetObserver {

  final ImageAdapter adapter;

  private ImageAdapterObserver(final ImageAdapter adapter) {
    super();
    this.adapter = adapter;
  }

  // the second argument is not used
  public ImageAdapterObserver(final ImageAdapter adapter, final ImageAdapterObserver other) {
    this(adapter);
  }

  @Override
  public void onChanged() {
    this.adapter.notifyDataSetChanged();
  }

  @Override
  public void onInvalidated() {
    this.adapter.notifyDataSetInvalidated();
  }
}
