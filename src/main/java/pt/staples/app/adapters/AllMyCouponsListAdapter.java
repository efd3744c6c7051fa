/*
 * Lists the user's coupons either vertically or in a horizontal list, using one of four layouts
 * per orientation. The layout is chosen from the coupon's colour theme via CouponType.fromTheme,
 * which also serves as the view type. That way the list only recycles a view into an item of the
 * same theme. getView inflates on first use and then binds the code, value with unit, description
 * and validity date.
 */
package pt.staples.app.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sylario.android.utils.BlissConverterUtils;
import com.sylario.android.views.TextViewPlus;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.models.Coupon;
import pt.staples.app.models.CouponType;

public class AllMyCouponsListAdapter extends BaseAdapter {

    List<Coupon> data;
    /**
     * Selects the horizontal layout family and sizing when true, and the vertical one when false.
     */
    boolean isHorizontal;
    Context ctx;
    LayoutInflater li;

    /**
     * Defaults to the vertical orientation.
     */
    public AllMyCouponsListAdapter(Context context, List<Coupon> itemList) {
        init(context, itemList, false);
    }

    public AllMyCouponsListAdapter(Context context, List<Coupon> itemList, boolean isHorizontal) {
        init(context, itemList, isHorizontal);
    }

    private void init(Context context, List<Coupon> itemList, boolean isHorizontal) {
        data = itemList;
        ctx = context;
        li = LayoutInflater.from(context);
        this.isHorizontal = isHorizontal;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other getters, this does no bounds check: a null list gives null, but a bad
        // position reaches List.get.
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every coupon reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // The four types match the four layouts in each orientation, so the list keeps a separate
        // recycle pool for each and a converted view always has the right layout.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Coupon cp = (Coupon) getItem(position);
        // A missing coupon falls back to type 0, the first layout.
        return cp == null ? 0 :  CouponType.fromTheme(cp.VoucherColorTheme);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // A recycled view already has its layout and holder, because the view type keeps themes
        // from mixing.
        if (view == null) {
            view = getViewByListOrientation(position, parent, view);

            holder = new ViewHolder();

            holder.id = (TextViewPlus) view.findViewById(R.id.id_number_placeholder);
            holder.amount = (TextViewPlus) view.findViewById(R.id.amount_placeholder);
            holder.amountDesc = (TextViewPlus) view.findViewById(R.id.amount_description_placeholder);
            holder.availability = (TextViewPlus) view.findViewById(R.id.availability_placeholder);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        Coupon item = data.get(position);

        holder.id.maybeSetText(item.Code);

        // Spaces are removed from the value first, so "1 000" becomes "1000".
        setTextCurrencyValue(holder.amount, item.Value.replace(" ", ""), item.ValueUnit);

        holder.amountDesc.maybeSetText(item.Description);
        holder.availability.maybeSetText(item.ValidDate);

        return view;
    }

    /**
     * Builds "value unit" and draws the last two characters at 60% size. For example "10" and "€"
     * give "10 €": the span covers indices 2 to 4, the space and the symbol.
     */
    private void setTextCurrencyValue(TextViewPlus view, String value, String unit) {
        String text = value + " " + unit;
        Spannable span = new SpannableString(text);

        span.setSpan(new RelativeSizeSpan(0.6f), (text.length() - 2), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.maybeSetText(span);
    }

    /**
     * Inflates the layout for the item's theme. In horizontal mode the view is inflated with no
     * parent, so its size is set in code to 258dp wide and full height. In vertical mode it is
     * inflated against the parent without attaching, which keeps the layout's own size attributes.
     */
    private View getViewByListOrientation(int position, ViewGroup parent, View view) {
        if (isHorizontal) {
            switch (getItemViewType(position)) {
                case 0: view = li.inflate(R.layout.coupon_horizontal_list_item_type_1, null); break;
                case 1: view = li.inflate(R.layout.coupon_horizontal_list_item_type_2, null); break;
                case 2: view = li.inflate(R.layout.coupon_horizontal_list_item_type_3, null); break;
                case 3: view = li.inflate(R.layout.coupon_horizontal_list_item_type_4, null); break;
                default: break;
            }

            view.setLayoutParams(new AbsHListView.LayoutParams(BlissConverterUtils.convertDpToPx(ctx, 258f),
                    AbsHListView.LayoutParams.MATCH_PARENT));
        } else {
            switch (getItemViewType(position)) {
                case 0: view = li.inflate(R.layout.coupon_list_item_type_1, parent, false); break;
                case 1: view = li.inflate(R.layout.coupon_list_item_type_2, parent, false); break;
                case 2: view = li.inflate(R.layout.coupon_list_item_type_3, parent, false); break;
                case 3: view = li.inflate(R.layout.coupon_list_item_type_4, parent, false); break;
                default: break;
            }
        }
        return view;
    }

    /**
     * Caches the four text views of a coupon layout; all four layouts must contain these ids.
     */
    public class ViewHolder {
        TextViewPlus id;
        TextViewPlus amount;
        TextViewPlus amountDesc;
        TextViewPlus availability;
    }
}
