/*
 * Shows claimable coupon offers as pages of images, with a digit counter for the selected offer's
 * available count, and lets the user claim the offer on screen. The offers arrive as a JSON list
 * in the launching Intent; when no customer data is stored, offers already claimed on this device
 * are removed, and an empty list closes the screen. A claim passes through a confirm dialog and a
 * network request, then an error or success dialog; closing the success dialog fetches the listing
 * again and rebuilds the pager. The claiming flag and currItem are shared by the dialogs, the
 * pager callback and the network listeners, which ties each claim to the offer on screen and
 * blocks overlapping claims.
 */
package pt.staples.app.activities.promotions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.views.TextViewPlus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pt.staples.app.R;
import pt.staples.app.activities.DisplayTextActivity;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.adapters.OfferImageAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.managers.ViewPagerWithIndicatorManager;
import pt.staples.app.models.CouponOffer;
import pt.staples.app.models.CouponOfferList;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.models.StaticText;
import pt.staples.app.net.clients.AvailableOffersClient;
import pt.staples.app.net.requests.ClaimOfferRequest;
import pt.staples.app.net.responses.StringResponse;
import pt.staples.app.net.responses.VoucherOfferListingResponse;

public class AvailableOffersActivity extends StaplesBaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Holds the pager adapter and page indicators; setOffer calls setSelected on it to keep the
     * indicator on the current page.
     */
    protected ViewPagerWithIndicatorManager pagerMan;
    /**
     * Holds one inflated digit view per counter character; views are added when needed and hidden
     * when not, never removed.
     */
    protected ViewGroup counterContainer;

    /**
     * Null for anonymous use; it decides both whether locally claimed offers are filtered out and
     * which customer id a claim sends.
     */
    CustomerItem customer;

    private List<CouponOffer> availableCouponOffers;

    AlertDialog requestOfferDialog;
    AlertDialog errorDialog;
    AlertDialog successDialog;

    /**
     * Set when the confirm dialog opens. Cleared by the cancel and close buttons, by Back on the
     * confirm and success dialogs, by a failed claim and by a successful refresh. While it is set,
     * further claim taps are ignored.
     */
    boolean claiming;
    /**
     * Index of the offer on screen, set by setOffer; claimOffer() reads it to choose the offer to
     * claim.
     */
    int currItem;

    Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing Intent or a missing offers extra finishes the activity and returns, so
        // initContent never runs without a list.
        if (intent == null) {
            finish();
            return;
        }
        Bundle args = intent.getExtras();
        if (args != null && args.containsKey(StaplesConstants.VOUCHER_OFFERS_INTENT_ARG)){
            customer = StaplesPreferenceManager.getCustomerData();

            gson = new Gson();
            // The anonymous TypeToken subclass captures List<CouponOffer>, so Gson builds
            // CouponOffer elements instead of generic maps.
            Type listType = new TypeToken<List<CouponOffer>>(){}.getType();

            availableCouponOffers = gson.fromJson(args.getString(StaplesConstants.VOUCHER_OFFERS_INTENT_ARG), listType);

            // anonymous users don't see offers they already claimed on this device
            if (customer == null) {
                availableCouponOffers = filterLocal(availableCouponOffers);
            }

        } else {
            finish();
            return;
        }

        initContent();
    }

    private void initContent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            findViewById(R.id.scroll_wrapper).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        counterContainer = (ViewGroup) findViewById(R.id.counter_container);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // Uses the same dpi-based height helper as the product image; intValue truncates the
        // fraction.
        Float pagerNewHeight = StaplesUtils.getHighlightPagerHeightForDpi();
        FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(pager.getLayoutParams());
        pagerParams.height = pagerNewHeight.intValue();
        pager.setLayoutParams(pagerParams);

        pagerMan = new ViewPagerWithIndicatorManager(
                pager, (LinearLayout)findViewById(R.id.page_indicator_container), R.layout.page_indicator);
        // The listener is registered on the manager, so each page change reaches onPageSelected
        // and from there setOffer.
        pagerMan.setOnPageChangeListener(this);

        setOfferData();

        // The dialogs are built only here, so the success message chosen in initDialogs stays
        // fixed for the activity's lifetime.
        initDialogs();
    }

    /**
     * Runs on start and after each refresh: a non-empty list replaces the adapter and resets to
     * the first offer, and an empty one closes the screen. For example, once the refreshed and
     * filtered list comes back empty, the activity finishes.
     */
    private void setOfferData() {
        if (availableCouponOffers.size() > 0) {
            pagerMan.setAdapter(new OfferImageAdapter(this.getLayoutInflater(), availableCouponOffers));
            currItem = 0;
            setOffer(0);
        } else {
            finish();
        }
    }

    private void initDialogs() {
        // Yes starts the request; the standard AlertDialog button press dismisses the dialog, and
        // claiming stays true until the request resolves.
        requestOfferDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.claim_offer_message)
                .setPositiveButton(R.string.pt_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        claimOffer();
                    }
                })
                .setNegativeButton(R.string.pt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        claiming = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        claiming = false;
                    }
                }).create();
        // The error dialog needs no cancel listener for the lock, because the failing request
        // clears claiming before the dialog shows.
        errorDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.claim_voucher_error)
                .setNeutralButton(R.string.pt_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        claiming = false;
                        dialog.dismiss();
                    }
                }).create();
        // Reads the stored customer from preferences again, not the customer field; a stored
        // customer and an anonymous user get different success messages.
        int successPromptId = StaplesPreferenceManager.getCustomerData() != null ? R.string.claim_voucher_success_user : R.string.claim_voucher_success_anonymous;
        successDialog = new AlertDialog.Builder(this)
                .setMessage(successPromptId)
                .setNeutralButton(R.string.pt_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both ways of closing the success dialog fetch the listing again, so the
                        // pager reflects the claim.
                        claiming = false;
                        refreshOffers();
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        claiming = false;
                        refreshOffers();
                    }
                }).create();
    }

    /**
     * Layout click handler: the lock is taken before the confirm dialog shows, so repeated taps
     * open the dialog only once.
     */
    public void claimOffer(View v) {
        if (!claiming) {
            claiming = true;
            requestOfferDialog.show();
        }
    }

    /**
     * Picks the offer at currItem when the user confirms; the final local keeps the success
     * listener on that same offer even if the page changes during the request.
     */
    public void claimOffer() {
        final CouponOffer offer = availableCouponOffers.get(currItem);

        // Anonymous claims send an empty customer id and are remembered locally on success.
        String customerId = customer != null ? customer.IdCEC : "";

        ClaimOfferRequest request = new ClaimOfferRequest(customerId, offer.OfferId);

        AvailableOffersClient.claimOffer(getRequestTag(), request, new Response.Listener<StringResponse>() {
            @Override
            public void onResponse(StringResponse response) {
                // Only anonymous claims go into preferences; filterLocal reads that store.
                if (customer == null) {
                    StaplesPreferenceManager.addNewVoucher(offer);
                }
                // claiming stays true until the success dialog is closed, so no second claim can
                // start while it is on screen.
                successDialog.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                claiming = false;
                errorDialog.show();
            }
        });
    }

    /**
     * On success the list is replaced, filtered for anonymous users and the pager rebuilt; if the
     * fetch fails the screen closes rather than keep the old list.
     */
    private void refreshOffers() {
        showProgress();
        AvailableOffersClient.requestOffersListing(getRequestTag(), new Response.Listener<VoucherOfferListingResponse>() {
            @Override
            public void onResponse(VoucherOfferListingResponse response) {
                List<CouponOffer> data = response.Data;
                if (customer == null) {
                    data = filterLocal(data);
                }
                availableCouponOffers = data;
                setOfferData();
                hideProgress();
                claiming = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                finish();
            }
        });
    }

    /**
     * Returns a new list in the original order without the offers whose OfferId is in the locally
     * claimed set; null input returns null. For example, offers A, B and C with B claimed locally
     * give A and C.
     */
    private List<CouponOffer> filterLocal(List<CouponOffer> data) {
        List<CouponOffer> res;
        if (data == null) {
            res = null;
        } else {
            // Read once per call, so every offer is checked against the same set.
            CouponOfferList localCoupons = StaplesPreferenceManager.getLocalClaimedOffers();
            res = new ArrayList<CouponOffer>();
            for (CouponOffer offer : data) {
                if (!localCoupons.hasLocalOffer(offer.OfferId)) {
                    res.add(offer);
                }
            }
        }
        return res;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_available_offers;
    }

    @Override
    protected int getMenuLayoutID() {
        return R.menu.clean_menu;
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.title_activity_available_offers);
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
    protected int getActionBarLayout() {return R.layout.action_bar_back_info;}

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

    public void infoPressed(View view) {
        // Passes the flash-coupon info key to the base activity's info lookup.
        getAndLaunchInfo(StaplesConstants.FLASH_COUPONS_INFO);
    }

    /**
     * Only page selection matters here; the interface requires the scroll callbacks, which are
     * left empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currItem, the indicator and the counter on the page the user settles on.
        setOffer(position);
    }

    private void setOffer(int position) {
        currItem = position;
        // position must lie within the list; callers pass either 0 after a non-empty check or a
        // pager position.
        CouponOffer offer = availableCouponOffers.get(position);
        pagerMan.setSelected(position);
        // one digit view per character of the zero-padded available count
        String availableString = String.format("%03d", offer.Available);
        // Only the missing views are inflated, so going from a four-digit count back to three
        // reuses the views already there.
        if (counterContainer.getChildCount() < availableString.length()) {
            int viewsToAdd = availableString.length() - counterContainer.getChildCount();
            for (int i = 0; i < viewsToAdd; i++) {
                View child = getLayoutInflater().inflate(R.layout.counter_digit, counterContainer, false);
                counterContainer.addView(child);
            }
        }
        // Views beyond the string length are hidden; for example, showing 1234 and then 5 leaves
        // four views, with the first three showing "0", "0", "5" and the fourth GONE.
        for (int i = 0; i < counterContainer.getChildCount(); i++) {
            TextViewPlus child = (TextViewPlus) counterContainer.getChildAt(i);
            if (i < availableString.length()) {
                if (child.getVisibility() != View.VISIBLE) child.setVisibility(View.VISIBLE);
                child.maybeSetText( availableString.substring(i, i + 1) );
            } else {
                if (child.getVisibility() != View.GONE) child.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Opens the text screen with the info's title and description as extras.
     */
    private void launchInfo(StaticText couponInfo) {
        Intent intent = new Intent(this, DisplayTextActivity.class);
        intent.putExtra(StaplesConstants.TEXT_TITLE_ARG, couponInfo.Title);
        intent.putExtra(StaplesConstants.TEXT_CONTENT_ARG, couponInfo.Description);
        startActivity(intent);
    }
}
