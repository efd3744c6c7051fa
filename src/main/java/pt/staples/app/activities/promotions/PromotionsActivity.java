/*
 * Shows the promotions screen: a horizontal strip of promotions, a pager of lead highlights, a bar
 * with the count of available coupon offers and a container with the count of promo codes. Each
 * resume fires three network requests, and each answer or failure bumps a success or error
 * counter; progress hides once all three have answered. The promotions answer is filtered by
 * display dates, sorted newest first and fed to the strip and the pager. For a guest, with no
 * stored customer data, claimed offers are taken out of the available count and a badge on the
 * action bar shows how many are claimed. Clicks on the strip, pager and bars start detail or
 * listing screens.
 */
package pt.staples.app.activities.promotions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissConverterUtils;
import com.sylario.android.utils.BlissLogger;
import com.sylario.android.views.BadgeView;
import com.sylario.android.views.TextViewPlus;
import com.google.gson.Gson;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.activities.customer.MyCouponsActivity;
import pt.staples.app.adapters.PromotionStripAdapter;
import pt.staples.app.adapters.TopHighlightsPagerAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.managers.ViewPagerWithIndicatorManager;
import pt.staples.app.models.ComparableLeadHighlight;
import pt.staples.app.models.CouponOffer;
import pt.staples.app.models.CouponOfferList;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.models.PromoCode;
import pt.staples.app.models.PromotionItem;
import pt.staples.app.net.clients.AvailableOffersClient;
import pt.staples.app.net.clients.NewsClient;
import pt.staples.app.net.responses.PromoCodesListingResponse;
import pt.staples.app.net.responses.PromotionsListingResponse;
import pt.staples.app.net.responses.VoucherOfferListingResponse;

public class PromotionsActivity extends StaplesBaseActivity {
    private static final String LOG_TAG = "SpecialOffers(A)";

    // number of requests fired in refreshData before the progress is hidden
    private static int REQUEST_COUNT = 3;

