/*
 * Shows one promotional code: its code as the title, its description rendered as HTML in a
 * WebView, and its validity date. onCreate copies the three values from the intent extras into
 * fields, falling back to an empty string for any that is missing. initContent then fills the
 * views from those fields. A blank description or a blank validity hides its view, while the code
 * view is always kept.
 */
package pt.staples.app.activities.promotions;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.TextViewPlus;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.net.HtmlBuilder;

public class PromoCodesDetailsActivity extends StaplesBaseActivity {

	private String title;
	private String content;
	private String validity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Each extra is read only when the bundle exists and holds the key, so a launch without
		// extras leaves three empty strings rather than nulls. For example, a missing validity key
		// gives an empty string, which initContent then hides.
		if (intent.getExtras() != null && intent.getExtras().containsKey(StaplesConstants.TEXT_TITLE_ARG)) {
			title = intent.getExtras().getString(StaplesConstants.TEXT_TITLE_ARG);
		} else {
			title = "";
		}
		if (intent.getExtras() != null && intent.getExtras().containsKey(StaplesConstants.TEXT_CONTENT_ARG)) {
			content = intent.getExtras().getString(StaplesConstants.TEXT_CONTENT_ARG);
		} else {
			content = "";
		}
		if (intent.getExtras() != null && intent.getExtras().containsKey(StaplesConstants.VALIDITY_ARG)) {
			validity = intent.getExtras().getString(StaplesConstants.VALIDITY_ARG);
		} else {
			validity = "";
		}
		// Over-scroll mode on the scroll wrapper is available only from Gingerbread on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			findViewById(R.id.scroll_wrapper).setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		initContent();
	}

	private void initContent() {
		// A blank description hides the WebView instead of loading an empty page into it.
		if (!BlissStringUtils.isStringBlank(content)) {
			WebView webView = (WebView) findViewById(R.id.content_placeholder);
			if (webView != null) {
				// HtmlBuilder wraps the raw description into a full page, which is loaded with an
				// empty base URL and utf-8 encoding.
				HtmlBuilder htmlBuilder = HtmlBuilder.getHtmlBuilderInstance();
				String html = htmlBuilder.fillGeneralWebView(content, this);
				// Scrollbars are drawn over the content edge instead of adding inner padding.
				webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
			}
		} else {
			findViewById(R.id.content_placeholder).setVisibility(View.GONE);
		}
		if (!BlissStringUtils.isStringBlank(validity)) {
			TextViewPlus date = (TextViewPlus) findViewById(R.id.validity_date);
			date.maybeSetText(validity);
		} else {
			findViewById(R.id.validity_date).setVisibility(View.GONE);
		}
		// The code view is never hidden; with no title extra it receives an empty string.
		TextViewPlus code = (TextViewPlus) findViewById(R.id.promocode_code);
		code.maybeSetText(title);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_promocodes_details;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.clean_menu;
	}

	@Override
	protected int getMenuItemID() {
		return -1;
	}

	@Override
	protected String getActivityName() {
		return getString(R.string.pt_back);
	}

	@Override
	protected boolean hasSlidingMenu() {
		return false;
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
			// Home takes the same path as the Back key.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
