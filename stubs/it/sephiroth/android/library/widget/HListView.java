/*
 * Stand-in for HListView's it.sephiroth.android.library.widget.HListView: a horizontal list that
 * makes a view for every item of its adapter, builds them again when the adapter's data changes,
 * reports a tap on an item to its OnItemClickListener, and scrolls its row with a horizontal drag.
 * It does not recycle views.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

public class HListView extends AbsHListView {

	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			View last = getChildAt(getChildCount() - 1);
			int max = last == null ? 0 : Math.max(0, last.getRight() + getPaddingRight() - getWidth());
			int x = Math.round(getScrollX() + mLastX - ev.getX());
			// The row follows the finger only; there is no fling or overscroll as in the library.
			scrollTo(Math.max(0, Math.min(max, x)), 0);
		}
		mLastX = ev.getX();
		return true;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		fill();
	}

	private void fill() {
		removeAllViews();
		scrollTo(0, 0);
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			View child = mAdapter.getView(position, null, this);
			// This replaces any click listener the adapter set on the item view; the library
			// detects taps itself and leaves item listeners alone.
			child.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
			addView(child);
		}
		updateEmptyStatus();
	}
}
