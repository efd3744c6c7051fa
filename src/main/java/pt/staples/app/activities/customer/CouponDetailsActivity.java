/*
 * Shows one coupon as a two-sided card. onCreate rebuilds the Coupon from JSON in the launching
 * intent, then initContent finds the views, colours them by the coupon's theme, fills the front
 * and loads the conditions for the back. Tapping either side swaps which one is visible, and
 * isMainViewVisible records this so that back first returns to the front before leaving.
 * Conditions come from stored static texts when present, otherwise from a network request tagged
 * with the class name. onDestroy cancels that request by the same tag.
 */
package pt.staples.app.activities.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissLogger;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.TextViewPlus;
import com.google.gson.Gson;

import pt.staples.app.R;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.managers.FacebookTrackingManager;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.Coupon;
import pt.staples.app.models.CouponType;
import pt.staples.app.models.StaticText;
import pt.staples.app.net.HtmlBuilder;
import pt.staples.app.net.clients.BaseClient;
import pt.staples.app.net.clients.StaticTextsClient;
import pt.staples.app.net.responses.StaticTextsListingResponse;

public class CouponDetailsActivity extends Activity {
	
	/**
	 * Decoded in onCreate and read by the colouring and filling steps, and by getConditionsText to
	 * choose which conditions text to load.
	 */
	private Coupon currentCoupon;

	private LinearLayout backView;

	private RelativeLayout frontView;
	
	private int currContentBackground;

	private TextViewPlus idTextView;

	private TextViewPlus amountTextView;

	private TextViewPlus amountDescTextView;

	private TextViewPlus messageTextView;

	private TextViewPlus availabilityTextView;

	/**
	 * True while the front is shown. The two click listeners and onBackPressed change it, and
	 * onBackPressed reads it to decide between flipping and leaving.
	 */
	private boolean isMainViewVisible;

	private WebView backViewCouponDetailWebview;
	
