package unnamed;

public interface SliderListener {
	void onItemAdded(VerticalSlider slider);
	void onItemUpdated(VerticalSlider slider, int index, boolean selected);
	void onItemRemoved(VerticalSlider slider);
}
