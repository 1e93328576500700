/*
 * Builds a list row as a vertical LinearLayout with a bold black numbered title over a dark grey
 * subtitle, both filling the row's width. The constructor formats the title from index, while
 * setTitle and setSubtitle replace the text verbatim, so a caller reusing the row must supply the
 * number itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeList;

public class PlaceListItemView extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;
    final WikitudeList list;
    
    public PlaceListItemView(WikitudeList list,Context context, int index, String title, 
    		String subTitle, boolean showCurrentLocation) {
        super(context);
        this.list = list;
        this.setOrientation(VERTICAL);

        titleView = new TextView(context);
        if(showCurrentLocation) {
        	if(title.startsWith("Current Location") || title.startsWith("CurrentLocation")) {
        		titleView.setText(list.getString(R.string.current_location));
        	} else {
        		// With a current-location row in the list the index is lowered by one, so the item
        		// after that row reads "1.".
        		titleView.setText((index-1) + ". " + title);
        	}
        } else {
        	titleView.setText((index) + ". " + title);
        }
        titleView.setTextSize(16f);
        titleView.setTextColor(Color.BLACK);
        // An empty family name gives the default font in bold.
        titleView.setTypeface(Typeface.create("", Typeface.BOLD));
        addView(titleView, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        subtitleView = new TextView(context);
        subtitleView.setText(subTitle);
        subtitleView.setTextColor(Color.DKGRAY);
        addView(subtitleView, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }
}