	private ImageView liveAnimation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// The coupon arrives as a JSON string under StaplesConstants.COUPON_INTENT_ARG and is
			// rebuilt into a Coupon with Gson.
			String couponStringed = intent.getStringExtra(StaplesConstants.COUPON_INTENT_ARG);
			currentCoupon = new Gson().fromJson(couponStringed, Coupon.class);
		}
		// The layout must be inflated before initContent, because initViews looks up every view
		// with findViewById.
		setContentView(R.layout.activity_coupon_details);
		initContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on first creation.
		FacebookTrackingManager.getInstance().trackFBInstall(this);
	}

	@Override
	protected void onDestroy() {
		// The pending conditions request is cancelled, so its answer never reaches a finished screen.
		BaseClient.cancelRequests(getRequestTag());
		super.onDestroy();
	}

	/**
	 * initViews comes first because the colouring and filling steps both use the view fields it
	 * sets. The flag then marks the front as the side showing at start.
	 */
	private void initContent() {
		initViews();
		setBackgroundOfFragmentBasedOnTypeOfCoupon();
		fillViews();
		isMainViewVisible = true;
	}


	private void setBackgroundOfFragmentBasedOnTypeOfCoupon() {
		// The coupon's colour theme maps to one of four types. Each type colours the card, the
		// back, the web view, the header and the validity footer. An unrecognised theme is only
		// logged, and the layout's own colours stay.
		switch (CouponType.fromTheme(currentCoupon.VoucherColorTheme)) {
			case CouponType.TYPE_1:
				frontView.setBackgroundColor(getResources().getColor(R.color.coupon_type_1_bg));
				backView.setBackgroundColor(getResources().getColor(R.color.coupon_type_1_bg));
				backViewCouponDetailWebview.setBackgroundColor(getResources().getColor(R.color.coupon_type_1_bg));
				idTextView.setBackgroundColor(getResources().getColor(R.color.coupon_type_1_header_bg));
				availabilityTextView.setTextColor(getResources().getColor(R.color.coupon_type_1_validity_text));
				availabilityTextView.setBackgroundColor(getResources().getColor(R.color.coupon_type_1_footer_bg));
				break;
			case CouponType.TYPE_2:
				backView.setBackgroundColor(getResources().getColor(R.color.coupon_type_2_bg));
				frontView.setBackgroundColor(getResources().getColor(R.color.coupon_type_2_bg));
				backViewCouponDetailWebview.setBackgroundColor(getResources().getColor(R.color.coupon_type_2_bg));
				idTextView.setBackgroundColor(getResources().getColor(R.color.coupon_type_2_header_bg));
				availabilityTextView.setTextColor(getResources().getColor(R.color.coupon_type_2_validity_text));
				availabilityTextView.setBackgroundColor(getResources().getColor(R.color.coupon_type_2_footer_bg));
				break;
			case CouponType.TYPE_3:
				backView.setBackgroundColor(getResources().getColor(R.color.coupon_type_3_bg));
				frontView.setBackgroundColor(getResources().getColor(R.color.coupon_type_3_bg));
				backViewCouponDetailWebview.setBackgroundColor(getResources().getColor(R.color.coupon_type_3_bg));
				idTextView.setBackgroundColor(getResources().getColor(R.color.coupon_type_3_header_bg));
				availabilityTextView.setTextColor(getResources().getColor(R.color.coupon_type_3_validity_text));
				availabilityTextView.setBackgroundColor(getResources().getColor(R.color.coupon_type_3_footer_bg));
				break;
			case CouponType.TYPE_4:
				backView.setBackgroundColor(getResources().getColor(R.color.coupon_type_4_bg));
				frontView.setBackgroundColor(getResources().getColor(R.color.coupon_type_4_bg));
				backViewCouponDetailWebview.setBackgroundColor(getResources().getColor(R.color.coupon_type_4_bg));
				idTextView.setBackgroundColor(getResources().getColor(R.color.coupon_type_4_header_bg));
				availabilityTextView.setTextColor(getResources().getColor(R.color.coupon_type_4_validity_text));
				availabilityTextView.setBackgroundColor(getResources().getColor(R.color.coupon_type_4_footer_bg));
				break;
			default:
				BlissLogger.e(StaplesConstants.LOG_TAG, "Type not recongnized in CouponDetailsActivity");
				break;
		}	
	}

	private void fillViews() {
		idTextView.maybeSetText(currentCoupon.Code);
		// Spaces are stripped from the value before the unit is added, so for example "1 000" is
		// shown as "1000".
		setTextCurrencyValue(amountTextView, currentCoupon.Value.replace(" ", ""));
		amountDescTextView.maybeSetText(currentCoupon.Description);
		messageTextView.maybeSetText(currentCoupon.Message);
		availabilityTextView.maybeSetText(currentCoupon.ValidDate);
		// Starts loading the back-side conditions. A server answer may arrive after this method
		// has returned.
		getConditionsText();
		// Tapping the front hides it and shows the conditions side.
		frontView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frontView.setVisibility(View.GONE);
				backView.setVisibility(View.VISIBLE);
				isMainViewVisible = false;
			}
		});
		// Tapping the back restores the front. onBackPressed and the web view's touch listener
		// reach the same state.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frontView.setVisibility(View.VISIBLE);
				backView.setVisibility(View.GONE);
				isMainViewVisible = true;
			}
		});
	}

	/**
	 * Get the coupon's conditions given the coupon color type, from the cached
	 * static texts or, if missing, from the server.
	 */
	private void getConditionsText() {
		// The type string comes from the coupon's theme and is the key used to look up stored
		// conditions.
		String type = CouponType.getStringTypeForStaticTexts(CouponType.fromTheme(currentCoupon.VoucherColorTheme));
		StaticText couponTextConditions = StaplesPreferenceManager.getStaticText(type);
		if (couponTextConditions == null) {
			StaticTextsClient.requestStaticTextsByType(getRequestTag(), type, new Response.Listener<StaticTextsListingResponse>() {
				@Override
				public void onResponse(StaticTextsListingResponse response) {
					StaticText staticText = new StaticText();
					// Only the first returned item is used and stored, under its own Type. If the
					// list is empty, an empty StaticText still goes to setConditionsText, whose
					// blank-description check then decides what the back shows.
					if (response.Data != null && response.Data.size() > 0) {
						staticText = response.Data.get(0);
						StaplesPreferenceManager.saveStaticText(staticText.Type, staticText);
					}
					setConditionsText(staticText);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure only a toast is shown, and setConditionsText is not called for
					// this request.
					Toast.makeText(CouponDetailsActivity.this,R.string.no_connectivity,Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			setConditionsText(couponTextConditions);
		}
	}

	private void setConditionsText(StaticText staticText) {
			if (backViewCouponDetailWebview != null) {
				// The web view shows conditions only when there is a description that is not
				// blank. Otherwise the web view is hidden.
				if(staticText != null && !BlissStringUtils.isStringBlank(staticText.Description)){
					String htmlToWebView = HtmlBuilder.getHtmlBuilderInstance().fillCouponTermsOfAgreementWebView(staticText.Description, this);
					backViewCouponDetailWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
					// The HTML is built from the description and loaded directly as a page, not
					// fetched from a URL.
					backViewCouponDetailWebview.loadDataWithBaseURL("", htmlToWebView, "text/html", "utf-8", "");
					backViewCouponDetailWebview.getSettings().setNeedInitialFocus(false);
					// Any touch on the conditions flips the coupon back to its front
					backViewCouponDetailWebview.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Every touch event, whether down, move or up, calls performClick.
							// Repeated calls only set the same front-visible state again.
							// Returning true consumes the touch, so the web view itself does not
							// scroll.
							backView.performClick();
							return true;
						}
					});
				}else{
					backViewCouponDetailWebview.setVisibility(View.GONE);
				}
			}
	}

	/**
	 * When the back button is pressed one of two things can happen -> - If the
	 * view coupon is appearing we should come back to the front part of the
	 * coupon - If the actual view part of the coupon we should go back on the
	 * stack
	 */
	@Override
	public void onBackPressed() {
		// Applies the same view changes as the back-side click listener, and leaves the screen
		// only when the front is already showing.
		if (!isMainViewVisible) {
			frontView.setVisibility(View.VISIBLE);
			backView.setVisibility(View.GONE);
			isMainViewVisible = true;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Method to display the value followed by its unit, with the last two
	 * characters smaller than the others
	 */
	private void setTextCurrencyValue(TextViewPlus view, String value) {
		// For example, value "10" with unit "€" gives "10 €". The span covers the last two
		// characters, the space and "€", drawn at 60% size. With a longer unit, only its final two
		// characters shrink.
		String newText = value + " " + currentCoupon.ValueUnit;
		Spannable spannable = new SpannableString(newText);
		spannable.setSpan(new RelativeSizeSpan(0.6f),newText.length() - 2, newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.maybeSetText(spannable);
	}

	private void initViews() {
		frontView = (RelativeLayout) findViewById(R.id.activity_coupon_details_frontview);
		idTextView = (TextViewPlus) findViewById(R.id.id_number_placeholder);
		amountTextView = (TextViewPlus) findViewById(R.id.amount_placeholder);
		amountDescTextView = (TextViewPlus) findViewById(R.id.amount_description_placeholder);
		messageTextView = (TextViewPlus) findViewById(R.id.amount_message_placeholder);
		availabilityTextView = (TextViewPlus) findViewById(R.id.availability_placeholder);
		backView = (LinearLayout) findViewById(R.id.activity_coupon_details_backview);
		backViewCouponDetailWebview = (WebView) findViewById(R.id.backview_coupon_detail_webview);
		liveAnimation = (ImageView)findViewById(R.id.live_animation);
		// The animation drawable is the image's background. It is cast to AnimationDrawable so it
		// can be started.
		liveAnimation.setBackgroundResource(R.drawable.live_animation);
		final AnimationDrawable animationDrawable = (AnimationDrawable) liveAnimation.getBackground();
		// Start is posted to the view's queue, so it runs after the view is attached instead of
		// during onCreate.
		liveAnimation.post(new Runnable() {
			public void run() {
				animationDrawable.start();
			}
		});
	}

	/**
	 * The same tag is given to the conditions request and to cancelRequests in onDestroy. getClass
	 * makes a subclass use its own name.
	 */
	protected String getRequestTag() {
		return this.getClass().getName();
	}

}
