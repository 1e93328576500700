/*
 * Runnable that calls the map's static refreshMap with the held map, so a refresh can be posted to
 * a handler.
 */
package unnamed;

import com.beltanex.wikitudepremium.WikitudeMap;

public final class MapRefreshRunnable implements Runnable {
  final WikitudeMap map;

  public MapRefreshRunnable(final WikitudeMap map) {
    this.map = map;
  }

  @Override
  public void run() {
    WikitudeMap.refreshMap(this.map);
  }
}
