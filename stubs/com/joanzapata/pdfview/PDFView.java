/*
 * Stand-in for android-pdfview's com.joanzapata.pdfview.PDFView: only the members the app calls,
 * plus jumpTo. It opens the file, counts its pages, reports them and the current page to the
 * listeners, or reports a file it can't read to the error listener. It draws no pages: the view
 * shows only its background colour.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnErrorListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends View {

	/** A page object's type entry; "/Type /Pages" (a node of the page tree) is not one. */
	private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	/** The start of a stream's data ("endstream" is its end). */
	private static final Pattern STREAM_START = Pattern.compile("(?<!end)stream\r?\n");

	private int mPageCount;
	private int mCurrentPage;
	private OnPageChangeListener mOnPageChangeListener;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/**
	 * Shows the given page (from 1) and reports it to the OnPageChangeListener.
	 */
	public void jumpTo(int page) {
		mCurrentPage = Math.max(1, Math.min(page, mPageCount));
		if (mOnPageChangeListener != null)
			mOnPageChangeListener.onPageChanged(mCurrentPage, mPageCount);
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public int getPageCount() {
		return mPageCount;
	}

	public class Configurator {

		private final File mFile;
		private int mDefaultPage = 1;
		private OnPageChangeListener mPageChange;
		private OnLoadCompleteListener mLoad;
		private OnErrorListener mError;

		private Configurator(File file) {
			mFile = file;
		}

		public Configurator defaultPage(int page) {
			mDefaultPage = page;
			return this;
		}

		public Configurator backgroundColor(int color) {
			setBackgroundColor(color);
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			mPageChange = listener;
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener listener) {
			mLoad = listener;
			return this;
		}

		public Configurator onError(OnErrorListener listener) {
			mError = listener;
			return this;
		}

		public void load() {
			int pages;
			try {
				// Reads and scans the file on the calling thread, and the listeners are called
				// before load returns, where the library decodes in a background task and reports
				// later.
				pages = countPages(mFile);
			} catch (IOException e) {
				if (mError != null)
					mError.error(e);
				return;
			}
			mPageCount = pages;
			mOnPageChangeListener = mPageChange;
			if (mLoad != null)
				mLoad.loadComplete(pages);
			jumpTo(mDefaultPage);
		}
	}

	/**
	 * Counts the page objects of a PDF file: those written plainly and those packed in
	 * Flate-compressed object streams. A file saved with incremental updates that rewrite a page
	 * counts that page again.
	 */
	static int countPages(File file) throws IOException {
		// The page count comes from scanning the file's bytes, not from a PDF decoder as in the
		// library, so a damaged file with readable page entries still loads here.
		byte[] bytes = Files.readAllBytes(file.toPath());
		// ISO-8859-1 keeps one char per byte, so string indexes are byte offsets.
		String text = new String(bytes, StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF-"))
			throw new IOException("Not a PDF file: " + file);
		int pages = countPageTypes(text);
		Matcher stream = STREAM_START.matcher(text);
		while (stream.find()) {
			int end = text.indexOf("endstream", stream.end());
			if (end < 0)
				break;
			pages += countPageTypes(inflate(bytes, stream.end(), end - stream.end()));
		}
		if (pages == 0)
			throw new IOException("No pages found in " + file);
		return pages;
	}

	private static int countPageTypes(String text) {
		int count = 0;
		Matcher m = PAGE_TYPE.matcher(text);
		while (m.find())
			count++;
		return count;
	}

	/** The inflated data, or "" for a stream that is not Flate-compressed. */
	private static String inflate(byte[] bytes, int offset, int length) {
		Inflater inflater = new Inflater();
		inflater.setInput(bytes, offset, length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(buffer, 0, n);
			}
		} catch (DataFormatException e) {
			return "";
		} finally {
			inflater.end();
		}
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}
}
