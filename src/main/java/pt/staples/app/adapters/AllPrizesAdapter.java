/*
 * Lays out prizes as square grid cards that have a front face and a back face. The shared logic
 * lives in PrizeAdapter; this subclass only supplies the cell build step. That step sizes the card
 * to itemSide, scales the header and footer heights, and attaches the face, back and trade click
 * listeners.
 */
package pt.staples.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.sylario.android.views.TextViewPlus;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.models.Prize;

public class AllPrizesAdapter extends PrizeAdapter {

    public AllPrizesAdapter(Context ctx, List<Prize> data, TradePointsCallback callback) {
        super(ctx, data, callback);
    }

    @Override
    protected View initView(final int position, View view, ViewGroup parent, ViewHolder holder) {
        view = li.inflate(R.layout.prize_grid_item, null);
        // The cell, front and back are all itemSide by itemSide, which keeps both faces square and
        // the same size.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSide, itemSide);
        view.setLayoutParams(params);

        holder.value = (TextViewPlus) view.findViewById(R.id.prize_amount_placeholder);
        holder.description = (TextViewPlus) view.findViewById(R.id.prize_description_placeholder);
        holder.frontPoints = (TextViewPlus) view.findViewById(R.id.prize_points_placeholder);
        holder.backPoints = (TextViewPlus) view.findViewById(R.id.prize_points_back);

        holder.frontHeader = view.findViewById(R.id.front_header);
        // Header and footer heights come from the layout and are multiplied by scale; with a scale
        // of 1.5, 40 px becomes 60.
        holder.frontHeader.getLayoutParams().height = (int)(holder.frontHeader.getLayoutParams().height * scale);

        holder.footer = view.findViewById(R.id.front_footer);
        holder.footer.getLayoutParams().height = (int)(holder.footer.getLayoutParams().height * scale);

        holder.front = view.findViewById(R.id.front_container);
        holder.front.getLayoutParams().width = itemSide;
        holder.front.getLayoutParams().height = itemSide;
        // The front listener is created with the position the cell was built for.
        holder.frontListener = new PrizeFaceClick(position);
        holder.front.setOnClickListener(holder.frontListener);

        holder.back = view.findViewById(R.id.back_container);
        holder.back.getLayoutParams().width = itemSide;
        holder.back.getLayoutParams().height = itemSide;

        // Every back face shares the one mBackListener instance.
        holder.back.setOnClickListener(mBackListener);

        View tradeButton = view.findViewById(R.id.trade_button);
        holder.tradeListener = new PrizeTradeClick();
        tradeButton.setOnClickListener(holder.tradeListener);

        // Cards start with only the front showing; the back stays in the layout, only invisible.
        holder.back.setVisibility(View.INVISIBLE);

        return view;
    }
}
