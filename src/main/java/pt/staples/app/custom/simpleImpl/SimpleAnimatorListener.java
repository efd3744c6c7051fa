package pt.staples.app.custom.simpleImpl;

import com.nineoldandroids.animation.Animator;

/**
 * Simple implementation of {@link Animator.AnimatorListener}, which allows a listener implementation 
 * to override specific methods only.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

}
