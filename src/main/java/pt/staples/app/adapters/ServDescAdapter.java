/*
 * Shows the subtitle of each service description item as one text row in a list. The caller
 * supplies the inflater, and rows are recycled through a holder stored in the view tag.
 */
package pt.staples.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sylario.android.views.TextViewPlus;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.models.ServDescriptionItem;

public class ServDescAdapter extends BaseAdapter {

    List<ServDescriptionItem> items;
    LayoutInflater li;

    /**
     * The list is kept as given, not copied, so later changes the caller makes to it show up on
     * the next redraw.
     */
    public ServDescAdapter(List<ServDescriptionItem> itemList, LayoutInflater li) {
        this.items = itemList;
        this.li = li;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Only a null list is guarded; a position outside the list raises the list's own index
        // exception.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // With no list the id is 0. Otherwise it is the item's own Id field.
        return items == null ? 0 : items.get(position).Id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ServDescViewHolder viewHolder;

        if (convertView == null) {
            convertView = li.inflate(R.layout.list_item_services_desc, null);
            viewHolder = new ServDescViewHolder();

            viewHolder.title = (TextViewPlus) convertView.findViewById(
                    R.id.service_desc_title_placeholder);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ServDescViewHolder) convertView.getTag();
        }

        final ServDescriptionItem servDesc = items.get(position);

        // Only SubTitle is bound; nothing else on the item reaches the row.
        viewHolder.title.maybeSetText(servDesc.SubTitle);

        return convertView;
    }

    private class ServDescViewHolder {
        TextViewPlus title;
    }
}
