/*
 * Lists the current promotions in a grid. onCreate shows a progress indicator and requests the
 * promotions through the news client, then wires the grid. When the response arrives, the list is
 * filtered to promotions that pass the display-date check, sorted newest first and placed in an
 * adapter. Tapping a cell opens the promotion details screen with the tapped item. A failed
 * request is only logged and leaves the grid without an adapter.
 */
package pt.staples.app.activities.promotions;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.adapters.AllPromotionsAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.models.ComparableLeadHighlight;
import pt.staples.app.models.PromotionItem;
import pt.staples.app.net.clients.NewsClient;
import pt.staples.app.net.responses.PromotionsListingResponse;

public class AllPromotionsActivity extends StaplesBaseActivity {
    private static final String LOG_TAG = "AllPromotions(A)";

    /**
     * Assigned in onCreate after the request is issued; Volley delivers the response by posting to
     * the main thread, so the listener cannot run before onCreate has set this field.
     */
    GridView content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showProgress();
        NewsClient.getPromotions(getRequestTag(), new Response.Listener<PromotionsListingResponse>() {
            @Override
            public void onResponse(PromotionsListingResponse response) {
                // Filtering and sorting happen before the adapter is built, so grid positions
                // match the filtered, sorted order.
                List<PromotionItem> promotions = getValidPromotions(response.Data);
                content.setAdapter(new AllPromotionsAdapter(AllPromotionsActivity.this, promotions));
                hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the grid stays empty; nothing is retried and nothing is shown to the
                // user besides the progress indicator going away.
                BlissLogger.e(LOG_TAG, error.getMessage(), error);
                hideProgress();
            }
        });

        content = (GridView)findViewById(R.id.gridview);
        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast expects the adapter to return PromotionItem objects; a null item is
                // ignored rather than opening an empty details screen.
                PromotionItem item = (PromotionItem)content.getAdapter().getItem(position);
                if (item != null) launchPromotionDetails(item);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            content.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Builds a new list, so the response's own list is neither trimmed nor reordered; items
     * rejected by the date check are dropped before sorting. For example, five promotions with two
     * failing the check give three, newest first.
     */
    private List<PromotionItem> getValidPromotions(List<PromotionItem> data) {
        List<PromotionItem> promotions = new ArrayList<PromotionItem>();
        for (PromotionItem promotionItem : data) {
            if (StaplesUtils.isDisplayValidDate(promotionItem.getStartDate(), promotionItem.getEndDate())) {
                promotions.add(promotionItem);
            }
        }
        // Collections.sort is stable, so promotions that the comparator ranks as equal keep their
        // response order.
        Collections.sort(promotions, ComparableLeadHighlight.COMPARE_DATE_NEWEST_TO_OLDEST);
        return promotions;
    }


    @Override
    protected int getLayoutID() {
        return R.layout.grid_view_layout;
    }

    @Override
    protected int getMenuLayoutID() {
        return R.menu.clean_menu;
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.title_activity_promotions);
    }

    @Override
    protected int getMenuItemID() {
        return -1;
    }

    @Override
    protected boolean hasHomeAsBack() {
        return true;
    }

    @Override
    protected int customBarLayout () {
        return R.layout.menu_title;
    }

    @Override
    protected int getActionBarLayout() {return R.layout.action_bar_back_title;}

    /* menu */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * Public so it can be called from outside the grid listener; it expects a non-null promotion.
     */
    public void launchPromotionDetails(PromotionItem promotion) {
        Intent intent = new Intent(this, PromotionDetailsActivity.class);
        // With CLEAR_TOP, if a details screen is already in the task, the activities above it are
        // closed instead of another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(StaplesConstants.PROMO_ARG, (PromotionItem)promotion.clone());
        startActivity(intent);
    }
}
