/*
 * Builds prize strip rows for PrizeAdapter from the prize_strip_item layout. It fills the holder
 * with the value, description, points, header, footer and face views and attaches the face and
 * trade listeners. PrizeAdapter's getView then binds each row's data.
 */
package pt.staples.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sylario.android.views.TextViewPlus;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.models.Prize;

public class PrizeStripAdapter extends PrizeAdapter  {

	
	public PrizeStripAdapter(Context ctx, List<Prize> data, PrizeAdapter.TradePointsCallback callback) {
		super(ctx, data, callback);
		mData = data;
	}
	
	@Override
	protected View initView(final int position, final View convertView, final ViewGroup parent, ViewHolder holder) {
		View v = li.inflate(R.layout.prize_strip_item, null);
		holder.value = (TextViewPlus) v.findViewById(R.id.prize_amount_placeholder);
		holder.description = (TextViewPlus) v.findViewById(R.id.prize_description_placeholder);
		holder.frontPoints = (TextViewPlus) v.findViewById(R.id.prize_points_placeholder);
		holder.backPoints = (TextViewPlus) v.findViewById(R.id.prize_points_back);
		holder.frontHeader = v.findViewById(R.id.front_header);
		holder.footer = v.findViewById(R.id.front_footer);
		holder.front = v.findViewById(R.id.front_container);
        // The position passed here is replaced on every bind by getView's call to setPosition.
        holder.frontListener = new PrizeFaceClick(position);
        holder.front.setOnClickListener(holder.frontListener);
        holder.back = v.findViewById(R.id.back_container);
        // Every back face shares the one base-class listener, whose position is -1.
        holder.back.setOnClickListener(mBackListener);
        View btTrade = v.findViewById(R.id.trade_button);
        holder.tradeListener = new PrizeTradeClick();
        btTrade.setOnClickListener(holder.tradeListener);
        // The back face starts hidden; getView then makes it visible or gone depending on the
        // selection.
        holder.back.setVisibility(View.INVISIBLE);
        
		return v;
	}
	
}
