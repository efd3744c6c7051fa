/*
 * Supplies one square icon view per social link to a horizontal list and loads each icon over the
 * network through the shared image loader. Views are recycled through a holder kept in the view's
 * tag. The screen density picks the icon URL for each link.
 */
package pt.staples.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.models.SocialLink;
import pt.staples.app.net.clients.BaseClient;

/**
 * Backs the strip of social network links, one square icon per link.
 */
public class SocialLinksAdapter extends BaseAdapter {

    List<SocialLink> links;
    LayoutInflater li;
    /**
     * Holds densityDpi, the dots-per-inch value, not the scale factor; getIconUrl receives it as
     * it is.
     */
    int density;
    int itemSide;

    public SocialLinksAdapter(Context context, List<SocialLink> socialLinks, int itemSide) {
        links = socialLinks;
        li = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        density = context.getResources().getDisplayMetrics().densityDpi;
        this.itemSide = itemSide;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return links == null ? 0 : links.size();
    }

    @Override
    public Object getItem(int position) {
        return links != null && position >= 0 && position < links.size()
                ? links.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for a null list or a position out of range.
        return links != null && position >= 0 && position < links.size()
                ? links.get(position).Id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            // Inflated without a parent, so the root's XML layout params are dropped and are set
            // in code instead.
            convertView = li.inflate(
                    R.layout.social_link_strip_item,
                    null);
            // Each item is an itemSide square, the height of the strip.
            convertView.setLayoutParams(new AbsHListView.LayoutParams(itemSide, itemSide));
            viewHolder = new ViewHolder();

            viewHolder.icon = (NetworkImageView) convertView.findViewById(R.id.icon_placeholder);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SocialLink link = links.get(position);

        // The URL is set on every bind, including for recycled views, so a reused view shows this
        // position's icon.
        viewHolder.icon.setImageUrl(link.getIconUrl(density), BaseClient.getImageLoader());

        return convertView;
    }

    private class ViewHolder {
        NetworkImageView icon;
    }
}
