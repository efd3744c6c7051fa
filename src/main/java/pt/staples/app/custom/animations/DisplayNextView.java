package pt.staples.app.custom.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import pt.staples.app.custom.StaplesConstants;

/**
 * Listens to the first half of a flip and, when it ends, swaps the two views and turns the one now shown back
 * from the edge.
 */
public class DisplayNextView implements Animation.AnimationListener {

	private final boolean mIsFirstImage;
	private final View mView1;
	private final View mView2;

	public DisplayNextView(boolean isFirstImage, View view1, View view2) {
		mIsFirstImage = isFirstImage;
		mView1 = view1;
		mView2 = view2;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mView1.post(new SwapViews());
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Second half of the flip: hides the view that turned away and turns the other one in over 500 ms.
	 */
	private final class SwapViews implements Runnable {

		@Override
		public void run() {
			View hidden;
			View shown;
			float fromDegrees;
			if (mIsFirstImage) {
				hidden = mView1;
				shown = mView2;
				fromDegrees = -90;
			} else {
				hidden = mView2;
				shown = mView1;
				fromDegrees = 90;
			}
			// the view to show has been gone and has no size yet: both faces share the size of the one that turned
			final float centerX = hidden.getWidth() / 2.0f;
			final float centerY = hidden.getHeight() / 2.0f;
			hidden.setVisibility(View.GONE);
			shown.setVisibility(View.VISIBLE);

			Flip3dAnimation rotation = new Flip3dAnimation(fromDegrees, 0, centerX, centerY, -1);
			rotation.setDuration(StaplesConstants.DURATION_FLIP);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			shown.startAnimation(rotation);
		}
	}

}
