/*
 * Turns promotion items into rows of the same layout the highlight strip uses, showing a top
 * title, a title and a thumbnail. getView inflates a row once and keeps its views in a ViewHolder
 * tag for reuse. It then fills them from the item at that position. The thumbnail URL comes from
 * the item for the screen density, which is read once at construction. setData swaps the list
 * without refreshing.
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
import pt.staples.app.models.PromotionItem;
import pt.staples.app.net.clients.BaseClient;

public class PromotionStripAdapter extends BaseAdapter {
	
	List<PromotionItem> data;
	LayoutInflater li;
	
	int density;
	
	public PromotionStripAdapter(Context ctx, List<PromotionItem> data) {
		this.data = data;
		this.li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		density = StaplesApplication.getContext().getResources().getDisplayMetrics().densityDpi;
	}
	
	/**
	 * The previous list is cleared in place before it is replaced, unless it is the list given
	 * again. Refreshing the view is left to the caller.
	 */
	public void setData(List<PromotionItem> data) {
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
		// A null list or an out-of-range position gives id 0.
		return (data != null && position >= 0 && position < data.size()) ? data.get(position).Id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View v = convertView;
		if (v == null) {
			v = this.li.inflate(R.layout.highlight_strip_item, null);
			holder = new ViewHolder();
			
			holder.image = (NetworkImageView) v.findViewById(R.id.highlight_image_placeholder);
			// This resource is shown until a requested image arrives.
			holder.image.setDefaultImageResId(R.drawable.img_placeholder_small);
			holder.topTitle = (TextViewPlus) v.findViewById(R.id.highlight_top_tile_placeholder);
			holder.title = (TextViewPlus) v.findViewById(R.id.highlight_title_placeholder);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// The list is indexed directly, so the position must be below getCount.
		PromotionItem item = data.get(position);
		// The long id is cast to int, which keeps only its low 32 bits.
		holder.id = (int) item.Id;
		holder.topTitle.maybeSetText(item.TopTitle);
		holder.title.maybeSetText(item.Title);
		String imgURL = item.getThumbUrl(density);
		// A blank thumbnail URL shows the small placeholder instead of starting a network load, and
		// drops a recycled row's earlier URL and its request.
		if (BlissStringUtils.isStringBlank(imgURL)) {
			holder.image.setImageUrl(null, BaseClient.getImageLoader());
			holder.image.setImageResource(R.drawable.img_placeholder_small);
		} else {
			holder.image.setImageUrl(imgURL, BaseClient.getImageLoader());
		}
		
		return v;
	}
	
	public class ViewHolder {
		NetworkImageView image;
		TextViewPlus topTitle;
		TextViewPlus title;
		public Integer id;
	}

}
