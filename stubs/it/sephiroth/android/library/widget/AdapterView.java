/*
 * Stand-in for HListView's it.sephiroth.android.library.widget.AdapterView: only the members the
 * app calls, plus performItemClick. It lays its item views out in a row (a horizontal
 * LinearLayout) and, like the platform AdapterView, shows its empty view instead of itself while
 * the adapter is missing or empty.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

public abstract class AdapterView<T extends Adapter> extends LinearLayout {

	public interface OnItemClickListener {

		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;
	private View mEmptyView;

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Calls the OnItemClickListener, if there is one, as a tap on an item does.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null)
			return false;
		playSoundEffect(SoundEffectConstants.CLICK);
		// Unlike the platform AdapterView this mirrors, no accessibility click event is sent for
		// the view.
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
		updateEmptyStatus();
	}

	public View getEmptyView() {
		return mEmptyView;
	}

	void updateEmptyStatus() {
		T adapter = getAdapter();
		boolean empty = adapter == null || adapter.isEmpty();
		if (mEmptyView != null) {
			mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
			setVisibility(empty ? View.GONE : View.VISIBLE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}
}
