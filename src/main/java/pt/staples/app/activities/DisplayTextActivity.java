/*
 * Shows a title and an HTML text passed in the launching intent's extras. The title becomes the
 * activity name, and the content is rendered in a WebView through HtmlBuilder, or the WebView is
 * hidden when the content is blank. The screen has no sliding menu, and its home button acts as
 * back.
 */
package pt.staples.app.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.actionbarsherlock.view.MenuItem;
import com.sylario.android.utils.BlissStringUtils;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.net.HtmlBuilder;

public class DisplayTextActivity extends StaplesBaseActivity {
   private String content;
   private String title;

   @Override
   public void onCreate(Bundle savedInstanceState) {

      // Both extras are read before super.onCreate, so title and content are already set if the
      // base class asks for getActivityName while it creates the screen. A missing extras bundle
      // or key falls back to an empty string.
      Intent params = getIntent();
      if (params.getExtras() != null && params.getExtras().containsKey(StaplesConstants.TEXT_TITLE_ARG))
         title = params.getExtras().getString(StaplesConstants.TEXT_TITLE_ARG);
      else
         title = "";

      if (params.getExtras() != null && params.getExtras().containsKey(StaplesConstants.TEXT_CONTENT_ARG))
         content = params.getExtras().getString(StaplesConstants.TEXT_CONTENT_ARG);
      else
         content = "";
      super.onCreate(savedInstanceState);

      // Over-scroll modes exist only from API 9, so older devices keep the default bounce.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
         findViewById(R.id.scroll_wrapper).setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

      initContent();
   }

   private void initContent() {
      // Blank content hides the placeholder instead of loading an empty page. The non-blank path
      // also skips loading if the layout has no such view.
      if (!BlissStringUtils.isStringBlank(content)) {
         WebView contentPlace = (WebView) findViewById(R.id.content_placeholder);
         if (contentPlace != null) {
            HtmlBuilder htmlBuilder = HtmlBuilder.getHtmlBuilderInstance();
            String htmlToWebView = htmlBuilder.fillGeneralWebView(content, this);
            contentPlace.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            contentPlace.loadDataWithBaseURL("", htmlToWebView, "text/html", "utf-8", "");
         }
      } else
         findViewById(R.id.content_placeholder).setVisibility(View.GONE);
   }

   @Override
   protected int getLayoutID() {
      return R.layout.activity_display_text;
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
      // Returns the title from the intent, or an empty string when none was given.
      return title;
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
      boolean consumed = false;
      switch (item.getItemId()) {
      // With no sliding menu, the home button behaves like the back button and closes this screen.
      case android.R.id.home:
         onBackPressed();
         consumed = true;
         break;
      default:
         consumed = super.onOptionsItemSelected(item);
      }
      return consumed;
   }

}
