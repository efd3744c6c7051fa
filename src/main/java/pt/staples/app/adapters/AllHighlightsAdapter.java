/*
 * Feeds a grid of highlight cards, each a fixed-size cell of an image over a headline and a title.
 * The constructor works out the cell and image sizes once from the screen width and density.
 * getView reuses those sizes and binds each item's texts and density-specific thumbnail onto
 * recycled views through a cached ViewHolder.
 */
package pt.staples.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.sylario.android.utils.BlissConverterUtils;
import com.sylario.android.views.TextViewPlus;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.models.HighlightItem;
import pt.staples.app.net.clients.BaseClient;

public class AllHighlightsAdapter extends BaseAdapter {
	List<HighlightItem> data;
	
	LayoutInflater li;
	/**
	 * Two cells share the screen width, so each cell is half of it.
	 */
	int itemWidth;
    int imageHeight;
    int itemHeight;
    int density;
	
	public AllHighlightsAdapter(Context ctx, List<HighlightItem> data) {
		this.data = data;
		li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// For example, a 1080 px wide screen gives itemWidth 540, and a ratio of 1.5 would give
		// imageHeight 360.
		itemWidth = StaplesUtils.getScreenWidth(ctx)/2;
        imageHeight = (int) (itemWidth/StaplesConstants.THUMB_RATIO);
        // The cell adds 70dp below the image for the two text lines, so the text area keeps its
        // physical size on any screen density.
        itemHeight = imageHeight + BlissConverterUtils.convertDpToPx(ctx, 70f);
        
        // Passed to getThumbUrl so each item can return the thumbnail URL that fits this screen's
        // density.
        density = ctx.getResources().getDisplayMetrics().densityDpi;
	}
	
	@Override
	public int getCount() {
		// A null list is shown as an empty grid rather than failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions and a null list give null instead of throwing.
		return data == null || position < 0 || position >= data.size() ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data == null || position < 0 || position >= data.size() ? 0 : data.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if(view == null) {
			view = li.inflate(R.layout.grid_item_1, null);
			// Every cell is given the same width and height, so rows line up whatever the text
			// length.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemHeight);
			view.setLayoutParams(params);
			
			holder = new ViewHolder();
			
			holder.image = (NetworkImageView) view.findViewById(R.id.grid_item_image);
			// The image gets the full cell width and the image height, leaving the rest of the
			// cell to the texts.
			setImageSize(holder.image);
			
			holder.image.setDefaultImageResId(R.drawable.img_placeholder_small);
			
			holder.headline = (TextViewPlus) view.findViewById(R.id.grid_item_headline);
			holder.title = (TextViewPlus) view.findViewById(R.id.grid_item_title);
	
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();
			
		// getView is only reached when getCount is above zero, so data is non-null here.
		HighlightItem item = data.get(position);
		
		holder.headline.maybeSetText(item.TopTitle);
		holder.title.maybeSetText(item.Title);
		
		// Calling setImageUrl on a recycled view replaces the image it showed before.
		holder.image.setImageUrl(item.getThumbUrl(density), BaseClient.getImageLoader());
		
		return view;
	}
	
	/**
	 * Keeps the image's existing layout params as a base and overrides only the width and height
	 * with the values worked out in the constructor.
	 */
	private void setImageSize(NetworkImageView image) {
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(image.getLayoutParams());
        imageParams.height = imageHeight;
        imageParams.width = itemWidth;
        image.setLayoutParams(imageParams);
	}
	
	/**
	 * Holds the child views found once at inflation, so rebinding a recycled cell needs no
	 * findViewById calls.
	 */
	private class ViewHolder {
		NetworkImageView image;
		TextViewPlus headline;
		TextViewPlus title;
	}
}
