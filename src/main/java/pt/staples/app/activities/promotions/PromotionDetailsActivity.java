/*
 * Shows one promotion passed as a serializable intent extra: an image chosen for the screen
 * density, two titles, an HTML description, and an optional code and date. If the extra is absent
 * or null, the activity finishes before touching any view. Otherwise onCreate sets up the image,
 * and initContent then fills the text views from promotionItem. Each view whose field is blank is
 * hidden, and the divider is hidden only when both code and date are blank.
 */
package pt.staples.app.activities.promotions;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.toolbox.NetworkImageView;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.TextViewPlus;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.models.PromotionItem;
import pt.staples.app.net.HtmlBuilder;
import pt.staples.app.net.clients.BaseClient;

public class PromotionDetailsActivity extends StaplesBaseActivity {
	/**
	 * Stays null only on the finish path; initContent runs only after it has been set to a
	 * non-null item.
	 */
	protected PromotionItem promotionItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra(StaplesConstants.PROMO_ARG)) {
			promotionItem = (PromotionItem) intent.getSerializableExtra(StaplesConstants.PROMO_ARG);
		} else {
			promotionItem = null;
		}

		// finish() does not stop onCreate from returning normally, so the else branch is what
		// keeps the view setup from running on a null item.
		if (promotionItem == null) {
			finish();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				findViewById(R.id.scroll_wrapper).setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
			}
			// densityDpi is passed to getImageUrl to pick the URL for this screen; a blank result
			// hides the image view entirely.
			int screenRes = getResources().getDisplayMetrics().densityDpi;
			String imageUrl = promotionItem.getImageUrl(screenRes);

			NetworkImageView image = (NetworkImageView) findViewById(R.id.promotion_image_placeholder);
			if (BlissStringUtils.isStringBlank(imageUrl)) {
				image.setVisibility(View.GONE);
			} else {
				// The placeholder drawable shows until the shared image loader delivers the
				// picture.
				image.setDefaultImageResId(R.drawable.img_placeholder_big);
				image.setImageUrl(imageUrl, BaseClient.getImageLoader());
				// The height comes from getHighlightPagerHeightForDpi and is truncated by intValue
				// (for example 240.7 becomes 240). Only width and height are copied from the
				// existing params into the new LinearLayout params.
				Float pagerNewHeight = StaplesUtils.getHighlightPagerHeightForDpi();
				LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(image.getLayoutParams());
				pagerParams.height = pagerNewHeight.intValue();
				image.setLayoutParams(pagerParams);
			}
			initContent();
		}
	}

	private void initContent() {
		// Each field follows the same rule: its text is set when not blank, otherwise the view is
		// set to GONE so it takes no space.
		if (!BlissStringUtils.isStringBlank(promotionItem.Title)) {
			TextViewPlus title = (TextViewPlus) findViewById(R.id.promotion_title_placeholder);
			title.setText(promotionItem.Title);
		} else {
			findViewById(R.id.promotion_title_placeholder).setVisibility(View.GONE);
		}
		if (!BlissStringUtils.isStringBlank(promotionItem.TopTitle)) {
			TextViewPlus title = (TextViewPlus) findViewById(R.id.promotion_top_title_placeholder);
			title.setText(promotionItem.TopTitle);
		} else {
			findViewById(R.id.promotion_top_title_placeholder).setVisibility(View.GONE);
		}

		if (!BlissStringUtils.isStringBlank(promotionItem.Description)) {
			WebView webView = (WebView) findViewById(R.id.promotion_content_placeholder);
			if (webView != null) {
				HtmlBuilder htmlBuilder = HtmlBuilder.getHtmlBuilderInstance();
				String html = htmlBuilder.fillGeneralWebView(promotionItem.Description, this);
				webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
			}
		} else {
			findViewById(R.id.promotion_content_placeholder).setVisibility(View.GONE);
		}

		if (!BlissStringUtils.isStringBlank(promotionItem.Code)) {
			TextViewPlus code = (TextViewPlus) findViewById(R.id.promotion_prom_code);
			code.setText(promotionItem.Code);
		} else {
			findViewById(R.id.promotion_prom_code).setVisibility(View.GONE);
		}
		if (!BlissStringUtils.isStringBlank(promotionItem.PromoDate)) {
			TextViewPlus date = (TextViewPlus) findViewById(R.id.promotion_prom_data);
			date.setText(promotionItem.PromoDate);
		} else {
			findViewById(R.id.promotion_prom_data).setVisibility(View.GONE);
		}
		// The divider stays visible if either the code or the date is shown; for example, a code
		// with a blank date keeps it.
		if (BlissStringUtils.isStringBlank(promotionItem.Code) && BlissStringUtils.isStringBlank(promotionItem.PromoDate)) {
			findViewById(R.id.promotion_prom_divider).setVisibility(View.GONE);
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_promotions_details;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.clean_menu;
	}

	@Override
	protected String getActivityName() {
		return getString(R.string.title_activity_promotion_details);
	}

	@Override
	protected int getMenuItemID() {
		return -1;
	}

	@Override
	protected boolean hasHomeAsBack() {
		// Marks the home button as a back action; onOptionsItemSelected below handles home by
		// calling onBackPressed.
		return true;
	}

	@Override
	protected int customBarLayout() {
		return R.layout.menu_title;
	}

	@Override
	protected int getActionBarLayout() {
		return R.layout.action_bar_back_title;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
