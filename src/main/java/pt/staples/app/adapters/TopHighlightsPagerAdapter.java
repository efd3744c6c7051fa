/*
 * Supplies the pages of a ViewPager, each showing one highlight's image, and reports taps on a
 * page to the listener with that highlight. instantiateItem inflates a page, records it in a
 * SparseArray keyed by position and adds it to the container. destroyItem looks the page up by
 * that position to remove it. Because isViewFromObject compares by identity, the page view itself
 * serves as the pager's key object.
 */
package pt.staples.app.adapters;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.sylario.android.utils.BlissStringUtils;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.StaplesApplication;
import pt.staples.app.models.ComparableLeadHighlight;
import pt.staples.app.net.clients.BaseClient;

public class TopHighlightsPagerAdapter
        extends PagerAdapter {

    /**
     * Pages are tracked by position so destroyItem removes only views this adapter created.
     */
    private SparseArray<View> views = new SparseArray<View>();

    protected LayoutInflater li;
    protected List<ComparableLeadHighlight> data;

    OnItemClick listener;
    int density;

    public TopHighlightsPagerAdapter(LayoutInflater layoutInflater, List<ComparableLeadHighlight> highlights,
            OnItemClick listener) {
        this.li = layoutInflater;
        this.data = highlights;
        this.listener = listener;
        // The density is taken from the application context rather than from the inflater, and it
        // picks the image size for each highlight.
        density = StaplesApplication.getContext().getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Empties the old list in place, unless it is the one given, so anyone still holding it sees it
     * cleared. The pager is not notified, so call notifyDataSetChanged afterwards.
     */
    public void setData(List<ComparableLeadHighlight> data) {
        if (this.data != null && this.data != data && this.data.size() > 0) {
            this.data.clear();
        }
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ComparableLeadHighlight item = data.get(position);

        // The page is inflated without a parent and then inserted at index 0 of the container.
        ViewGroup page = (ViewGroup) li.inflate(R.layout.pager_item_top_highlight, null, false);
        NetworkImageView image = (NetworkImageView) page.findViewById(R.id.top_highlight_image);
        image.setDefaultImageResId(R.drawable.img_placeholder_big);

        String imgURL = item.getImageUrl(density);
        // A blank URL makes no request and shows the placeholder as a background. For other URLs
        // the default image set above covers the time before loading finishes.
        if (BlissStringUtils.isStringBlank(imgURL)) {
            image.setBackgroundResource(R.drawable.img_placeholder_big);
        } else {
            image.setImageUrl(imgURL, BaseClient.getImageLoader());
        }

        views.append(position, page);
        container.addView(page, 0);

        // A final copy is captured for the click handler, and the listener must be non-null by the
        // time a page is tapped.
        final ComparableLeadHighlight highlight = item;
        page.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(highlight);
                    }
                });

        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A position with no tracked page is ignored, so destroying a page twice or destroying a
        // foreign page is harmless.
        View v = views.get(position);

        if (v != null) {
            v.setTag(null);
            views.remove(position);
            container.removeView((View) object);
        }
    }

    /**
     * This simply passes through to PagerAdapter.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public interface OnItemClick {
        public void onItemClick(ComparableLeadHighlight value);
    }
}
