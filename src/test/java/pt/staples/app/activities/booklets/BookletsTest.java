/*
 * Covers the booklet screen. Covers load into a pager, and a cover tap downloads the booklet PDF
 * under the external cache dir, then starts the reader with the file path as the PDF_FILENAME_ARG
 * extra. The tests check that the reader opens that file and that a finished file is reused when
 * the server is gone. They also check that leaving during a download leaves no dialog showing,
 * that a recreated screen still downloads, and that a download in progress never holds the final
 * file name. covers() must run first, because the cover view it waits for exists only after the
 * booklet data arrives.
 */
package pt.staples.app.activities.booklets;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import pt.staples.app.ApiTestBase;
import pt.staples.app.R;
import pt.staples.app.custom.StaplesConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pt.staples.app.TestUtil.waitFor;
import static pt.staples.app.activities.highlights.HighlightsTest.next;
import static pt.staples.app.activities.highlights.HighlightsTest.text;
import static pt.staples.app.activities.highlights.HighlightsTest.v;

public class BookletsTest extends ApiTestBase {

	static BookletsActivity covers() throws InterruptedException {
		// Builds the screen and blocks until the first cover view is inflated. The pager count of
		// two is checked here, so every test starts from the same seeded booklets.
		BookletsActivity a = Robolectric.buildActivity(BookletsActivity.class).setup().get();
		ViewPager pager = v(a, R.id.booklet_covers_pager);
		assertTrue(waitFor(() -> a.findViewById(R.id.booklet_cover_image_wrapper) != null, 10000));
		assertEquals(2, pager.getAdapter().getCount());
		return a;
	}

	/** Taps the cover on screen and returns the PDF file the reader is asked to open. */
	static File tapCover(BookletsActivity a) throws InterruptedException {
		a.findViewById(R.id.booklet_cover_image_wrapper).performClick();
		// next() waits up to ten seconds for the started reader Intent, so this call also waits
		// out the download that comes before it.
		return new File(next(a).getStringExtra(StaplesConstants.PDF_FILENAME_ARG));
	}

	@Test
	public void testJ19_readABooklet() throws Exception {
		BookletsActivity a = covers();
		assertEquals("Folheto de regresso às aulas", text(a, R.id.booklet_title_placeholder));
		File pdf = tapCover(a);
		// The PDF must be written under the external cache dir, where the cache tests look for it
		// as well.
		assertTrue(pdf.getPath().startsWith(a.getExternalCacheDir().getPath()));
		Intent open = new Intent(a, PdfViewerActivity.class).putExtra(StaplesConstants.PDF_FILENAME_ARG, pdf.getAbsolutePath());
		PdfViewerActivity reader = Robolectric.buildActivity(PdfViewerActivity.class, open).setup().get();
		// The page label reads "1 de N" with N at least 1, so any booklet with pages passes
		// without pinning its length.
		assertTrue(text(reader, R.id.page_number).matches("1 de [1-9][0-9]*"));
	}

	@Test
	public void bookletCache_downloadedOnceThenReadFromTheCacheDir() throws Exception {
		BookletsActivity a = covers();
		File pdf = tapCover(a);
		long size = pdf.length();
		assertTrue(size > 0);

		// With the server gone, the downloaded file still opens; without it, the download fails.
		server.stop();
		// The same path and the same length show that the second tap reused the cached file
		// instead of downloading it again.
		assertEquals(pdf, tapCover(a));
		assertEquals(size, pdf.length());
		// Deleting the cached copy forces a new download, which must fail while the server is
		// stopped.
		assertTrue(pdf.delete());
		a.findViewById(R.id.booklet_cover_image_wrapper).performClick();
		assertTrue(waitFor(() -> a.getString(R.string.booklet_error_downloading).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A failed download must leave nothing at the final path, or a later tap would open an
		// incomplete file.
		assertTrue(!pdf.exists());
	}

	@Test
	public void leaveAndReturn_progressGoneAndRecreatedCoversStillOpen() throws Exception {
		ActivityController<BookletsActivity> c = Robolectric.buildActivity(BookletsActivity.class).setup();
		BookletsActivity a = c.get();
		assertTrue(waitFor(() -> a.findViewById(R.id.booklet_cover_image_wrapper) != null, 10000));
		// Leaving while the download runs cancels it; on return no progress dialog is left over.
		a.findViewById(R.id.booklet_cover_image_wrapper).performClick();
		// Pausing while the download runs cancels it, and resume() brings the same instance back.
		c.pause().resume();
		// The field is cast to AsyncTask to read its status; a cancelled task also ends in
		// FINISHED.
		assertTrue(waitFor(() -> ((AsyncTask<?, ?, ?>) a.downloadFilesTask).getStatus() == AsyncTask.Status.FINISHED, 10000));
		// The last dialog shown, which is the download progress, must no longer be showing after
		// the cancelled download.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// After a rotation the restored covers still download and open the booklet.
		BookletsActivity b = c.recreate().get();
		// recreate() builds a new instance that loads its covers again, so its pager adapter is
		// polled before the cover is tapped.
		assertTrue(waitFor(() -> ((ViewPager) v(b, R.id.booklet_covers_pager)).getAdapter() != null, 10000));
		assertTrue(tapCover(b).getName().endsWith(".pdf"));
	}

	@Test
	public void bookletDownload_noCachedFileUntilComplete() throws Exception {
		BookletsActivity a = covers();
		// Files of a download in progress are expected in a pdf_cache folder inside the external
		// cache dir.
		File cacheDir = new File(a.getExternalCacheDir(), "pdf_cache");
		String[] during;
		// While the stand-in holds its lock, the download waits for the answer: were the app
		// killed now, what it left must not pass for the booklet later.
		synchronized (server) {
			// Only the listing taken inside this block sees the download in progress; once the
			// lock is released, the answer goes out and the download completes.
			a.findViewById(R.id.booklet_cover_image_wrapper).performClick();
			// A file appears in the cache folder before the answer arrives, and that is the
			// in-progress file.
			assertTrue(waitFor(() -> cacheDir.list() != null && cacheDir.list().length > 0, 10000));
			during = cacheDir.list();
		}
		File pdf = new File(next(a).getStringExtra(StaplesConstants.PDF_FILENAME_ARG));
		// None of the names seen mid-download may equal the final name, so a file left by an
		// interrupted download is never taken as the booklet.
		assertFalse(Arrays.asList(during).contains(pdf.getName()));
		assertTrue(pdf.length() > 0);
	}
}
