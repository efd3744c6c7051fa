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
import pt.staples.app.models.HighlightItem;
import pt.staples.app.net.clients.BaseClient;

/**
 * Row adapter for highlight items. Each row view keeps a ViewHolder in its tag, so a recycled view
 * skips the findViewById lookups.
 */
public class HighlightStripAdapter extends BaseAdapter {
	
	List<HighlightItem> data;
	LayoutInflater li;
	
	int density;
	
	public HighlightStripAdapter(Context ctx, List<HighlightItem> data) {
		this.data = data;
		this.li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The screen density in dpi is read once, from the application context, and is used to
		// pick the thumbnail URL for each item.
		density = StaplesApplication.getContext().getResources().getDisplayMetrics().densityDpi;
	}
	
	public void setData(List<HighlightItem> data) {
		// The old list, unless it is the one given, is emptied in place, so any other holder of
		// that list sees it empty. This method does not call notifyDataSetChanged(); the caller must.
		if (this.data != null && this.data != data && this.data.size() > 0) {
			this.data.clear();
		}
		this.data = data;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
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
			holder.image.setDefaultImageResId(R.drawable.img_placeholder_small);
			holder.topTitle = (TextViewPlus) v.findViewById(R.id.highlight_top_tile_placeholder);
			holder.title = (TextViewPlus) v.findViewById(R.id.highlight_title_placeholder);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		HighlightItem item = data.get(position);
		// The long Id is narrowed to int, so values outside the int range wrap.
		holder.id = (int) item.Id;
		holder.topTitle.maybeSetText(item.TopTitle);
		holder.title.maybeSetText(item.Title);
		String imgURL = item.getThumbUrl(density);
		// When the URL is blank, a local placeholder is shown and no network load starts; a
		// recycled row's earlier request and address are dropped first.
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
