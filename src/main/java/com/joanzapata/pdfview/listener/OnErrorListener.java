/*
 * Single-method callback that is handed an Exception to report an error.
 */
package com.joanzapata.pdfview.listener;

public interface OnErrorListener {

	public void error(Exception t);
}
