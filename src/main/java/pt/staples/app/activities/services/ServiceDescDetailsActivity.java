/*
 * Shows one service description received as JSON: its subtitle as a heading and its message
 * rendered as HTML in a WebView, under the parent service's title passed as a separate extra.
 * Without the description extra, the activity finishes right after the base setup.
 */
package pt.staples.app.activities.services;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;
import com.sylario.android.views.TextViewPlus;
import com.google.gson.Gson;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.models.ServDescriptionItem;
import pt.staples.app.net.HtmlBuilder;

public class ServiceDescDetailsActivity extends StaplesBaseActivity {
    private ServDescriptionItem item;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(StaplesConstants.SERVICE_ARG)) {
            String jsonString = intent.getStringExtra(StaplesConstants.SERVICE_ARG);
            // Both extras are read before super.onCreate, so getActivityName already has the title
            // if it is called during the base setup. A missing title extra leaves null, which is
            // shown as an empty name.
            title = intent.getStringExtra(StaplesConstants.SERVICE_TITLE_ARG);
            item = new Gson().fromJson(jsonString, ServDescriptionItem.class);
            super.onCreate(savedInstanceState);
            // setOverScrollMode exists only from API level 9 (Gingerbread), so older devices skip
            // this line; turning it off removes the edge effect at the ends of the scroll.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                findViewById(R.id.scroll_wrapper).setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
            ((TextViewPlus) findViewById(R.id.serv_details_title_placeholder)).setText(item.SubTitle);
            WebView contentWebView = (WebView) findViewById(R.id.serv_details_content_placeholder);
            // The layout may lack the WebView; in that case only the subtitle is shown.
            if (contentWebView != null) {
                HtmlBuilder htmlBuilder = HtmlBuilder.getHtmlBuilderInstance();
                // HtmlBuilder turns the description's message into the HTML string that is loaded
                // below.
                String htmlToWebView = htmlBuilder.fillGeneralWebView(item.Message, this);
                contentWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                // The string is loaded as UTF-8 HTML, with an empty base URL and an empty history
                // URL.
                contentWebView.loadDataWithBaseURL("", htmlToWebView, "text/html", "utf-8", "");
                // Stops the WebView from taking focus when its content loads.
                contentWebView.getSettings().setNeedInitialFocus(false);
            }
        } else {
            super.onCreate(savedInstanceState);
            finish();
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_services_desc_details;
    }

    @Override
    protected int getMenuLayoutID() {
        return R.menu.clean_menu;
    }

    @Override
    protected String getActivityName() {
        return title == null ? "" : title;
    }

    @Override
    protected int getMenuItemID() {
        return -1;
    }

    @Override
    protected boolean hasSlidingMenu() {
        return false;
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
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button acts as back, matching hasHomeAsBack returning true.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

}
