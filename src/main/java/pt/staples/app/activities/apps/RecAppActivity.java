/*
 * Shows one recommended app's details: name, developer, price, genre, a 0 to 5 star rating, an
 * icon, an HTML description and a horizontal strip of screenshots. onCreate rebuilds the app from
 * the JSON string under ITEM and finishes at once if there is none; otherwise it records the
 * screen density and runs initContent, which looks up each view and fills it from currApp through
 * the helper methods. Tapping the price turns the app's store URL into a market link and starts
 * it; the public overload taking a View takes the same path. currApp is read by every helper and
 * must be set before initContent runs.
 */
package pt.staples.app.activities.apps;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.toolbox.NetworkImageView;
import com.sylario.android.views.TextViewPlus;
import com.sylario.android.views.VerticalScrollView;
import com.google.gson.Gson;

import it.sephiroth.android.library.widget.HListView;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.adapters.ScreenShotsAdapter;
import pt.staples.app.models.RecommendedApp;
import pt.staples.app.net.HtmlBuilder;
import pt.staples.app.net.clients.BaseClient;

public class RecAppActivity extends StaplesBaseActivity {

	private VerticalScrollView scrollView;
	private RecommendedApp currApp;

	/**
	 * Screen density in dpi from DisplayMetrics.densityDpi, passed to getIconUrl when the icon is
	 * loaded.
	 */
	private int density;
	public final static String ITEM = "RecommendedItem";

	private TextViewPlus appTitleTextView;
	private TextViewPlus appCompanyTextView;
	private TextViewPlus appPriceTextView;
	private TextViewPlus appGenreTextView;

	private ImageView star1ImageView;
	private ImageView star2ImageView;
	private ImageView star3ImageView;
	private ImageView star4ImageView;
	private ImageView star5ImageView;

	private NetworkImageView appIconNImageView;

	private WebView descriptionWebView;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// With no extras, or an ITEM that Gson turns into null, currApp stays null and the screen
		// finishes below without building any views.
		if (intent.getExtras() != null)
		{
			String currData = intent.getStringExtra(ITEM);
			Gson gson = new Gson();
			currApp = gson.fromJson(currData, RecommendedApp.class);
		}

