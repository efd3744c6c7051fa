/*
 * Shows one news item passed in the launching intent, closing at once when the item is missing.
 * Otherwise it shows an optional image sized like the highlights pager, then the title, date and
 * an HTML description in a WebView, hiding each part whose source text is blank. The action-bar
 * home button acts as back.
 */
package pt.staples.app.activities.highlights;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.toolbox.NetworkImageView;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.TextViewPlus;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.models.NewsItem;
import pt.staples.app.net.HtmlBuilder;
import pt.staples.app.net.clients.BaseClient;

public class NewsDetailsActivity extends StaplesBaseActivity {

    protected NewsItem newsItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Reads the item that HighlightsActivity.launchNewsDetails stores under NEWS_ARG; a
        // missing extra leaves it null.
        if (intent != null && intent.hasExtra(StaplesConstants.NEWS_ARG))
            newsItem = (NewsItem) intent.getSerializableExtra(StaplesConstants.NEWS_ARG);
        else
            newsItem = null;

        // finish() does not end onCreate, so all view setup sits in the else branch to avoid
        // touching views without an item.
        if (newsItem == null)
            finish();
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                findViewById(R.id.scroll_wrapper).setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
            /*IMAGE*/
            int density = getResources().getDisplayMetrics().densityDpi;
            String imageUrl = newsItem.getImageUrl(density);
            NetworkImageView image = (NetworkImageView) findViewById(R.id.news_image_placeholder);
            // A blank URL hides the image. Otherwise a placeholder shows until the network load
            // finishes, and the height matches the pager on the highlights screen.
            if (BlissStringUtils.isStringBlank(imageUrl)) {
                image.setVisibility(View.GONE);
            }
            else {
                image.setDefaultImageResId(R.drawable.img_placeholder_big);
                image.setImageUrl(imageUrl, BaseClient.getImageLoader());
                Float pagerNewHeight =  StaplesUtils.getHighlightPagerHeightForDpi();
                LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(image.getLayoutParams());
                pagerParams.height = pagerNewHeight.intValue();
                image.setLayoutParams(pagerParams);
            }

            /*CONTENT*/
            initContent();
        }
    }

    /**
     * Each part is hidden independently, so a title-only item shows just the title.
     */
    private void initContent() {

        if (!BlissStringUtils.isStringBlank(newsItem.Title))
            ((TextViewPlus) findViewById(R.id.news_title_placeholder)).setText(newsItem.Title);
        else
            findViewById(R.id.news_title_placeholder).setVisibility(View.GONE);

        // Visibility depends on StartDate being non-blank, while the text shown comes from the
        // Date field.
        if(!BlissStringUtils.isStringBlank(newsItem.StartDate))
            ((TextViewPlus) findViewById(R.id.news_date_placeholder)).setText(newsItem.Date);
        else
        	findViewById(R.id.news_date_placeholder).setVisibility(View.GONE);

        if(!BlissStringUtils.isStringBlank(newsItem.Description)) {
        	WebView webView = (WebView) findViewById(R.id.news_content_placeholder);
        	// A null WebView leaves the description undisplayed without hiding anything.
        	if (webView != null) {
        		HtmlBuilder htmlBuilder = HtmlBuilder.getHtmlBuilderInstance();
        		String htmlToWebView = htmlBuilder.fillGeneralWebView(newsItem.Description, NewsDetailsActivity.this);
        		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        		// HtmlBuilder wraps the description into a full page, which is loaded as UTF-8
        		// HTML with an empty base URL.
        		webView.loadDataWithBaseURL("", htmlToWebView, "text/html", "utf-8","");
        	}
        }
        else
        	findViewById(R.id.news_content_placeholder).setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_news_details;
    }

    @Override
    protected int getMenuLayoutID() {
        return R.menu.clean_menu;
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.title_activity_news_details);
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

    /**
     * The home button routes through onBackPressed, so it behaves exactly like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
