/*
 * Booklets screen. On creation it shows a progress dialog, requests the booklet listing, and fills
 * a view pager of cover fragments with a page indicator, or shows an empty or no-connectivity
 * message instead. Clicking a cover starts a DownloadFilesTask for its path. The task shows and
 * hides the shared progress dialog and, on success, opens PdfViewerActivity on the downloaded
 * file. The task field is shared between the cover listener, which replaces it, and onPause, which
 * cancels it.
 */
package pt.staples.app.activities.booklets;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissLogger;
import com.sylario.android.views.TextViewPlus;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseFragmentActivity;
import pt.staples.app.activities.booklets.classes.BookletCoverFragment;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.managers.ViewPagerWithIndicatorManager;
import pt.staples.app.models.BookletItem;
import pt.staples.app.net.DownloaderTask;
import pt.staples.app.net.clients.BookletClient;
import pt.staples.app.net.responses.BookletListingResponse;

public class BookletsActivity extends StaplesBaseFragmentActivity {

    protected DownloadFilesTask downloadFilesTask;
    protected ViewPagerWithIndicatorManager pagerMan;

    protected View pagerContainer;
    protected TextViewPlus emptyBooklets;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPager pager = (ViewPager) findViewById(R.id.booklet_covers_pager);
        // setOverScrollMode exists only from API level 9, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        this.pagerContainer = findViewById(R.id.pager_container);
        this.emptyBooklets = (TextViewPlus) findViewById(R.id.empty_booklet_text);
        // The manager takes the pager, the indicator container and the indicator layout; the
        // adapter is attached later, once the listing arrives.
        this.pagerMan = new ViewPagerWithIndicatorManager(pager, (LinearLayout) findViewById(R.id.page_indicator_container), R.layout.red_page_indicator);


        // The dialog stays up until one of the two listeners below hides it.
        showProgress();
        BookletClient.getBookletListing(getRequestTag(), new Response.Listener<BookletListingResponse>() {
            @Override
            public void onResponse(BookletListingResponse response) {

                List<BookletItem> booklets = response.Data;

                // A new adapter is built on each response, and a null Data list counts as zero
                // pages in BookletPagerAdapter.
                pagerMan.setAdapter(new BookletPagerAdapter(getSupportFragmentManager(), booklets));

                //load empty booklet message
                if (pagerMan.getAdapter() == null || pagerMan.getAdapter().getCount() == 0) {
                    pagerContainer.setVisibility(View.GONE);

                    emptyBooklets.maybeSetText(R.string.empty_booklets);
                    emptyBooklets.setVisibility(View.VISIBLE);
                } else {
                    emptyBooklets.setVisibility(View.GONE);
                    pagerContainer.setVisibility(View.VISIBLE);
                }

                hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On error the pager is hidden and the same message view is reused for the
                // connectivity text.
                pagerContainer.setVisibility(View.GONE);

                emptyBooklets.maybeSetText(R.string.no_connectivity);
                emptyBooklets.setVisibility(View.VISIBLE);

                hideProgress();

                BlissLogger.e(StaplesConstants.BOOKLET_LOG_TAG, error.getMessage(), error);
            }
        });
    }

    @Override
    protected void onPause() {
        // Only the most recently started download is held here, so only that one is cancelled, and
        // its onCancelled hides the progress dialog.
        if (downloadFilesTask != null)
            downloadFilesTask.cancel(true);

        super.onPause();
    }


    @Override
    protected int getLayoutID() {
        return R.layout.activity_booklets;
    }

    @Override
    protected int getMenuLayoutID() {
        return R.menu.clean_menu;
    }

    @Override
    protected int getMenuItemID() {
        return R.id.menu_flyers;
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.title_activity_flyers);
    }

    @Override
    protected boolean hasSlidingMenu() {
        // Makes the base onCreate build the real side menu, with menu_flyers as the item id handed
        // to its setup.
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

        switch (item.getItemId()) {
            // Because this screen has a sliding menu, the home button opens or closes it rather
            // than navigating up.
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                toggle();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void maybeLaunchPDF(boolean success, File f) {
        // A false result shows the download error toast; a true result starts the viewer with the
        // file's absolute path under PDF_FILENAME_ARG.
        if (success) {
            Intent displayPDFIntent = new Intent(this, PdfViewerActivity.class);
            displayPDFIntent.putExtra(StaplesConstants.PDF_FILENAME_ARG, f.getAbsolutePath());
            startActivity(displayPDFIntent);
        } else {
            Toast.makeText(this, getString(R.string.booklet_error_downloading), 3).show();
        }
    }

    private class DownloadFilesTask extends DownloaderTask {

        DownloadFilesTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            // Shows the shared progress dialog before the download starts.
            showProgress();
        }

        @Override
        protected void onPostExecute(File result) {
            // Any exception raised while hiding the dialog or starting the viewer is caught and
            // dropped here.
            try {
                hideProgress();
                // A null result means the download produced no file, and it is reported through
                // the error toast.
                if (result == null) {
                    maybeLaunchPDF(false, null);
                } else {
                    maybeLaunchPDF(true, result);
                }

            } catch (Exception e) {
                // supress if we don't intend to do anything, just prevent crashes here
            }
        }

        @Override
        protected void onCancelled() {
            // A task cancelled in onPause never reaches onPostExecute, so the progress is hidden here.
            hideProgress();
        }
    }

    private class BookletPagerAdapter extends FragmentStatePagerAdapter {

        List<BookletItem> data;

        public BookletPagerAdapter(FragmentManager fm, List<BookletItem> data) {
            super(fm);
            this.data = data;
        }

        /**
         * There is one listener per adapter. Each cover click creates a new task, replaces the
         * activity's downloadFilesTask reference with it, and runs it with the booklet's path.
         */
        BookletCoverFragment.BookCoverFragmentListener bookCoverFragmentListener = new BookletCoverFragment.BookCoverFragmentListener() {

            @Override
            public void onClick(String path) {
                downloadFilesTask = new DownloadFilesTask(BookletsActivity.this);
                downloadFilesTask.execute(path);
            }
        };

        @Override
        public Fragment getItem(int pos) {
            // Each booklet is handed to its fragment as a Gson JSON string, together with its
            // position and the click listener.
            String jsonBooklet = new Gson().toJson(data.get(pos));
            return BookletCoverFragment.newInstance(pos, jsonBooklet, bookCoverFragmentListener);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            // Fragments restored from saved state (after a rotation) come back without a listener.
            BookletCoverFragment frag = (BookletCoverFragment) super.instantiateItem(container, pos);
            frag.setBookCoverFragmentListener(bookCoverFragmentListener);
            return frag;
        }

        @Override
        public int getCount() {
            // A null listing counts as zero pages, which makes onCreate show the empty message.
            return data == null ? 0 : data.size();
        }
    }

}
