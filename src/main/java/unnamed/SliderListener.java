/*
 * Callbacks a VerticalSlider listener receives on press, value change and release.
 */
package unnamed;

public interface SliderListener {
	void onSliderPressed(VerticalSlider slider);
	void onSliderValueChanged(VerticalSlider slider, int value, boolean fromTouch);
	void onSliderReleased(VerticalSlider slider);
}
