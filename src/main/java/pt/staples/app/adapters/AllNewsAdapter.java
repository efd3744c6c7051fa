/*
 * Feeds a grid of news cells, each of which can show the story with a thumbnail or as text only.
 * Both versions live inside one inflated layout. getView fills in whichever one fits the item and
 * hides the other, so any recycled cell can serve either kind. The view type, derived from whether
 * the item has a medium or high thumbnail URL, picks the version.
 */
package pt.staples.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.TextViewPlus;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.models.NewsItem;
import pt.staples.app.net.clients.BaseClient;

public class AllNewsAdapter extends BaseAdapter {

    List<NewsItem> data;
    LayoutInflater li;
    /**
     * Cell size: half the screen width, with a height set by the thumbnail ratio.
     */
    int width, height;
    int density;

    public AllNewsAdapter(Context ctx, List<NewsItem> data) {
        this.data = data;
        li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Given to getThumbUrl to pick the thumbnail that matches the screen density.
        density = ctx.getResources().getDisplayMetrics().densityDpi;

        // For example, a 720 px wide screen gives width 360, and a ratio of 1.5 would give height
        // 240.
        width = StaplesUtils.getScreenWidth(ctx)/2;
        height = (int) (width/StaplesConstants.THUMB_RATIO);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null || position < 0 || position >= data.size() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data == null || position < 0 || position >= data.size() ? 0 : data.get(position).Id;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a news item with an image and type 1 one without.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        NewsItem item = (NewsItem) getItem(position);
        // Type 0 needs at least one non-blank thumbnail URL, medium or high. A null item counts as
        // type 1.
        return item == null || (BlissStringUtils.isStringBlank(item.getThumbMediumURL())
                && BlissStringUtils.isStringBlank(item.getThumbHighURL())) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if(view == null) {
            holder = new ViewHolder();
            
            // grid_item_2 holds both the image and no-image versions, so one holder serves both
            // types.
            view = li.inflate(R.layout.grid_item_2, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
            view.setLayoutParams(params);
            
            // Both wrappers and their children are looked up once and kept, even though only one
            // is shown at a time.
            holder.noimage.wrapper = view.findViewById(R.id.news_strip_item_no_image);
            holder.regitem.wrapper = view.findViewById(R.id.news_strip_item_w_image);
            
            holder.noimage.headline = (TextViewPlus) holder.noimage.wrapper.findViewById(R.id.news_title_placeholder);
            // The field named title holds the date view in both sub-holders.
            holder.noimage.title = (TextViewPlus) holder.noimage.wrapper.findViewById(R.id.news_date_placeholder);
            
            holder.regitem.headline = (TextViewPlus) holder.regitem.wrapper.findViewById(R.id.news_title_placeholder);
            holder.regitem.title = (TextViewPlus) holder.regitem.wrapper.findViewById(R.id.news_date_placeholder);
            holder.regitem.image = (NetworkImageView) holder.regitem.wrapper.findViewById(R.id.news_image_placeholder);
            holder.regitem.image.setDefaultImageResId(R.drawable.img_placeholder_small);
            
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        NewsItem item = data.get(position);
        
        // The type is computed again on each bind, and each branch sets both wrappers' visibility,
        // so a cell recycled from the other type shows the right version.
        int itemType = getItemViewType(position);
        if(itemType == 0) {
        	holder.regitem.headline.maybeSetText(item.Title);
            holder.regitem.title.maybeSetText(item.Date);

            // Only items with an image start a network load; the no-image branch leaves the hidden
            // image view as it was.
            holder.regitem.image.setImageUrl(item.getThumbUrl(density), BaseClient.getImageLoader());
			
			// Visibility is only changed when it differs from the wanted state.
			if(holder.noimage.wrapper.getVisibility() != View.GONE)
				holder.noimage.wrapper.setVisibility(View.GONE);
				
			if(holder.regitem.wrapper.getVisibility() != View.VISIBLE)
				holder.regitem.wrapper.setVisibility(View.VISIBLE);
        } else {
			holder.noimage.headline.maybeSetText(item.Title);
			holder.noimage.title.maybeSetText(item.Date);
			
			if(holder.noimage.wrapper.getVisibility() != View.VISIBLE)
				holder.noimage.wrapper.setVisibility(View.VISIBLE);
				
			if(holder.regitem.wrapper.getVisibility() != View.GONE)
				holder.regitem.wrapper.setVisibility(View.GONE);
		}
		
        return view;
    }
    
    /**
     * Both sub-holders are created with the holder, so the lookups in getView can fill their
     * fields straight away.
     */
    private class ViewHolder {
		public ItemNoImageHolder noimage = new ItemNoImageHolder();
		public ItemHolder regitem = new ItemHolder();
	}
    
    private class ItemNoImageHolder {
    	View wrapper;
    	TextViewPlus headline;
		TextViewPlus title;
	}
	
    private class ItemHolder {
    	View wrapper;
		NetworkImageView image;
		TextViewPlus headline;
		TextViewPlus title;
	}
}
