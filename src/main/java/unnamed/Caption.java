/*
 * Holds one caption's text, position and cached bounding box. setPosition marks the position valid
 * and sets bbox to null, so a box computed for the old position is dropped and has to be computed
 * again.
 */
package unnamed;

import android.graphics.Rect;

import com.beltanex.wikitudepremium.photo.WikitudeLolcatView;

/** Temporary, transient information about a single caption */
public class Caption {
	public String text;
	public Rect bbox;
	public int posX;
	public int posY;
	public boolean posValid;

	final WikitudeLolcatView view;

	public Caption(WikitudeLolcatView view) {
		this.view = view;
	}

	public void setPosition(int posX, int posY) {
		this.posValid = true;
		this.posX = posX;
		this.posY = posY;

		bbox = null; // invalidate
	}

	@Override public String toString() {
		return "Caption['" + text + "'; bbox " + bbox + "; pos " + posX + ", " + posY + "; posValid = " + posValid + "]";
	}
}
