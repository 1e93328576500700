package unnamed;

public interface SliderListener {
	void onItemAdded(VerticalSlider slider);
	void onItemUpdated(VerticalSlider slider, int value, boolean fromTouch);
	void onItemRemoved(VerticalSlider slider);
}