		if (currApp != null)
		{
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// densityDpi is a bucket value, for example 240 on a high-density screen.
			density = metrics.densityDpi;

			initContent();
		} else
		{
			finish();
		}
	}

	private LinearLayout screenshotsArea;

	private HListView screenshotsHorizontalView;


	private void initContent()
	{
		scrollView = (VerticalScrollView) findViewById(R.id.scroll_wrapper);
		disableOverScroll(scrollView);

		appTitleTextView = (TextViewPlus) findViewById(R.id.rec_app_title);
		appCompanyTextView = (TextViewPlus) findViewById(R.id.rec_app_company);
		appPriceTextView = (TextViewPlus) findViewById(R.id.rec_app_price);
		appPriceTextView.setClickable(true);
		appPriceTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				openPlayStoreAppPage();
			}
		});

		appGenreTextView = (TextViewPlus) findViewById(R.id.rec_app_genre);

		// The text views must be looked up before this call, since it skips any that are still
		// null.
		maybeTextViewsText();

		star1ImageView = (ImageView) findViewById(R.id.rating_star_1);
		star2ImageView = (ImageView) findViewById(R.id.rating_star_2);
		star3ImageView = (ImageView) findViewById(R.id.rating_star_3);
		star4ImageView = (ImageView) findViewById(R.id.rating_star_4);
		star5ImageView = (ImageView) findViewById(R.id.rating_star_5);
		addRatingStars();

		appIconNImageView = (NetworkImageView) findViewById(R.id.app_icon);
		setAppIconImage();

		descriptionWebView = (WebView) findViewById(R.id.app_description_webview);
		fillWebView();

		screenshotsArea = (LinearLayout) findViewById(R.id.screenshots_area);

		screenshotsHorizontalView = (HListView) findViewById(R.id.screenshots_scroller);
		disableOverScroll(screenshotsHorizontalView);
		// The adapter gets the app's screenshot list as it is; the next call hides the surrounding
		// area when that list is empty.
		screenshotsHorizontalView.setAdapter(new ScreenShotsAdapter(this, currApp.Screenshots));
		maybeHideScreenShots();

	}


	public void openPlayStoreAppPage(View v)
	{
		openPlayStoreAppPage();
	}


	/**
	 * Each star is enabled when its position is at most the rating, so a rating of 3 enables stars
	 * 1 to 3 and disables 4 and 5. A rating outside 0 to 5 matches no case and leaves the stars as
	 * the layout set them, and if any of the five views is missing none is touched.
	 */
	private void addRatingStars()
	{

		int rating = currApp.Rate;

		if (star1ImageView != null && star2ImageView != null && star3ImageView != null &&
				star4ImageView != null && star5ImageView != null)
		{
			switch (rating)
			{
			case 0:
				star1ImageView.setEnabled(false);
				star2ImageView.setEnabled(false);
				star3ImageView.setEnabled(false);
				star4ImageView.setEnabled(false);
				star5ImageView.setEnabled(false);
				break;
			case 1:
				star1ImageView.setEnabled(true);
				star2ImageView.setEnabled(false);
				star3ImageView.setEnabled(false);
				star4ImageView.setEnabled(false);
				star5ImageView.setEnabled(false);
				break;
			case 2:
				star1ImageView.setEnabled(true);
				star2ImageView.setEnabled(true);
				star3ImageView.setEnabled(false);
				star4ImageView.setEnabled(false);
				star5ImageView.setEnabled(false);
				break;
			case 3:
				star1ImageView.setEnabled(true);
				star2ImageView.setEnabled(true);
				star3ImageView.setEnabled(true);
				star4ImageView.setEnabled(false);
				star5ImageView.setEnabled(false);
				break;
			case 4:
				star1ImageView.setEnabled(true);
				star2ImageView.setEnabled(true);
				star3ImageView.setEnabled(true);
				star4ImageView.setEnabled(true);
				star5ImageView.setEnabled(false);
				break;
			case 5:
				star1ImageView.setEnabled(true);
				star2ImageView.setEnabled(true);
				star3ImageView.setEnabled(true);
				star4ImageView.setEnabled(true);
				star5ImageView.setEnabled(true);
				break;
			}

		}
	}


	/**
	 * Each view is filled only if the layout holds it, and the values are shown exactly as they
	 * came in the JSON.
	 */
	private void maybeTextViewsText()
	{
		if (appPriceTextView != null)
			appPriceTextView.setText(currApp.Price);

		if (appCompanyTextView != null)
			appCompanyTextView.setText(currApp.Developer);

		if (appTitleTextView != null)
			appTitleTextView.setText(currApp.Name);

		if (appGenreTextView != null)
			appGenreTextView.setText(currApp.Genres);

	}


	private void setAppIconImage()
	{

		if (appIconNImageView != null)
		{
			// getIconUrl chooses the URL from the density, and the NetworkImageView fetches it
			// through the image loader that BaseClient shares.
			appIconNImageView.setImageUrl(currApp.getIconUrl(density), BaseClient.getImageLoader());
		}
	}


	private void fillWebView()
	{
		if (descriptionWebView != null)
		{
			HtmlBuilder htmlBuilder = HtmlBuilder.getHtmlBuilderInstance();
			// Html.fromHtml(...).toString() first strips the description's markup down to plain
			// text, and HtmlBuilder then wraps that text in the page the WebView shows.
			String htmlToWebView = htmlBuilder.fillGeneralWebView(Html.fromHtml(currApp.Description).toString(), this);

			descriptionWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			// The page is loaded straight from the string, with empty base and history URLs and
			// UTF-8 encoding.
			descriptionWebView.loadDataWithBaseURL("", htmlToWebView, "text/html", "utf-8", "");
		}
	}


	public void openPlayStoreAppPage()
	{

		Intent intent = new Intent(Intent.ACTION_VIEW);

		Uri uri = Uri.parse(currApp.AppUrl);
		String pack = uri.getQueryParameter("id");
		uri = Uri.parse("market://details?id=" + pack);
		intent.setData(uri);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// No app on the device handles market links, so the tap does nothing.
		}
	}


	@Override
	protected int getLayoutID()
	{
		return R.layout.activity_rec_app;
	}


	@Override
	protected int getMenuLayoutID()
	{
		return R.menu.clean_menu;
	}


	@Override
	protected String getActivityName()
	{
		return getString(R.string.rec_app_activity_title);
	}


	@Override
	protected int getMenuItemID()
	{
		return -1;
	}


	@Override
	protected boolean hasHomeAsBack()
	{
		return true;
	}


	@Override
	protected int customBarLayout()
	{
		return R.layout.menu_title;
	}


	@Override
	protected int getActionBarLayout()
	{
		return R.layout.action_bar_back_title;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		boolean consume = false;
		switch (item.getItemId())
		{
		// The action-bar home button behaves as back.
		case android.R.id.home:
			consume = true;
			onBackPressed();
			break;
		default:
			consume = super.onOptionsItemSelected(item);
			break;
		}

		return consume;

	}


	/**
	 * setOverScrollMode arrived in Gingerbread; the lint suppression covers the call, and the
	 * version check guards it at run time. A null view is ignored.
	 */
	@SuppressLint("NewApi")
	private void disableOverScroll(View view)
	{
		if (view != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				view.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}
	}


	private void maybeHideScreenShots()
	{
		// An empty screenshot list removes the area from the layout; a non-empty one makes it
		// visible again.
		if (currApp.Screenshots.size() == 0)
		{
			screenshotsArea.setVisibility(View.GONE);
		} else
		{
			screenshotsArea.setVisibility(View.VISIBLE);
		}
	}

}
