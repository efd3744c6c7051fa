/*
 * Shows the about screen, whose description and social links come from the server. onCreate first
 * finds the views, sizes the horizontal link strip and builds the disclaimer dialog, then requests
 * the about texts. On an answer, info is kept, sections without data are hidden, and setContent
 * renders the description as HTML and fills the strip. On a failure info stays null, so both views
 * are hidden. Tapping a link, or calling launchWebsite, opens the address in a browser, and the
 * home button toggles the sliding menu.
 */
package pt.staples.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ScrollView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissStringUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.adapters.SocialLinksAdapter;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.models.InfoAbout;
import pt.staples.app.models.SocialLink;
import pt.staples.app.net.HtmlBuilder;
import pt.staples.app.net.clients.StaticTextsClient;
import pt.staples.app.net.responses.InfoAboutResponse;

public class AboutActivity extends StaplesBaseActivity {

   WebView content;
   HListView linkStrip;
   AlertDialog disclaimer;
   InfoAbout info;

   /**
    * Side in pixels of one square link item, one fifth of the screen width, and also the strip's
    * height.
    */
   int itemSide;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must run before the request, because both response callbacks use content and linkStrip
      // through maybeHideContent.
      initContent();
      
      showProgress();
      StaticTextsClient.requestAboutTexts(getRequestTag(), new Response.Listener<InfoAboutResponse>() {

         @Override
         public void onResponse(InfoAboutResponse response) {
            info = response.Data;
            maybeHideContent();
            // An answer without data leaves the content hidden by maybeHideContent.
            if (info != null)
               setContent();
            hideProgress();
         }
      }, new Response.ErrorListener() {

         @Override
         public void onErrorResponse(VolleyError error) {
            maybeHideContent();
            hideProgress();
         }
      });
      
      
   }
   
   /**
    * Only hides views and never shows them. With no info both views go GONE. Otherwise a blank
    * description hides the WebView, and a link list that exists but is empty hides the strip. A
    * null link list leaves the strip as it was.
    */
   private void maybeHideContent(){
      if(info == null){
         content.setVisibility(View.GONE);
         linkStrip.setVisibility(View.GONE);
      }
      else{
         if (BlissStringUtils.isStringBlank(info.Description))
            content.setVisibility(View.GONE);
         if (info.SocialLinks != null && info.SocialLinks.size() <= 0)
            linkStrip.setVisibility(View.GONE);
      }
         
   }

   private void initContent() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
         findViewById(R.id.scroll_wrapper).setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

      content = (WebView) this.findViewById(R.id.about_content_placeholder);
      linkStrip = (HListView) this.findViewById(R.id.social_urls_container);
      linkStrip.setFocusable(false);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
         linkStrip.setOverScrollMode(HListView.OVER_SCROLL_NEVER);

      itemSide = calculateLinkSize();
      // Makes the strip exactly one item tall, so the square items fill it.
      linkStrip.getLayoutParams().height = itemSide;
      linkStrip.setOnItemClickListener(new SocialLinkStripOnItemClick());

      // Built once here and reused on every showDisclaimer call. Its only button dismisses it.
      disclaimer = new AlertDialog.Builder(this).setMessage(R.string.disclaimer_text)
            .setNeutralButton(R.string.pt_close, new DialogInterface.OnClickListener() {

               @Override
               public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
               }

            }).create();
   }

   /**
    * Requires info to be non-null, which the response callback checks. A non-blank description
    * goes through HtmlBuilder before loading and is made visible again.
    */
   private void setContent() {
      if (!BlissStringUtils.isStringBlank(info.Description)) {
         if (content != null) {
            HtmlBuilder htmlBuilder = HtmlBuilder.getHtmlBuilderInstance();
            String htmlToWebView = htmlBuilder.fillGeneralWebView(info.Description, this);
            content.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // The empty base and history URLs give the page no origin. The utf-8 encoding is
            // passed with the HTML data string.
            content.loadDataWithBaseURL("", htmlToWebView, "text/html", "utf-8", "");
            content.setVisibility(View.VISIBLE);
         }
      } else
         content.setVisibility(View.GONE);

      // The adapter is only set when there are links. Each item is sized with itemSide so it
      // matches the strip height set in initContent.
      if(info.SocialLinks != null && info.SocialLinks.size() > 0){
         linkStrip.setAdapter(new SocialLinksAdapter(this, info.SocialLinks, itemSide));
      }
      
   }

   @Override
   protected int getLayoutID() {
      return R.layout.activity_about;
   }

   @Override
   protected int getMenuLayoutID() {
      return R.menu.clean_menu;
   }

   @Override
   protected int getMenuItemID() {
      return R.id.menu_about;
   }

   @Override
   protected String getActivityName() {
      return getString(R.string.title_activity_about);
   }

   @Override
   protected boolean hasSlidingMenu() {
      return true;
   }

   @Override
   protected int customBarLayout() {
      return R.layout.menu_title;
   }

   @Override
   protected int getActionBarLayout() {
      return R.layout.action_bar_sliding_menu_title;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean consumed = false;
      switch (item.getItemId()) {
      // The home button opens or closes the sliding menu, since hasSlidingMenu returns true.
      case android.R.id.home:
         toggle();
         consumed = true;
         break;
      default:
         consumed = super.onOptionsItemSelected(item);
      }
      return consumed;
   }

   @Override
   protected String getRequestTag() {
      // Adds the instance hash code to the class name, so requests from two instances of this
      // screen carry different tags.
      return this.getClass().getName() + "@" + hashCode();
   }

   public void launchStaplesWebsite(View view) {
      launchWebsite(getString(R.string.about_staples_website_url));
   }
   
   public void launchWebsite(String url){
      if (!url.startsWith("http://") && !url.startsWith("https://"))
         url = "http://" + url;
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      startActivity(browserIntent);
   }

   public void showDisclaimer(View view) {
      disclaimer.show();
   }

   /**
    * On a screen 720 pixels wide this gives 720 / 5 = 144 pixels per item.
    */
   private int calculateLinkSize() {
      return StaplesUtils.getScreenWidth(this) / 5;
   }

   /**
    * Opens the address of the tapped link. It looks up the item through the list's adapter and
    * does nothing when there is no adapter or the item is null.
    */
   private class SocialLinkStripOnItemClick implements AdapterView.OnItemClickListener {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         Adapter adapter = parent.getAdapter();
         if (adapter != null) {
            SocialLink link = (SocialLink) adapter.getItem(position);
            if (link != null) {
               launchWebsite(link.URL);
            }
         }
      }
   }
}
