/*
 * Lists recommended apps, each shown as a row with an icon, name, developer, genres, price and a
 * five-star rating. getView inflates and caches the views once per row, then binds the item and
 * loads a density-specific icon. setRatingStars turns the numeric rate into enabled and disabled
 * stars.
 */
package pt.staples.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.sylario.android.views.TextViewPlus;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.models.RecommendedApp;
import pt.staples.app.net.clients.BaseClient;

public class AllRecAppsAdapter extends BaseAdapter {
    List<RecommendedApp> data;
    Context context;

    LayoutInflater li;
    /**
     * Screen density handed to getIconUrl to choose the icon size.
     */
    int density;

    public AllRecAppsAdapter(Context ctx, List<RecommendedApp> data) {
        this.data = data;
        li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        density = ctx.getResources().getDisplayMetrics().densityDpi;

        context = ctx;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position gives null instead of an exception.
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
            // Inflated without a parent, so the layout's root size attributes are ignored and the
            // list applies its default row params.
            view = li.inflate(R.layout.rec_app_header, null);

            holder = new ViewHolder();
            holder.icon = (NetworkImageView) view.findViewById(R.id.app_icon);
            holder.title = (TextViewPlus) view.findViewById(R.id.rec_app_title);
            holder.company = (TextViewPlus) view.findViewById(R.id.rec_app_company);
            holder.genre = (TextViewPlus) view.findViewById(R.id.rec_app_genre);
            holder.price = (TextViewPlus) view.findViewById(R.id.rec_app_price);

            // The five stars are kept separately so setRatingStars can enable the first few and
            // disable the rest.
            holder.star1 = (ImageView) view.findViewById(R.id.rating_star_1);
            holder.star2 = (ImageView) view.findViewById(R.id.rating_star_2);
            holder.star3 = (ImageView) view.findViewById(R.id.rating_star_3);
            holder.star4 = (ImageView) view.findViewById(R.id.rating_star_4);
            holder.star5 = (ImageView) view.findViewById(R.id.rating_star_5);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        RecommendedApp item = data.get(position);

        holder.title.maybeSetText(item.Name);

        // A recycled row's icon request is replaced by this item's URL.
        holder.icon.setImageUrl(item.getIconUrl(density), BaseClient.getImageLoader());

        holder.company.maybeSetText(item.Developer);
        holder.genre.maybeSetText(item.Genres);
        // Price is shown as the string the item holds, with no formatting.
        holder.price.maybeSetText(item.Price);

        // Stars are set on every bind, because a recycled row still carries the previous app's
        // rating.
        setRatingStars(holder, item);

        return view;
    }

    /**
     * Star n is enabled when n is at most Rate. For example, Rate 3 enables stars one to three and
     * disables four and five. Values outside 0 to 5 match no case, so the stars keep whatever
     * state they had.
     */
    private void setRatingStars(ViewHolder holder, RecommendedApp item) {
        switch(item.Rate) {
            case 0:
                holder.star1.setEnabled(false);
                holder.star2.setEnabled(false);
                holder.star3.setEnabled(false);
                holder.star4.setEnabled(false);
                holder.star5.setEnabled(false);
                break;
            case 1:
                holder.star1.setEnabled(true);
                holder.star2.setEnabled(false);
                holder.star3.setEnabled(false);
                holder.star4.setEnabled(false);
                holder.star5.setEnabled(false);
                break;
            case 2:
                holder.star1.setEnabled(true);
                holder.star2.setEnabled(true);
                holder.star3.setEnabled(false);
                holder.star4.setEnabled(false);
                holder.star5.setEnabled(false);
                break;
            case 3:
                holder.star1.setEnabled(true);
                holder.star2.setEnabled(true);
                holder.star3.setEnabled(true);
                holder.star4.setEnabled(false);
                holder.star5.setEnabled(false);
                break;
            case 4:
                holder.star1.setEnabled(true);
                holder.star2.setEnabled(true);
                holder.star3.setEnabled(true);
                holder.star4.setEnabled(true);
                holder.star5.setEnabled(false);
                break;
            case 5:
                holder.star1.setEnabled(true);
                holder.star2.setEnabled(true);
                holder.star3.setEnabled(true);
                holder.star4.setEnabled(true);
                holder.star5.setEnabled(true);
                break;
        }

        // Each star re-reads its drawable state, so state-based drawables show the enabled or
        // disabled look.
        holder.star1.refreshDrawableState();
        holder.star2.refreshDrawableState();
        holder.star3.refreshDrawableState();
        holder.star4.refreshDrawableState();
        holder.star5.refreshDrawableState();
    }

    /**
     * Holds every view a row needs, looked up once at inflation.
     */
    private class ViewHolder {
        NetworkImageView icon;
        TextViewPlus title;
        TextViewPlus company;
        TextViewPlus genre;
        TextViewPlus price;
        ImageView star1;
        ImageView star2;
        ImageView star3;
        ImageView star4;
        ImageView star5;
    }
}
