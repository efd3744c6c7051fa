/*
 * Shows one product passed in the launching Intent as a serialized extra: an image sized to the
 * highlight pager height, a reference line, a title and HTML content in a WebView, each hidden
 * when its source is blank. onCreate reads the product and finishes at once if it is missing;
 * otherwise it prepares the image and the product URL, then calls initContent to fill the text
 * views. The normalized URL is kept in a field so the layout's click handler launchProductUrl can
 * open it in a browser later. The remaining overrides supply layouts, the title and menu handling
 * to the base activity.
 */
package pt.staples.app.activities.products;

import android.content.Intent;
import android.net.Uri;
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
import pt.staples.app.models.ProductItem;
import pt.staples.app.net.HtmlBuilder;
import pt.staples.app.net.clients.BaseClient;

public class ProductDetailsActivity extends StaplesBaseActivity {
    /**
     * Null only when the Intent carried no product extra, and in that case the activity finishes
     * before any view work.
     */
    protected ProductItem productItem;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Either a null Intent or a missing extra leaves productItem null, which leads to finish()
        // below.
        if (intent != null && intent.hasExtra(StaplesConstants.PRODUCT_ARG)) {
            productItem = (ProductItem)intent.getSerializableExtra(StaplesConstants.PRODUCT_ARG);
        } else {
            productItem = null;
        }

        if (productItem == null) {
            // finish() does not end onCreate, so only the else branch keeps the view code away
            // from a null product.
            finish();
        } else {
            // setOverScrollMode exists from API 9 on, so older devices skip the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                findViewById(R.id.scroll_wrapper).setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
            // image
            String imageUrl = productItem.ImgUrl;
            NetworkImageView image = (NetworkImageView)findViewById(R.id.highlight_image_placeholder);
            // A blank image URL hides the image entirely rather than leaving the placeholder
            // drawable on screen.
            if (BlissStringUtils.isStringBlank(imageUrl)) {
                image.setVisibility(View.GONE);
            } else {
                // The default drawable shows while the image loader fetches the URL.
                image.setDefaultImageResId(R.drawable.img_placeholder_big);
                image.setImageUrl(imageUrl, BaseClient.getImageLoader());

                Float imageHeight = StaplesUtils.getHighlightPagerHeightForDpi();
                // The chosen constructor copies only width and height from the current params, and
                // then just the height is replaced; intValue drops the fraction, so 312.75 becomes
                // 312.
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(image.getLayoutParams());
                imageParams.height = imageHeight.intValue();
                image.setLayoutParams(imageParams);
            }
            // product url
            url = productItem.ProdUrl;
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;

            // init contents
            initContent();
        }
    }

    /**
     * Relies on onCreate having already checked productItem for null; each block hides its view
     * when the field is blank, so the layout collapses around it.
     */
    private void initContent() {
        if (!BlissStringUtils.isStringBlank(productItem.Id)) {
            // The reference line is the localized prefix followed directly by the Id, with no
            // separator added here.
            String text = getString(R.string.product_reference_prefix) + productItem.Id;
            ((TextViewPlus)findViewById(R.id.highlight_top_title_placeholder)).setText(text);
        } else {
            findViewById(R.id.highlight_top_title_placeholder).setVisibility(View.GONE);
        }

        if (!BlissStringUtils.isStringBlank(productItem.Title)) {
            ((TextViewPlus)findViewById(R.id.highlight_title_placeholder)).setText(productItem.Title);
        } else {
            findViewById(R.id.highlight_title_placeholder).setVisibility(View.GONE);
        }

        if (!BlissStringUtils.isStringBlank(productItem.Content)) {
            WebView webView = (WebView) findViewById(R.id.highlight_content_placeholder);
            // If the layout has no WebView, the content is simply not shown.
            if (webView != null) {
                HtmlBuilder htmlBuilder = HtmlBuilder.getHtmlBuilderInstance();
                // The builder turns the raw Content string into the page given to the WebView,
                // with this activity as context.
                String html = htmlBuilder.fillGeneralWebView(productItem.Content,this);
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                // Unlike loadData, loadDataWithBaseURL accepts the HTML unescaped; the empty base
                // URL and utf-8 encoding apply to the whole page.
                webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
            }
        } else {
            findViewById(R.id.highlight_content_placeholder).setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View so it can be bound as an android:onClick handler in the layout. It relies on
     * url having been set in onCreate; a product without a URL opens nothing.
     */
    public void launchProductUrl(View view) {
        if (url != null) {
            // If no app on the device can handle ACTION_VIEW for this Uri, startActivity throws
            // ActivityNotFoundException.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_product_details;
    }

    @Override
    protected int getMenuLayoutID() {
        return R.menu.clean_menu;
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.title_activity_product_details);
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
            // Home is handled as Back here; every other item goes to the base activity.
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
}
