/*
 * Wraps a ViewPager and a LinearLayout of indicator views, keeping one indicator per adapter page
 * and marking the one for the current page as selected. The constructor installs a touch listener
 * that stops the pager's parent from intercepting touches unless a move is mostly vertical or
 * within touch slop, so horizontal swipes reach the pager inside a scrolling parent. setAdapter
 * fills everything in: it hides the pager's parent on an empty adapter, otherwise sets the
 * adapter, grows or shrinks the indicator list, selects page 0 and registers this object as the
 * pager's page-change listener. Page events then update the indicators and are passed on to an
 * optional listener.
 */
package pt.staples.app.managers;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerWithIndicatorManager implements OnPageChangeListener {
    
    /**
     * ImageViews taken from each inflated indicator layout, in page order, so index i marks page
     * i; null until the first non-empty setAdapter call.
     */
    List<ImageView> indicators;
    /**
     * May be null; page events are forwarded to it only when set.
     */
    OnPageChangeListener pageChangeListener;
    ViewPager viewPager;
    LinearLayout indicatorContainer;
    /**
     * Inflated once per page; its root must be a ViewGroup whose first child is an ImageView, or
     * the casts in initPagerIndicator fail.
     */
    int indicatorLayoutId;
    
    public ViewPagerWithIndicatorManager(ViewPager pager, LinearLayout indicatorContainer, int indicatorLayoutId) {
	viewPager = pager;
	this.indicatorContainer = indicatorContainer;
	this.indicatorLayoutId = indicatorLayoutId;
	
	// A null pager throws here, before any listener is attached; a null container is checked only
	// after the touch listener is already on the pager.
	if (viewPager == null) {
	    throw new IllegalStateException("Pager is not set");
	}
	// onTouch always returns false, so the pager still handles every event itself; the listener
	// only decides whether the parent may steal the gesture.
	viewPager.setOnTouchListener(new OnTouchListener() {
	    
	    private static final int INVALID_POINTER = -1;
	    
	    final ViewConfiguration configuration = ViewConfiguration.get(viewPager.getContext());
	    private int mTouchSlop = configuration.getScaledTouchSlop();
	    // Reference point for the gesture; set on down and moved only when a horizontal drag is
	    // recognised, so later deltas are measured from the last accepted point.
	    private int mLastMotionX;
	    private int mLastMotionY;

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		// Masking strips the pointer-index bits, so secondary pointer down and up events fall
		// through to the default branch.
		switch(action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {
		    final int x = (int)event.getX();
		    final int y = (int)event.getY();
                    
		    mLastMotionX = x;
                    mLastMotionY = y;

		    ViewParent parent = viewPager.getParent();
		    if (parent != null) {
			// Blocking the parent at once keeps it from claiming the gesture before the move
			// branch has classified it.
			parent.requestDisallowInterceptTouchEvent(true);
		    }

		    break;
		}
		
		case MotionEvent.ACTION_UP: {
		    ViewParent parent = viewPager.getParent();
		    if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		    }
		    break;
		}
		
		case MotionEvent.ACTION_MOVE: {
		    int activePointerId = event.getPointerId(0);
		    
		    // getPointerId(0) is the id of the first pointer in this event; the check skips the
		    // event if it equals INVALID_POINTER.
		    if (activePointerId == INVALID_POINTER)
			break;
		    
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    final int x = (int)event.getX(pointerIndex);
                    final int y = (int)event.getY(pointerIndex);

		    final int xDiff = Math.abs(x - mLastMotionX);
		    final int yDiff = Math.abs(y - mLastMotionY);
		    
		    
		    int deltaX = mLastMotionX - x;
		    int absDeltaX = Math.abs(deltaX);
		    int deltaY = mLastMotionY - y;
		    int absDeltaY = Math.abs(deltaY);
		    
		    // Example with slop 16: a move of 30 px left and 10 px down gives absDeltaX 30, above
		    // 16 and above 10, so the parent stays blocked and the reference point moves; 5 px
		    // across and 20 px down fails both tests and the else branch lets the parent
		    // intercept.
		    if (absDeltaX > mTouchSlop && absDeltaX > absDeltaY) {
                        mLastMotionX = x;
                        mLastMotionY = y;

                        ViewParent parent = viewPager.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    } else {
			// Releasing the parent lets it take over a vertical scroll; the next down event blocks
			// it again.
			ViewParent parent = viewPager.getParent();
			if (parent != null) {
			    parent.requestDisallowInterceptTouchEvent(false);
			}
		    }

		    break;
		}
		    
		// Reached for cancel and secondary-pointer events; the parent is kept blocked.
		default:
		    ViewParent parent = viewPager.getParent();
		    if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		    }
		}

		return false;
	    }
	});
	
	if (indicatorContainer == null) {
	    throw new IllegalStateException("Pager indicator is not set");
	}
    }

    /**
     * Returns whatever adapter the pager currently holds, which setAdapter sets.
     */
    public PagerAdapter getAdapter() {
	return viewPager == null ? null : viewPager.getAdapter();
    }

    public void setAdapter(PagerAdapter adapter) {
	if (viewPager == null) {
	    throw new IllegalStateException("Pager is not set");
	}
	if (indicatorContainer == null) {
	    throw new IllegalStateException("Pager indicator is not set");
	}
	// Null pager or container throw IllegalStateException, a null adapter NullPointerException,
	// before any view changes.
	if (adapter == null) {
	    throw new NullPointerException("Null adapter");
	}
	
	// An empty adapter hides the pager's parent and returns before the adapter, indicators or
	// listener change, so the previous adapter stays on the pager; the parent must be a View or
	// the cast fails.
	if (adapter.getCount() < 1) {
	    ((View)viewPager.getParent()).setVisibility(View.GONE);
	    return;
	} else {
	    if (((View)viewPager.getParent()).getVisibility() != View.VISIBLE)
		((View)viewPager.getParent()).setVisibility(View.VISIBLE);
	}
	
	viewPager.setAdapter(adapter);
	
	// Indicators must exist before setSelected, since changeIndicator walks the list.
	initPagerIndicator(adapter.getCount());
	// The page-change listener is only registered below, so this call's own changeIndicator is
	// what marks page 0.
	setSelected(0);
	
	/* override listener to manage indicator */
	viewPager.setOnPageChangeListener(this);
    }
    
    /**
     * The container is shown or hidden only when there are two or more indicators, so a
     * single-page pager keeps its indicator hidden.
     */
    public void setVisibility(int visibility) {
	if (viewPager != null) {
	    viewPager.setVisibility(visibility);
	}
        if (indicatorContainer != null && indicators != null && indicators.size() > 1) {
    	    indicatorContainer.setVisibility(visibility);
        }
    }
    
    /**
     * Adjusts by difference instead of rebuilding: with 3 existing indicators, size 5 inflates 2
     * more and size 1 removes the last 2, leaving one.
     */
    private void initPagerIndicator(int size) {
	if (indicatorContainer == null) {
	    throw new IllegalStateException("Pager indicator is not set");
	}
	
	int numIndicatorsToAdd = size;
	
	if (indicators != null) {
	    numIndicatorsToAdd = size - indicators.size();
	} else {
	    indicators = new ArrayList<ImageView>();
	}
	
	LayoutInflater inflater = LayoutInflater.from(indicatorContainer.getContext());

	/* add to container */
	ViewGroup pageIndicator;
	ImageView indicator;
	
	if (numIndicatorsToAdd > 0) {
	    for (int i = 0; i < numIndicatorsToAdd; i++) {
		// With a null root and no attach, the inflated root's XML layout params are not applied;
		// addView gives it default ones.
		pageIndicator = (ViewGroup)inflater.inflate(indicatorLayoutId, null, false);
		indicator = (ImageView)pageIndicator.getChildAt(0);
		// i counts within this batch, so when growing the list the first new indicator is also
		// marked selected until setSelected(0) runs changeIndicator.
		if (i == 0) {
		    indicator.setSelected(true);
		    indicator.refreshDrawableState();
		}
		indicators.add(indicator);
		
		indicatorContainer.addView(pageIndicator);
	    }
	} else if (numIndicatorsToAdd < 0) {
	    int max = indicators.size();
	    // Removes from the end and assumes the container's children are exactly the indicator
	    // layouts in the same order as the list.
	    for (int i = max; i > size && i > 0; i--) {
		indicatorContainer.removeViewAt(i - 1);
		indicators.remove(i - 1);
	    }
	}
	
	// Zero or one indicator hides the container, two or more show it.
	if (indicators.size() <= 1) {
	    /* Hide pager indicator because just one view is in to pagers */
	    indicatorContainer.setVisibility(View.GONE);
	} else if (indicatorContainer.getVisibility() != View.VISIBLE) {
	    indicatorContainer.setVisibility(View.VISIBLE);
	}
    }

    /**
     * Only stores the listener; the pager forwards to this object, which registers itself in
     * setAdapter.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
	pageChangeListener = listener;
    }

    public ViewPager getViewPager() {
	return viewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	if (pageChangeListener != null)
	    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
	// The indicator is updated before forwarding, so the outer listener sees the new selection
	// state.
	changeIndicator(position);
	
	if (pageChangeListener != null)
	    pageChangeListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
	if (pageChangeListener != null)
	    pageChangeListener.onPageScrollStateChanged(state);
    }
    
    /**
     * Selects only the indicator at position and clears all others; a position past the list
     * leaves none selected. refreshDrawableState makes the state drawable redraw at once.
     */
    private void changeIndicator(int position) {
	for (int i = 0; i < indicators.size(); i++) {
	    ImageView indicator = indicators.get(i);
	    
	    if (position != i) {
		indicator.setSelected(false);
		indicator.refreshDrawableState();
	    } else {
		indicator.setSelected(true);
		indicator.refreshDrawableState();
	    }
	}
    }
    
    public void setSelected(int position) {
	// Missing or empty adapter and out-of-range positions are ignored without error.
	if (getAdapter() == null || getAdapter().getCount() <= 0 || position < 0 || position >= getAdapter().getCount()) {
	    return;
	}

	// setCurrentItem fires onPageSelected once the listener is registered; changeIndicator below
	// still runs when the pager is already on this page and no callback comes.
	if (viewPager.getCurrentItem() != position)
	    viewPager.setCurrentItem(position);
	changeIndicator(position);
    }
}
