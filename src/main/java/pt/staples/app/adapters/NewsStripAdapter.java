/*
 * Turns a list of news items into rows built from one layout that holds two alternative blocks,
 * one with a thumbnail and one with text only. getItemViewType picks the block for each row.
 * getView shows that block, hides the other and fills the title and date. Recycled rows are reused
 * through a holder stored as the row's tag. The screen density is read once at construction and
 * passed to the item to choose a thumbnail, and setData swaps the list but leaves refreshing to
 * the caller.
 */
package pt.staples.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.TextViewPlus;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.StaplesApplication;
import pt.staples.app.models.NewsItem;
import pt.staples.app.net.clients.BaseClient;

public class NewsStripAdapter extends BaseAdapter {
	
	List<NewsItem> data;
	LayoutInflater li;
	
	int density;
	
	public NewsStripAdapter(Context ctx, List<NewsItem> data) {
		this.data = data;
		this.li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		density = StaplesApplication.getContext().getResources().getDisplayMetrics().densityDpi;
	}
	
	/**
	 * The old list, unless it is the one given, is emptied in place. Callers must call
	 * notifyDataSetChanged() themselves.
	 */
	public void setData(List<NewsItem> data) {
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
	public Object getItem(int position) {
		return (data != null && position >= 0 && position < data.size()) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (data != null && position >= 0 && position < data.size()) ? data.get(position).Id : 0;
	}
	
	
	
	@Override
	public int getViewTypeCount() {
		// Two types let the list recycle a row only into a row of the same mode, matching the 0
		// and 1 values returned below.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 (image block) needs a non-null item with a non-blank medium or high thumbnail
		// URL. Anything else gives type 1, including an out-of-range position, where getItem
		// returns null. For example, an item with only a medium URL is type 0 and one with neither
		// URL is type 1.
		NewsItem item = (NewsItem)getItem(position);
		return item != null && (!BlissStringUtils.isStringBlank(item.getThumbMediumURL())
				|| !BlissStringUtils.isStringBlank(item.getThumbHighURL())) ? 0 : 1;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View v = convertView;
		if (v == null) {
			// The views of both blocks are looked up once here, whatever the row's current type,
			// so the holder can serve either mode when the row is reused.
			holder = new ViewHolder();
			v = this.li.inflate(R.layout.news_strip_item, null);
			
			holder.noimage.wrapper = v.findViewById(R.id.news_strip_item_no_image);
			holder.regitem.wrapper = v.findViewById(R.id.news_strip_item_w_image);
			
			holder.noimage.headline = (TextViewPlus) holder.noimage.wrapper.findViewById(R.id.news_title_placeholder);
			holder.noimage.title = (TextViewPlus) holder.noimage.wrapper.findViewById(R.id.news_date_placeholder);
			
			holder.regitem.headline = (TextViewPlus) holder.regitem.wrapper.findViewById(R.id.news_title_placeholder);
			holder.regitem.title = (TextViewPlus) holder.regitem.wrapper.findViewById(R.id.news_date_placeholder);
			holder.regitem.image = (NetworkImageView) holder.regitem.wrapper.findViewById(R.id.news_image_placeholder);
			holder.regitem.image.setDefaultImageResId(R.drawable.img_placeholder_small);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// Unlike getItem, this indexes the list directly, so the position must be in range.
		NewsItem item = data.get(position);
		
		int itemType = getItemViewType(position);
		if (itemType == 0) {
			holder.regitem.headline.maybeSetText(item.Title);
			holder.regitem.title.maybeSetText(item.Date);
			// There is no blank check here because type 0 already required a medium or high URL;
			// getThumbUrl picks which one fits the density.
			holder.regitem.image.setImageUrl(item.getThumbUrl(density), BaseClient.getImageLoader());
			// Visibility is changed only when it differs, and each bind leaves exactly one of the
			// two blocks visible.
			if (holder.noimage.wrapper.getVisibility() != ViewGroup.GONE) {
				holder.noimage.wrapper.setVisibility(ViewGroup.GONE);
			}
			if (holder.regitem.wrapper.getVisibility() != ViewGroup.VISIBLE) {
				holder.regitem.wrapper.setVisibility(ViewGroup.VISIBLE);
			}
		} else {
			// Text-only rows fill their own pair of text views. The image block keeps whatever it
			// last showed but stays hidden.
			holder.noimage.headline.maybeSetText(item.Title);
			holder.noimage.title.maybeSetText(item.Date);
			if (holder.noimage.wrapper.getVisibility() != ViewGroup.VISIBLE) {
				holder.noimage.wrapper.setVisibility(ViewGroup.VISIBLE);
			}
			if (holder.regitem.wrapper.getVisibility() != ViewGroup.GONE) {
				holder.regitem.wrapper.setVisibility(ViewGroup.GONE);
			}
		}
		
		return v;
	}
	
	/**
	 * Per-row holder kept as the row view's tag, with one sub-holder for each block.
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
