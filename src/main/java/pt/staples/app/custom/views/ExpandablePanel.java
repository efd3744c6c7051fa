package pt.staples.app.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import pt.staples.app.R;
import pt.staples.app.custom.simpleImpl.SimpleAnimatorListener;

/**
 * A vertical panel with a handle child and a content child (given by id in the handle and content attributes).
 * A click on the handle, or {@link #toggle()}, expands or collapses the content, animating its height between
 * collapsedHeight and its full height.
 */
public class ExpandablePanel extends LinearLayout {

	private final int mHandleId;
	private final int mContentId;
	private final int mCollapsedHeight;
	private final long mAnimationDuration;
	private boolean mExpanded;

	private View mHandle;
	private View mContent;
	private ValueAnimator mAnimator;
	private OnExpandListener mListener;

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel, 0, 0);
		mHandleId = a.getResourceId(R.styleable.ExpandablePanel_handle, 0);
		mContentId = a.getResourceId(R.styleable.ExpandablePanel_content, 0);
		mCollapsedHeight = a.getDimensionPixelSize(R.styleable.ExpandablePanel_collapsedHeight, 0);
		mAnimationDuration = a.getInteger(R.styleable.ExpandablePanel_animationDuration, 500);
		mExpanded = a.getBoolean(R.styleable.ExpandablePanel_expanded, false);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);

		if (!mExpanded) {
			mContent.getLayoutParams().height = mCollapsedHeight;
		}
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnExpandListener(OnExpandListener listener) {
		mListener = listener;
	}

	/**
	 * Expands a collapsed panel or collapses an expanded one, and tells the listener.
	 */
	public void toggle() {
		mExpanded = !mExpanded;
		if (mAnimator != null) {
			mAnimator.cancel();
		}

		int from = mContent.getHeight();
		int to;
		if (mExpanded) {
			int width = mContent.getWidth() > 0 ? mContent.getWidth() : getWidth() - getPaddingLeft() - getPaddingRight();
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			to = mContent.getMeasuredHeight();
		} else {
			to = mCollapsedHeight;
		}

		mAnimator = ValueAnimator.ofInt(from, to);
		mAnimator.setDuration(mAnimationDuration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mContent.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				mContent.requestLayout();
			}
		});
		mAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// an expanded content follows later changes of its own height
				if (mExpanded) {
					mContent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					mContent.requestLayout();
				}
			}
		});
		mAnimator.start();

		if (mListener != null) {
			if (mExpanded) {
				mListener.onExpand(mHandle, mContent);
			} else {
				mListener.onCollapse(mHandle, mContent);
			}
		}
	}

	public interface OnExpandListener {
		void onExpand(View handle, View content);

		void onCollapse(View handle, View content);
	}
}
