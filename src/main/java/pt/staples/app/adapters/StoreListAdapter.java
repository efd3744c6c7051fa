/*
 * Lists stores by title with an optional distance from the user, and narrows that list by a typed
 * prefix. The caller's list is kept unchanged in origData, while displayData, a copy, is what the
 * widget shows. filter rebuilds displayData from origData and notifies the widget. getView shows
 * the distance row only when a current position was supplied.
 */
package pt.staples.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sylario.android.views.TextViewPlus;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import pt.staples.app.R;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.models.Store;

public class StoreListAdapter extends BaseAdapter {

    List<Store> origData;
    List<Store> displayData;
    LatLng myPos;
    LayoutInflater li;

    /**
     * storeList must be non-null because it is copied at once. currPos may be null, and then the
     * distances stay hidden.
     */
    public StoreListAdapter(List<Store> storeList, LatLng currPos, LayoutInflater inflater) {
        this.origData = storeList;
        this.displayData = new ArrayList<Store>(storeList);
        this.myPos = currPos;
        this.li = inflater;
    }

    @Override
    public int getCount() {
        // No null check is needed here because the constructor and filter always assign a list.
        return displayData.size();
    }

    @Override
    public Object getItem(int position) {
        return displayData != null && position >= 0 && position < displayData.size() 
                ? displayData.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return displayData != null && position >= 0 && position < displayData.size() 
                ? displayData.get(position).Id
                : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = li.inflate(R.layout.list_item_store_search_result, null);
            viewHolder = new ViewHolder();

            viewHolder.title = (TextViewPlus) convertView.findViewById(R.id.store_title_placeholder);
            viewHolder.distance = (TextViewPlus) convertView.findViewById(
                    R.id.store_distance_placeholder);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Store store = displayData.get(position);

        viewHolder.title.maybeSetText(store.Title);

        // Recycled rows may come from either branch, so visibility is set both ways, and only when
        // it actually differs.
        if (myPos != null) {
            // The distance text is built from the user's position and the store's latitude and
            // longitude by StaplesUtils.
            String distanceString = StaplesUtils.getDistanceString(myPos,
                    new LatLng(store.Latitude, store.Longitude));
            viewHolder.distance.maybeSetText(distanceString);
            if (viewHolder.distance.getVisibility() != View.VISIBLE) {                
                viewHolder.distance.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.distance.getVisibility() != View.GONE) {
                viewHolder.distance.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Matching is a case-insensitive prefix test on Title, always run against origData, so filters
     * never compound. For example, "lis" keeps "Lisboa Centro" but not "Porto Lisboa", and an
     * empty word keeps every store. A null word throws.
     */
    public void filter(String filterWord) {
        List<Store> result = new ArrayList<Store>();

        for (Store s : origData) {
            if (s.Title.toLowerCase().startsWith(filterWord.toLowerCase())) {
                result.add(s);
            }
        }

        // The list cleared here is the adapter's own copy or an earlier result, never origData, so
        // the full store list survives.
        displayData.clear();
        displayData = result;

        // Without this call the widget would keep drawing the old rows and count.
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextViewPlus title;
        TextViewPlus distance;
    }
}
