/*
 * Supplies ViewPager pages, one per coupon offer, each a layout whose network image is chosen for
 * the screen density. instantiateItem inflates and attaches a page and records it by position in
 * views. destroyItem removes a page only when views still holds one for that position. The page
 * view itself serves as the pager's key object, so isViewFromObject compares the view with it.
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
import pt.staples.app.models.CouponOffer;
import pt.staples.app.net.clients.BaseClient;

public class OfferImageAdapter extends PagerAdapter {

	protected LayoutInflater li;
	protected List<CouponOffer> data;
	/**
	 * Pages currently attached, keyed by pager position; filled in instantiateItem and emptied in
	 * destroyItem.
	 */
	private SparseArray<View> views = new SparseArray<View>();
	
	int density;
	
	public OfferImageAdapter(LayoutInflater layoutInflater, List<CouponOffer> offers) {
		this.li = layoutInflater;
		this.data = offers;
		
		density = StaplesApplication.getContext().getResources().getDisplayMetrics().densityDpi;
	}
	
	public void setData(List<CouponOffer> data) {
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

		CouponOffer item = data.get(position);
		ViewGroup layout = (ViewGroup) li.inflate(R.layout.pager_item_top_highlight, null, false);
		NetworkImageView image = (NetworkImageView) layout.findViewById(R.id.top_highlight_image);
		image.setDefaultImageResId(R.drawable.img_placeholder_big);
		
		String imgURL = item.getImageUrl(density); 
		// A blank URL starts no load and puts the large placeholder behind the image as its
		// background.
		if (BlissStringUtils.isStringBlank(imgURL)) {
			image.setBackgroundResource(R.drawable.img_placeholder_big);
		} else {
			image.setImageUrl(imgURL, BaseClient.getImageLoader());
		}
		
		views.append(position, layout);
		// The page is inserted as the container's first child. The returned layout is the key
		// object the pager later passes to isViewFromObject and destroyItem.
		container.addView(layout, 0);

		return layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View page = views.get(position);
		// A position with no recorded page is ignored, so a second destroy for the same position
		// removes nothing.
		if (page != null) {
			page.setTag(null);
			views.remove(position);
			container.removeView((View) object);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
