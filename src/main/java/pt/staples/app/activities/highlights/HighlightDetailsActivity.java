/*
 * Displays one highlight handed over through the launching intent: an optional image at a fixed
 * height, then top title, title, HTML description, promo code and promo date. onCreate reads the
 * item and finishes the screen when it is absent. Otherwise it sets up the image and calls
 * initContent, which fills each section or hides it when its value is blank. initContent reads the
 * highlightItem field, so it must run only after onCreate has stored a non-null item.
 */
package pt.staples.app.activities.highlights;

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
import pt.staples.app.models.HighlightItem;
import pt.staples.app.net.HtmlBuilder;
import pt.staples.app.net.clients.BaseClient;

public class HighlightDetailsActivity extends StaplesBaseActivity{
	
	/**
	 * The highlight shown by this screen, deserialized from the HIGHLIGHT_ARG extra in onCreate.
	 */
	protected HighlightItem highlightItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing intent or a missing extra both leave the item null.
		if (intent != null && intent.hasExtra(StaplesConstants.HIGHLIGHT_ARG)) {
			highlightItem = (HighlightItem) intent.getSerializableExtra(StaplesConstants.HIGHLIGHT_ARG);
		} else {
			highlightItem = null;
		}
		
		// With no item there is nothing to display, so the activity finishes and returns before
		// any view is filled from a null item.
		if (highlightItem == null) {
			finish();
			return;
		}
		
		// setOverScrollMode needs API 9 or later, so the scroll wrapper keeps its default
		// over-scroll on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			findViewById(R.id.scroll_wrapper).setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		}
		
		// The screen density in dpi is passed to getImageUrl, and the URL it returns decides
		// whether the image view is shown.
		int density = this.getResources().getDisplayMetrics().densityDpi;
		String imageUrl = highlightItem.getImageUrl(density);
		
		NetworkImageView highlightImg= (NetworkImageView) findViewById(R.id.highlight_image_placeholder);
		// A blank URL hides the image view entirely; otherwise the placeholder drawable shows
		// while the network image loads through the shared image loader.
		if(BlissStringUtils.isStringBlank(imageUrl)) {
			highlightImg.setVisibility(View.GONE);
		} else {
			highlightImg.setDefaultImageResId(R.drawable.img_placeholder_big);
			highlightImg.setImageUrl(imageUrl, BaseClient.getImageLoader());
			//Make the pager always the same height
			Float pagerNewHeight = StaplesUtils.getHighlightPagerHeightForDpi();
			// The current layout params are copied into LinearLayout.LayoutParams so only the
			// height changes; the Float height is truncated, so 240.8 becomes 240 pixels.
			LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(highlightImg.getLayoutParams());
			
			pagerParams.height = pagerNewHeight.intValue();
			highlightImg.setLayoutParams(pagerParams);
		}

		// Runs only after the null check, so every field read in initContent has a highlight
		// behind it.
		initContent();
	}
	
	/**
	 * Each section follows one rule: a non-blank value is written into its view, and a blank one
	 * sets that view to GONE so it takes no space in the layout.
	 */
	private void initContent() {
		//TOP TITLE
		if (!BlissStringUtils.isStringBlank(highlightItem.TopTitle)) {
			TextViewPlus topTitle = (TextViewPlus) findViewById(R.id.highlight_top_title_placeholder);
			topTitle.setText(highlightItem.TopTitle);
		} else {
			findViewById(R.id.highlight_top_title_placeholder).setVisibility(View.GONE);
		}
		
		//TITLE
		if (!BlissStringUtils.isStringBlank(highlightItem.Title)) {
			TextViewPlus title = (TextViewPlus) findViewById(R.id.highlight_title_placeholder);
			title.setText(highlightItem.Title);
		} else {
			findViewById(R.id.highlight_title_placeholder).setVisibility(View.GONE);
		}

		//DESCRIPTION
		if (!BlissStringUtils.isStringBlank(highlightItem.Description)) {
			// The WebView null check guards layouts that lack this view; in that case the
			// description is silently skipped.
			WebView highlightWebView = (WebView) findViewById(R.id.highlight_content_placeholder);
			if(highlightWebView != null) {
				HtmlBuilder htmlBuilder = HtmlBuilder.getHtmlBuilderInstance();
				// The shared HtmlBuilder instance turns the raw description into the HTML string
				// that is loaded next.
				String generalWebViewHtmlContent = htmlBuilder.fillGeneralWebView(highlightItem.Description, this);
				highlightWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				// loadDataWithBaseURL with an empty base URL renders the string as UTF-8
				// text/html.
				highlightWebView.loadDataWithBaseURL("", generalWebViewHtmlContent, "text/html", "utf-8", "");
			}
		} else {
			findViewById(R.id.highlight_content_placeholder).setVisibility(View.GONE);
		}

		//PROM_CODE
		if (!BlissStringUtils.isStringBlank(highlightItem.Code)) {
			TextViewPlus promoCode = (TextViewPlus) findViewById(R.id.highlight_prom_code);
			promoCode.setText(highlightItem.Code);
		} else {
			findViewById(R.id.highlight_prom_code).setVisibility(View.GONE);
		}
		
		//PROM_DATE
		if (!BlissStringUtils.isStringBlank(highlightItem.PromoDate)) {
			TextViewPlus promoDate = (TextViewPlus) findViewById(R.id.highlight_prom_data);
			promoDate.setText(highlightItem.PromoDate);
		} else {
			findViewById(R.id.highlight_prom_data).setVisibility(View.GONE);
		}
		
		//DIVIDER
		if(BlissStringUtils.isStringBlank(highlightItem.Code) && 
				BlissStringUtils.isStringBlank(highlightItem.PromoDate)) {
			// The divider is hidden only when code and date are both blank; e.g. a code with a
			// blank date still keeps the divider visible.
			findViewById(R.id.highlight_prom_divider).setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected int getLayoutID() {
		return R.layout.activity_highlights_details;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.clean_menu;
	}

	@Override
	protected String getActivityName() {
		return getString(R.string.title_activity_highlight_details);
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
	protected int customBarLayout() {
		return R.layout.menu_title;
	}
	
	@Override
	protected int getActionBarLayout() {
		return R.layout.action_bar_back_title;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// The home button behaves like back; other items fall through to the base class, whose
		// result is returned.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		
		return ret;
	}
}
