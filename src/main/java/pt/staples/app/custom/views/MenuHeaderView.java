/*
 * Header view whose indicator child rotates between 0 and 180 degrees to show whether a
 * collapsible panel is open. The XML constructor reads the initial state and animation duration
 * from the ExpandablePanel attributes and the required indicator id from ExpandablePanelHeader.
 * onFinishInflate then resolves that child and, if the header starts expanded, snaps it to the
 * expanded angle. Each toggle call animates the indicator to the opposite angle and flips the
 * stored state.
 */
package pt.staples.app.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewPropertyAnimator;

import pt.staples.app.R;

public class MenuHeaderView extends FrameLayout {

	private View mExpandedIndicator;
	private int mExpandedIndicatorId;

	/**
	 * Rotation angles in degrees for the indicator in the two states.
	 */
	private float mExpandedValue = 180;
	private float mCollapsedValue = 0;
	private boolean mExpanded = false;
	
	private long mAnimationDuration;

	public MenuHeaderView(Context context) {
		super(context);
	}

	public MenuHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by their index in the styleable
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel, 0, 0);
		mExpanded = a.getBoolean(R.styleable.ExpandablePanel_expanded, false);
		// Duration in milliseconds, 500 when the attribute is absent.
		mAnimationDuration = a.getInteger(R.styleable.ExpandablePanel_animationDuration, 500);
		a.recycle();

		a = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanelHeader, 0, 0);
		int expandadedIndicatorId = a.getResourceId(R.styleable.ExpandablePanelHeader_expandedIndicator, 0);
		// A missing attribute resolves to 0, which is rejected so the header cannot be inflated
		// from XML without an indicator.
		if (expandadedIndicatorId == 0) {
			throw new IllegalArgumentException("The expandadedIndicator attribute is required and must refer to a valid child.");
		}
		mExpandedIndicatorId = expandadedIndicatorId;
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The child exists only once inflation has added it, which is why the id is kept from the
		// constructor and resolved here.
		mExpandedIndicator = findViewById(mExpandedIndicatorId);
		if (mExpandedIndicator == null) {
			throw new IllegalArgumentException("The expandadedIndicator attribute is must refer to an existing child.");
		}
		
		// Zero duration sets the expanded angle at once, so a header declared expanded shows the
		// matching indicator on first draw.
		if(mExpanded)
			ViewPropertyAnimator.animate(mExpandedIndicator).rotation(mExpandedValue).setDuration(0);	
	}
	
	public void toggle() {
		this.toggle(true);
	}

	private void toggle(boolean animated) {
		// Animated toggles use the configured duration; the non-animated path uses 0 to jump
		// straight to the target angle.
		long duration = (animated) ? mAnimationDuration : 0;
		if (mExpanded) {
			ViewPropertyAnimator.animate(mExpandedIndicator).rotation(mCollapsedValue).setDuration(duration);
		} else
			ViewPropertyAnimator.animate(mExpandedIndicator).rotation(mExpandedValue).setDuration(duration);

		// The flag is flipped after starting the animation, since the branch above reads the old
		// state to choose the target angle.
		mExpanded = !mExpanded;
	}
}
