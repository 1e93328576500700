/*
 * Feeds one page of MapMarker items to a list view, one PlaceListItemView per row. Rows are
 * numbered across pages from page and pageSize, so page starts at 1. A recycled view is relabelled
 * in place instead of rebuilt. When showCurrentLocation is set, a current-location entry gets a
 * localized title and the other rows are numbered one lower.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeList;

import java.util.List;

/**
 * 
 *	Adapter class for the place list. Builds a PlaceListItemView.
 *	@see PlaceListItemView
 *
 */
public class PlaceListAdapter extends BaseAdapter {

    final WikitudeList list;
    private Context context;
    /**
     * Each element is cast to MapMarker in getView.
     */
    private List items;
    
    private int page = 0;
    private int pageSize = 0;
    private boolean showCurrentLocation = false;

    public PlaceListAdapter(WikitudeList list, Context ctx, List items, int page, int pageSize, boolean showCurrentLocation) {
        super();
        this.list = list;
        this.context = ctx;
        this.items = items;
        this.page = page;
        this.pageSize = pageSize;
        this.showCurrentLocation = showCurrentLocation;
    }
    
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	WikitudeApplication app = (WikitudeApplication)list.getApplication();
    	
        PlaceListItemView itemView;
        // The new view gets the 1-based overall number; for example page 2, pageSize 10 and
        // position 0 give 11. PlaceListItemView applies the current-location offset itself.
        if (convertView == null) 
            itemView = new PlaceListItemView(list,this.context, pageSize * (page-1) + position + 1, 
        			((MapMarker)items.get(position)).getTitle(), 
        			((MapMarker)items.get(position)).getDistanceText(app.distanceUnit),
        			showCurrentLocation);
        else {
        	String title = ((MapMarker)items.get(position)).getTitle();
        	itemView = (PlaceListItemView)convertView;
        	if(showCurrentLocation) {
        		if(title.startsWith("Current Location") || title.startsWith("CurrentLocation")) {
        			itemView.setTitle(list.getString(R.string.current_location));
        		} else {
        			// Mirrors the new-view case: with page 1, pageSize 10 and the current location
        			// at position 0, position 1 is labelled "1.".
        			itemView.setTitle((pageSize * (page-1) + position) + ". " + title);
        		}
        	} else {
        		itemView.setTitle((pageSize * (page-1) + position +1) + ". " + title);
        	}
            itemView.setSubtitle(((MapMarker)items.get(position)).getDistanceText(app.distanceUnit));
        }
        return itemView;
    }
}
