/*
 * Binds a list of recommended apps to a list widget, with one row per app showing its name and an
 * icon loaded over the network. The constructor captures the inflater and the screen density once.
 * getView reuses recycled rows through a ViewHolder kept in each row's tag, and asks every app for
 * an icon URL matched to that density, fetching it through the shared image loader from
 * BaseClient. Count, item and id lookups accept a null list or an out-of-range position.
 */
package pt.staples.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.sylario.android.views.TextViewPlus;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.models.RecommendedApp;
import pt.staples.app.net.clients.BaseClient;

public class RecAppsAdapter extends BaseAdapter {

    List<RecommendedApp> data;
    LayoutInflater li;
    int density;
    Context context;

    public RecAppsAdapter(Context context, List<RecommendedApp> apps) {
        data = apps;
        li = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The density is the raw dpi value, for example 320 on an xhdpi screen, and is later
        // passed to getIconUrl.
        density = context.getResources().getDisplayMetrics().densityDpi;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data != null && position>=0 && position<data.size() 
                ? data.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        // A missing list or a bad position yields id 0, the same value a real app could carry.
        return data != null && position >= 0 && position < data.size() 
                ? data.get(position).Id
                : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A row is inflated and searched with findViewById only once; after that the holder in its
        // tag gives direct access to the child views.
        if (convertView == null) {
            convertView = li.inflate(
                    R.layout.app_strip_item,
                    null);
            viewHolder = new ViewHolder();

            viewHolder.image = (NetworkImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.title = (TextViewPlus) convertView.findViewById(R.id.app_title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final RecommendedApp app = data.get(position);

        viewHolder.title.maybeSetText(app.Name);

        // The URL is set on every bind, so a recycled row replaces the icon it showed for its
        // previous position.
        viewHolder.image.setImageUrl(app.getIconUrl(density), BaseClient.getImageLoader());

        return convertView;
    }

    private class ViewHolder {
        NetworkImageView image;
        TextViewPlus title;
    }
}
