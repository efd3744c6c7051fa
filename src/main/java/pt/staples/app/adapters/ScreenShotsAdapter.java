/*
 * Feeds app screenshot thumbnails into an adapter-backed widget, one image per item. The
 * constructor takes the inflater and density from the context. getView recycles rows through a
 * tagged ViewHolder and loads each screenshot's density-specific thumbnail URL through the shared
 * loader from BaseClient.
 */
package pt.staples.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.models.AppScreenshot;
import pt.staples.app.net.clients.BaseClient;

public class ScreenShotsAdapter extends BaseAdapter {

    List<AppScreenshot> screenShotsList;

    LayoutInflater li;
    int density;

    public ScreenShotsAdapter(Context ctx, List<AppScreenshot> appScreenshots) {
        screenShotsList = appScreenshots;
        li = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The density in dpi selects the thumbnail size through getThumbUrl.
        density = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    @Override
    public int getCount() {
        return screenShotsList == null ? 0 : screenShotsList.size();
    }

    @Override
    public Object getItem(int position) {
        return screenShotsList != null && position >= 0 && position < screenShotsList.size()
                ? screenShotsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell screenshots apart and only the position
        // identifies one.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A fresh row is inflated only when none is offered for recycling, and its holder is
        // stored in the tag for later reuse.
        if (convertView == null) {
            convertView = li.inflate(
                    R.layout.rec_app_strip_screenshot_item,
                    null);
            viewHolder = new ViewHolder();

            viewHolder.image = (NetworkImageView) convertView.findViewById(R.id.screenshot_image);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final AppScreenshot screen = screenShotsList.get(position);

        // Rebinding sets a new URL, which replaces the thumbnail the recycled row last displayed.
        viewHolder.image.setImageUrl(screen.getThumbUrl(density), BaseClient.getImageLoader());

        return convertView;
    }

    private class ViewHolder {
        NetworkImageView image;
    }
}
