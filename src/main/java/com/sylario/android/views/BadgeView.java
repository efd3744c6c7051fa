/*
 * Wraps a target view in a new FrameLayout that takes the target's slot and layout params in its
 * parent, then adds this TextView on top as a badge placed by gravity in one corner. Position and
 * margins are kept in fields. Every setter rebuilds the badge's FrameLayout params from them, so
 * they can be changed in any order after construction. The badge starts GONE with a rounded
 * background scaled to the screen density; show and hide only toggle visibility.
 */
package com.sylario.android.views;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A small counter badge drawn over a corner of a target view. The target is put in a {@link FrameLayout} at its
 * place in its parent, and the badge is added to that frame. Hidden until {@link #show()}.
 */
public class BadgeView extends TextView {

	/** Badge positions, as given to {@link #setBadgePosition(int)}. */
	private static final int POSITION_TOP_RIGHT = 1;
	private static final int POSITION_TOP_LEFT = 2;
	private static final int POSITION_BOTTOM_RIGHT = 3;
	private static final int POSITION_BOTTOM_LEFT = 4;

	/**
	 * Any value other than the three other position constants falls to the top-right default in
	 * applyLayoutParams.
	 */
	private int badgePosition = POSITION_TOP_RIGHT;
	private int horizontalMargin;
	private int verticalMargin;

	public BadgeView(Context context, View target) {
		super(context);
		setGravity(Gravity.CENTER);
		// 4 dp of horizontal padding converted to pixels; there is no vertical padding.
		int padding = Math.round(4 * getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		setBadgeBackgroundColor(0xFFCC0000);
		setVisibility(View.GONE);
		if (target != null) {
			applyTo(target);
		}
	}

	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		if (parent != null) {
			// Index and params are read before the removal, so the frame takes the target's exact
			// place in the parent's child order.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(container, index, params);
		}
		// With no parent, the target still moves into the frame, but the frame itself is not
		// attached anywhere.
		container.addView(target);
		// Added after the target, so the badge draws above it.
		container.addView(this);
		applyLayoutParams();
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			params.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_RIGHT:
			params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_LEFT:
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		default:
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		// Each axis uses the same margin on both sides, so the margins push the badge in from
		// whichever corner the gravity picks.
		params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		setLayoutParams(params);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		this.horizontalMargin = horizontal;
		this.verticalMargin = vertical;
		applyLayoutParams();
	}

	public void setBadgePosition(int position) {
		this.badgePosition = position;
		applyLayoutParams();
	}

	/**
	 * A rounded rectangle of this colour behind the text.
	 */
	public void setBadgeBackgroundColor(int color) {
		// An 8 dp corner radius, repeated for the eight x and y radii of the four corners.
		float r = 8 * getResources().getDisplayMetrics().density;
		float[] radii = new float[8];
		Arrays.fill(radii, r);
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
		drawable.getPaint().setColor(color);
		setBackgroundDrawable(drawable);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
