/*
 * Shows one booklet's cover page. newInstance puts the booklet JSON into the fragment arguments,
 * and onCreate turns that JSON into a BookletItem with Gson. onCreateView then fills the title,
 * date and cover image from it, and sets the cover wrapper to pass the item's PDF URL to the
 * listener when tapped. onCreateView reads item without a check, so it depends on onCreate having
 * parsed it first.
 */
package pt.staples.app.activities.booklets.classes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.sylario.android.utils.BlissLogger;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.TextViewPlus;
import com.google.gson.Gson;

import pt.staples.app.R;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.models.BookletItem;
import pt.staples.app.net.clients.BaseClient;

public class BookletCoverFragment extends Fragment {

	/**
	 * Set only in onCreate from the BOOKLET_ARG JSON, then read by onCreateView.
	 */
	private BookletItem item;

	/**
	 * Returns a new instance of this fragment for the given booklet JSON.
	 */
	public static BookletCoverFragment newInstance(int position, String jsonBookletString, BookCoverFragmentListener listener) {
		BookletCoverFragment frag = new BookletCoverFragment();

		Bundle args = new Bundle();
		args.putString(StaplesConstants.BOOKLET_ARG, jsonBookletString);

		frag.setArguments(args);

		// The listener lives only in this field and not in the arguments, so a fragment restored
		// from saved state gets it again through setBookCoverFragmentListener. When it is null, a
		// tap on the cover does nothing.
		frag.bookCoverFragmentListener =  listener;

		return frag;
	}

	public interface BookCoverFragmentListener {

		void onClick(String pdfURL);

	}

	private BookCoverFragmentListener bookCoverFragmentListener;

	public void setBookCoverFragmentListener(BookCoverFragmentListener listener) {
		this.bookCoverFragmentListener = listener;
	}

	/**
	 * The framework uses this empty constructor when it recreates the fragment, so all state must
	 * come from the arguments that newInstance stored.
	 */
	public BookletCoverFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing arguments and a blank JSON string both go to throwMissingArgError, which throws,
		// so onCreate never finishes with item unset by these checks.
		if(getArguments() == null) {
			throwMissingArgError();
		}
		Bundle args = getArguments();

		String jsonBookletString = args.getString(StaplesConstants.BOOKLET_ARG);
		if(BlissStringUtils.isStringBlank(jsonBookletString)) {
			throwMissingArgError();
		}
		item = new Gson().fromJson(jsonBookletString, BookletItem.class);
	}

	/**
	 * Logs the exception under the booklet tag and then throws that same instance.
	 */
	private void throwMissingArgError() {
		IllegalStateException e = new IllegalStateException("Missing booklet argument");
		BlissLogger.e(StaplesConstants.BOOKLET_LOG_TAG, e.getMessage(), e);
		throw e;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.page_fragment_booklet, container, false);

		TextViewPlus title = ((TextViewPlus) v.findViewById(R.id.booklet_title_placeholder));
		title.maybeSetText(item.Title);

		TextViewPlus duration = ((TextViewPlus) v.findViewById(R.id.booklet_date_placeholder));
		duration.maybeSetText(item.Date);

		NetworkImageView coverImage = (NetworkImageView) v.findViewById(R.id.booklet_cover_image);

		// Pick the cover image that matches the screen density
		int density = getResources().getDisplayMetrics().densityDpi;
		
		String imageUrl = item.getImageUrl(density);
		// A blank URL only sets the placeholder as a background and starts no load. Otherwise the
		// placeholder is the default image, shown while the image loader fetches the URL.
		if(BlissStringUtils.isStringBlank(imageUrl)) {
			coverImage.setBackgroundResource(R.drawable.img_placeholder_booklets);
		} else {
			coverImage.setDefaultImageResId(R.drawable.img_placeholder_booklets);
			coverImage.setImageUrl(imageUrl, BaseClient.getImageLoader());
		}

		// Copied into a final local so the anonymous listener can capture it. The URL is fixed
		// when the view is built.
		final String fPdfUrl = item.PdfURL;

		View.OnClickListener PdfDownload = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(bookCoverFragmentListener != null) {
					bookCoverFragmentListener.onClick(fPdfUrl);
				}

			}
		};

		// The click goes on the wrapper view, not on the NetworkImageView itself.
		v.findViewById(R.id.booklet_cover_image_wrapper).setOnClickListener(PdfDownload);

		return v;
	}

}
