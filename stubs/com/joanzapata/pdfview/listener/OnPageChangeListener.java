/*
 * Stand-in for android-pdfview's com.joanzapata.pdfview.listener.OnPageChangeListener.
 */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

	/** page counts from 1. */
	void onPageChanged(int page, int pageCount);
}