    protected View availableCouponsBar;
    protected TextViewPlus availableCouponsCount;
    protected View promoCodesContainer;
    protected TextViewPlus promoCodesCount;
    protected HListView promoStrip;
    protected ViewPagerWithIndicatorManager pagerMan;
    /**
     * Set to null at the start of each refresh and rebuilt by refreshContent; it is also the list
     * the strip's adapter holds, and it is used as the lock whenever it is cleared or refilled.
     */
    protected List<PromotionItem> promotions;
    private View seeAllPromotionsTextViewAndArrowArea;
    /**
     * Last non-empty offers list from maybeShowOffers, sent as JSON when the coupons bar opens the
     * offers screen; an empty or failed answer leaves the previous value here.
     */
    private List<CouponOffer> availableCouponOffers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // disables overscroll over the scroll layout
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            findViewById(R.id.scroll_wrapper).setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }

        initContent();
    }

    /**
     * Looks up the views and wires listeners once per activity instance; refreshData, the request
     * listeners and the menu code all assume these fields are already set.
     */
    private void initContent() {
        availableCouponsBar = findViewById(R.id.available_coupons_container);
        availableCouponsCount = (TextViewPlus) availableCouponsBar.findViewById(R.id.available_coupons_count);
        seeAllPromotionsTextViewAndArrowArea = findViewById(R.id.see_all_promotions_area);

        promoStrip = (HListView) findViewById(R.id.special_offers_scroller);
        promoStrip.setOnItemClickListener(new PromoStripOnItemClick());
        promoStrip.setFocusable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            promoStrip.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // The strip shows this group while its adapter is empty; its first child is the text that
        // the promotions request sets to the no-promotions or no-connectivity message.
        ViewGroup emptyView = (ViewGroup) findViewById(R.id.empty_promotions);
        emptyPromotions = (TextViewPlus) emptyView.getChildAt(0);
        promoStrip.setEmptyView(emptyView);

        promoCodesContainer = findViewById(R.id.promotional_codes_container);
        promoCodesCount = (TextViewPlus) promoCodesContainer.findViewById(R.id.code_count);

        promoStrip = (HListView) findViewById(R.id.special_offers_scroller);
        promoStrip.setOnItemClickListener(new PromoStripOnItemClick());
        promoStrip.setFocusable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            promoStrip.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        ViewPager pager = (ViewPager) findViewById(R.id.top_highlights_pager);

        // disables overscroll
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            pager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        // The pager height is replaced by a value computed for the screen density; copying the
        // current params keeps the width, and intValue drops the fraction, e.g. 240.7 becomes 240.
        Float pagerNewHeight = StaplesUtils.getHighlightPagerHeightForDpi();

        FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(pager.getLayoutParams());
        pagerParams.height = pagerNewHeight.intValue();
        pager.setLayoutParams(pagerParams);

        // refreshContent later hands this manager an adapter, and maybeHidePager shows or hides it
        // from that adapter's page count.
        pagerMan = new ViewPagerWithIndicatorManager(pager, (LinearLayout) findViewById(R.id.page_indicator_container),
                R.layout.red_page_indicator);

        // Built once here and shown by myPromosPressed when there are no locally claimed coupons;
        // its only button dismisses it.
        noCouponsDialog = new AlertDialog.Builder(this).setMessage(
                R.string.empty_coupons).setNeutralButton(R.string.pt_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
    }

    TextViewPlus emptyPromotions;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A logged-in customer gets the guest promos view hidden; a guest gets a badge on it, and
        // showClaimedCount fills it at once if the offers answer has already arrived.
        boolean res = super.onCreateOptionsMenu(menu);

        ActionBar actionBar = getSupportActionBar();
        CustomerItem customer = StaplesPreferenceManager.getCustomerData();
        
        if (customer != null) {
            actionBar.getCustomView().findViewById(R.id.guest_promos).setVisibility(View.GONE);
        } else {
            myGuestPromo = findViewById(R.id.guest_promos);
            initBadge();
            showClaimedCount();
        }

        return res;
    }

    View myGuestPromo;
    BadgeView badge;

    /**
     * Both margins are 5 dp converted to pixels for this screen, and the text is 11 sp in red on a
     * white badge.
     */
    private void initBadge() {
        badge = new BadgeView(this, myGuestPromo);

        int hmargin = BlissConverterUtils.convertDpToPx(this, 5);
        int vmargin = BlissConverterUtils.convertDpToPx(this, 5);

        badge.setBadgeMargin(hmargin, vmargin);
        badge.setTextColor(getResources().getColor(R.color.staples_red));
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        badge.setBadgeBackgroundColor(Color.WHITE);
        badge.setBadgePosition(1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because the refresh runs on every resume, coming back from a detail screen reloads all
        // three sections.
        refreshData();
    }

    /**
     * The three requests are independent and may answer in any order; every listener, success or
     * error, bumps exactly one counter and then calls maybeHideProgress, so progress hides after
     * the third answer.
     */
    private void refreshData() {
        // The old list is emptied and the adapter told before the field is dropped, so the strip
        // does not show stale items while the requests run.
        if (promotions != null) {
            synchronized (promotions) {
                promotions.clear();
                // The strip's adapter holds this list, so it is told of the change.
                ((PromotionStripAdapter) promoStrip.getAdapter()).notifyDataSetChanged();
            }
        }

        success = 0;
        errors = 0;
        // A null list makes refreshContent build a fresh one, and makes the see-all area hide if
        // the promotions request then fails.
        promotions = null;
        showProgress();

        NewsClient.getPromotions(getRequestTag(),
                new Response.Listener<PromotionsListingResponse>() {
                    @Override
                    public void onResponse(PromotionsListingResponse response) {
                        // The empty text is set to no-promotions before filling, so it is only
                        // seen if the date filter leaves nothing.
                        emptyPromotions.maybeSetText(R.string.no_promotions_text);
                        refreshContent(response.Data);

                        success++;
                        maybeHideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BlissLogger.e(LOG_TAG, error.getMessage(), error);
                // On failure the empty view tells of no connectivity, and the pager and see-all
                // area are shown or hidden from what they hold now.
                emptyPromotions.maybeSetText(R.string.no_connectivity);
                errors++;
                maybeHideViews();
                maybeHideProgress();
            }
        });

        NewsClient.getPromotionalCodes(getRequestTag(), new Response.Listener<PromoCodesListingResponse>() {
            @Override
            public void onResponse(PromoCodesListingResponse response) {
                setPromoCode(response.Data);

                success++;
                maybeHideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BlissLogger.e(LOG_TAG, error.getMessage(), error);

                promoCodesContainer.setVisibility(View.GONE);

                errors++;
                maybeHideProgress();
            }
        });

        AvailableOffersClient.requestOffersListing(getRequestTag(), new Response.Listener<VoucherOfferListingResponse>() {
            @Override
            public void onResponse(VoucherOfferListingResponse response) {
                success++;
                maybeShowOffers(response.Data);
                maybeHideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errors++;
                availableCouponsBar.setVisibility(View.GONE);
                maybeHideProgress();
            }
        });
    }

    /**
     * Last codes answer, possibly null; launchPromoCodes reads it to choose between one code's
     * details and the codes list.
     */
    private List<PromoCode> promoCodes;

    /**
     * Null and empty both hide the container; otherwise the count shows the list size, e.g. three
     * codes show "3".
     */
    private void setPromoCode(List<PromoCode> data) {
        promoCodes = data;

        if (data == null) {
            hidePromoCodeContainer();
        } else {
            if (data.size() == 0) {
                hidePromoCodeContainer();
            } else {
                promoCodesContainer.setVisibility(View.VISIBLE);
                promoCodesCount.maybeSetText(String.valueOf(data.size()));
            }
        }
    }

    private void hidePromoCodeContainer() {
        promoCodesContainer.setVisibility(View.GONE);
    }

    /**
     * Guest's claimed offers read from preferences by maybeShowOffers; it stays null for a
     * logged-in customer, which sends myPromosPressed to the no-coupons dialog.
     */
    CouponOfferList localCoupons;

    /**
     * Puts the guest's claimed count on the badge once both exist: the badge is made by
     * onCreateOptionsMenu when the bar is built, the count by the offers answer, in either order.
     */
    private void showClaimedCount() {
        // Until both exist nothing changes; a zero count hides the badge instead of showing 0.
        if (badge == null || localCoupons == null) {
            return;
        }
        if (localCoupons.size() > 0) {
            badge.setText(String.valueOf(localCoupons.size()));
            badge.show();
        } else {
            badge.hide();
        }
    }

    /**
     * For a guest, offers already claimed locally are removed from the count, and the badge shows
     * how many are claimed.
     */
    public void maybeShowOffers(List<CouponOffer> data) {
        // Example: three offers, one of them already claimed locally, leave a count of two on the
        // bar.
        CustomerItem customer = StaplesPreferenceManager.getCustomerData();
        if (customer == null) {
            localCoupons = StaplesPreferenceManager.getLocalClaimedOffers();
            data = filterLocal(data, localCoupons);
            showClaimedCount();
        }

        // Null, or empty after filtering, hides the bar.
        if (data != null && data.size() > 0) {
            availableCouponOffers = data;
            availableCouponsBar.setVisibility(View.VISIBLE);
            availableCouponsCount.maybeSetText(String.valueOf(data.size()));
        } else {
            availableCouponsBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new list in the same order, keeping only offers whose OfferId the local list does
     * not hold; null input gives null, so the caller hides the bar. localCoupons is used for each
     * offer, so it must be non-null whenever data has items.
     */
    private List<CouponOffer> filterLocal(List<CouponOffer> data, CouponOfferList localCoupons) {
        List<CouponOffer> res;
        if (data == null) {
            res = null;
        } else {
            res = new ArrayList<CouponOffer>();
            for (CouponOffer offer : data) {
                if (!localCoupons.hasLocalOffer(offer.OfferId)) {
                    res.add(offer);
                }
            }
        }
        return res;
    }

    int errors;
    int success;

    /**
     * The three requests in refreshData must match REQUEST_COUNT, or progress would hide early or
     * never.
     */
    private void maybeHideProgress() {
        if (errors + success >= REQUEST_COUNT) {
            hideProgress();
        }
    }

    /**
     * Keeps promotions whose start and end dates pass the display check, also collects those
     * flagged LeadingHighlight for the pager, sorts both newest first and installs new adapters.
     * data is iterated directly, so it must be non-null.
     */
    private void refreshContent(List<PromotionItem> data) {
        if (promotions == null) {
            promotions = new ArrayList<PromotionItem>();
        }

        synchronized (promotions) {
            if (promotions.size() > 0) {
                promotions.clear();
            }

            List<ComparableLeadHighlight> leadHighlights = new ArrayList<ComparableLeadHighlight>();
            for (PromotionItem promotionItem : data) {
                if (StaplesUtils.isDisplayValidDate(promotionItem.getStartDate(), promotionItem.getEndDate())) {
                    promotions.add(promotionItem);
                    if (promotionItem.LeadingHighlight) {
                        leadHighlights.add(promotionItem);
                    }
                }
            }

            // Sorting happens before the adapter is made, so the strip shows the sorted order; the
            // two lists are sorted apart because the pager holds only the lead subset.
            Collections.sort(promotions, ComparableLeadHighlight.COMPARE_DATE_NEWEST_TO_OLDEST);
            Collections.sort(leadHighlights, ComparableLeadHighlight.COMPARE_DATE_NEWEST_TO_OLDEST);

            // A new adapter wraps the same list object that refreshData later clears and notifies.
            promoStrip.setAdapter(new PromotionStripAdapter(this, promotions));

            if (pagerMan != null) {
                pagerMan.setAdapter(new TopHighlightsPagerAdapter(getLayoutInflater(), leadHighlights,
                        new TopHighlightsPagerAdapter.OnItemClick() {
                            @Override
                            public void onItemClick(ComparableLeadHighlight item) {
                                if (item != null) {
                                    // Pager items come only from promotions, so the cast back to
                                    // PromotionItem holds.
                                    launchPromotionDetails((PromotionItem) item);
                                }
                            }
                        }));

                // Visibility is rechecked right after the new pager adapter and list are in place.
                maybeHideViews();
            }
        }
    }

    private void maybeHideViews() {

        maybeHidePager();
        maybeHideSeeAllPromotionsArea();
    }

    /**
     * The pager is shown only when it has an adapter with at least one page, so zero lead
     * highlights hide it.
     */
    private void maybeHidePager() {
        if (pagerMan.getAdapter() == null) {
            pagerMan.setVisibility(View.GONE);
        } else {
            if (pagerMan.getAdapter().getCount() == 0) {
                pagerMan.setVisibility(View.GONE);
            } else {
                pagerMan.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The see-all link is hidden when the last refresh failed, left the list null, or kept no
     * promotions.
     */
    private void maybeHideSeeAllPromotionsArea() {
        if (promotions == null || promotions.size() == 0) {
            seeAllPromotionsTextViewAndArrowArea.setVisibility(View.GONE);
        } else {
            seeAllPromotionsTextViewAndArrowArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These overrides give the base activity its layout, menu, selected menu item, title and
     * action bar layouts.
     */
    @Override
    protected int getLayoutID() {
        return R.layout.activity_promotions;
    }

    @Override
    protected int getMenuLayoutID() {
        return R.menu.clean_menu;
    }

    @Override
    protected int getMenuItemID() {
        return R.id.menu_promotions;
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.title_activity_promotions);
    }

    @Override
    protected boolean hasSlidingMenu() {
        return true;
    }

    @Override
    protected int customBarLayout() {
        return R.layout.menu_title;
    }

    @Override
    protected int getActionBarLayout() {
        return R.layout.action_bar_promotions;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            // The home button calls toggle, for the sliding menu this screen turns on through
            // hasSlidingMenu.
            case android.R.id.home:
                toggle();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    private AlertDialog noCouponsDialog;

    /**
     * Opens the guest's claimed coupons only when the local list has items; otherwise, including
     * for a logged-in customer, whose list stays null, the dialog from initContent is shown.
     */
    public void myPromosPressed(View v) {
        if (localCoupons != null && localCoupons.size() > 0) {
            Intent intent = new Intent(this, MyCouponsActivity.class);
            startActivity(intent);
        } else {
            noCouponsDialog.show();
        }
    }

    public void launchPromoCodes(View v) {
        // Exactly one code opens its details directly; zero, several or no answer yet open the
        // codes listing.
        if (promoCodes != null && promoCodes.size() == 1) {
            launchPromotionCodesDetails(promoCodes.get(0));
        } else {
            Intent intent = new Intent(this, PromoCodesActivity.class);
            startActivity(intent);
        }
    }

    public void launchVoucherOffers(View v) {
        Intent intent = new Intent(this, AvailableOffersActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance in the task and finishes the
        // screens above it instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // If no offers answer has arrived the field is null, and Gson writes the text "null" into
        // the extra.
        intent.putExtra(StaplesConstants.VOUCHER_OFFERS_INTENT_ARG, new Gson().toJson(availableCouponOffers));

        startActivity(intent);
    }

    public void openAllPromotions(View v) {
        openAllPromotions();
    }

    public void openAllPromotions() {
        Intent intent = new Intent(this, AllPromotionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void launchPromotionDetails(PromotionItem promotion) {
        final Intent intent = new Intent(this, PromotionDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra carries promotion.clone() rather than the item the strip's list holds.
        intent.putExtra(StaplesConstants.PROMO_ARG, (PromotionItem) promotion.clone());

        startActivity(intent);
    }

    private void launchPromotionCodesDetails(PromoCode code) {
        final Intent intent = new Intent(this, PromoCodesDetailsActivity.class);

        // The details screen gets code, description and validity as three separate extras instead
        // of the object.
        intent.putExtra(StaplesConstants.TEXT_TITLE_ARG, code.Code);
        intent.putExtra(StaplesConstants.TEXT_CONTENT_ARG, code.Description);
        intent.putExtra(StaplesConstants.VALIDITY_ARG, code.ValidatyDate);

        startActivity(intent);
    }

    /**
     * The item is looked up through the clicked list's adapter, so it follows whichever adapter
     * refreshContent installed last; a missing adapter or item is ignored.
     */
    private class PromoStripOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            if (adapter == null) {
                return;
            }
            PromotionItem item = (PromotionItem) adapter.getItem(position);
            if (item == null) {
                return;
            }

            launchPromotionDetails(item);

        }
    }
}
