package com.sylario.android.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

/**
 * A {@link WebView} to be used when you don't want to display the zoom buttons on 2.x.</br>
 * In 2.x, that functionality is achieved through a ZoomButtonsController obtained by reflection.
 * 
 * <p>On API 11 and later, {@link android.webkit.WebSettings#setDisplayZoomControls(boolean)} is used instead.</p> 
 */
public class WebViewZoomControlsCompat extends WebView {

	/**
	 * Stays null on API 11 and later, or when the reflective lookup fails.
	 */
	private ZoomButtonsController zoom_controll = null;
	/**
	 * Defaults to true; only setDisplayZoomControls changes it.
	 */
	boolean zoomControlsEnabled = true;

	public WebViewZoomControlsCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getCompatControls();
	}

	public WebViewZoomControlsCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		getCompatControls();
	}

	public WebViewZoomControlsCompat(Context context) {
		super(context);
		getCompatControls();
	}

	/**
	 * If the version of android is lower then 11 then get the internal zoom controls to be able to display/dismiss it
	 */
	private void getCompatControls() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getControlls();
		}
	}

	public void setDisplayZoomControls(boolean displayZoomControls) {
		this.zoomControlsEnabled = displayZoomControls;
		// On API 11 and later, built-in zoom is also switched on, but only when the displayed
		// state differs from the request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (getSettings().getDisplayZoomControls() != zoomControlsEnabled) {
				getSettings().setBuiltInZoomControls(true);
				getSettings().setDisplayZoomControls(zoomControlsEnabled);
			}
		} else {
			// Below API 11 this only records the flag, and the controls change on the next touch.
			if (zoom_controll == null) {
				getControlls();
			}
		}
	}

	/**
	 * Get the internal {@link ZoomButtonsController} since in 2.x (and prior) it wasn't exposed externally.
	 */
	private void getControlls() {
		try {
			@SuppressWarnings("rawtypes")
			Class webview = Class.forName("android.webkit.WebView");
			Method method = webview.getMethod("getZoomButtonsController");
			zoom_controll = (ZoomButtonsController) method.invoke(this, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, so every touch counts as consumed, and visibility is re-applied
		// after each one.
		super.onTouchEvent(event);
		setDisplayZoomControlsCompat(zoomControlsEnabled);
		return true;
	}

	/**
	 * Shows or hides the reflected zoom controls according to the current zoomControlsEnabled flag.
	 */
	private void setDisplayZoomControlsCompat(boolean displayZoomControls) {
		// Reads the field rather than the parameter, and callers pass the same value.
		if (zoom_controll != null && zoom_controll.getZoomControls() != null) {
			if (zoomControlsEnabled) {
				if (zoom_controll.getZoomControls().getVisibility() != View.VISIBLE) {
					zoom_controll.getZoomControls().setVisibility(View.VISIBLE);
				}
			} else {
				if (zoom_controll.getZoomControls().getVisibility() != View.GONE) {
					zoom_controll.getZoomControls().setVisibility(View.GONE);
				}
			}
		}
	}

}
