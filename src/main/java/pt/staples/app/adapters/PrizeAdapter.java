/*
 * Base for prize lists whose rows have a front and a back face that flip with a 3D animation;
 * subclasses build row views in initView, and getView binds data, colors and listeners. Tapping a
 * front flips only when a customer was stored at construction and no flip is running. It turns any
 * earlier selected card back, records the new selection and flips the tapped card. After a fixed
 * delay AnimationFinish clears the animations and redraws the list. The trade button on a back
 * face reports the prize id and points to the callback.
 */
package pt.staples.app.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;

import com.sylario.android.utils.BlissContextUtils;
import com.sylario.android.views.TextViewPlus;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.animations.DisplayNextView;
import pt.staples.app.custom.animations.Flip3dAnimation;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.models.Prize;

public abstract class PrizeAdapter extends BaseAdapter {
	
	/**
	 * Receives trade requests from each row's back face through PrizeTradeClick.
	 */
	protected TradePointsCallback mCallback;
	public interface TradePointsCallback {
		void tradePointForPrize(int prizeID, int points);
	}

	protected List<Prize> mData;
	protected LayoutInflater li;
	/**
	 * Position of the card showing its back, or -1 when none is.
	 */
	protected int selectedPrize = -1;
	/**
	 * One listener shared by every back face. Its position is -1, which matches no row, so tapping
	 * a back clears the selection.
	 */
	protected PrizeFaceClick mBackListener;
	protected String headerName;
	protected String footerName;
	protected String positionPlaceholder;
	/**
	 * Upper bound on the rows shown, applied in getCount.
	 */
	protected int MAX_PRIZE_SIZE = 7;
	
	protected Context context;
	protected int itemSide;
	protected float scale;
		
	public PrizeAdapter(Context ctx, List<Prize> data, TradePointsCallback callback) {
		mData = data;
		li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = ctx;
		positionPlaceholder = ctx.getString(R.string.position_placeholder);
		headerName = ctx.getString(R.string.header_color_placeholder);
		footerName = ctx.getString(R.string.footer_color_placeholder);
		mBackListener = new PrizeFaceClick(-1);
		// itemSide is half the screen width and scale is its ratio to the prize_side_size
		// dimension. For example, a 1080 px wide screen gives itemSide 540, and with a 360 px
		// dimension scale is 1.5.
		itemSide = StaplesUtils.getScreenWidth(ctx)/2;
		float prizeSide = ctx.getResources().getDimension(R.dimen.prize_side_size);
		scale = itemSide/prizeSide;
		mCallback = callback;
		// Read once here; if it is null, front taps never flip a card.
		customer = StaplesPreferenceManager.getCustomerData();
	}

	@Override
	public int getCount() {
		// For example, 10 prizes give 7 rows, 4 prizes give 4 and a null list gives 0.
		return mData == null ? 
			0 
			: (mData.size() > MAX_PRIZE_SIZE ?
					MAX_PRIZE_SIZE
					: mData.size());
	}

	@Override
	public Object getItem(int position) {
		return (mData == null) ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		Prize item = (Prize) getItem(position);
		return (item == null) ? -1 : item.PrizeId;
	}

	protected abstract View initView(final int position, final View convertView, final ViewGroup parent, ViewHolder holder);
	
	/**
	 * Row view of the card currently showing its back. It is set when that row binds or when a
	 * flip with list reset ends, and cleared when the card is turned back.
	 */
	protected View selectedView;

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View v = convertView;
		Prize item = mData.get(position);
		ViewHolder holder;

		if (v == null) {
			holder = new ViewHolder();
			v = initView(position, convertView, parent, holder);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// The position is stored so turnPrevView can tell whether a recycled row still belongs to
		// the selected card.
		holder.position = position;
		setTextCurrencyValue(holder.value, String.valueOf(item.Value), item.ValueUnit);
		holder.description.maybeSetText(item.Description);
		holder.frontPoints.maybeSetText(item.PointsNeeded + "");
		holder.backPoints.maybeSetText(item.PointsNeeded + "");
		
		// The row position replaces the placeholder text in the header color name, giving one
		// color resource name per position, which is then looked up by name. Footers are colored
		// the same way below.
		String colorName = headerName.replace(positionPlaceholder, position+"");
		int headerBgColor = BlissContextUtils.getColorByName(context, colorName);
		
		
		holder.frontHeader.setBackgroundColor(headerBgColor);
		
		// Rows are bound with fixed visibility rather than animation, so after
		// notifyDataSetChanged only the selected row shows its back.
		if (position == selectedPrize) {
			selectedView = v;
			holder.back.setVisibility(View.VISIBLE);
			holder.front.setVisibility(View.GONE);
		} else {
			holder.front.setVisibility(View.VISIBLE);
			holder.back.setVisibility(View.GONE);
		}

		colorName = footerName.replace(positionPlaceholder, position+"");
		int footerBgColor = BlissContextUtils.getColorByName(context, colorName);
		
		holder.footer.setBackgroundColor(footerBgColor);
        
		// Listeners belong to the holder and are rebound here, so a recycled row acts on the prize
		// it now shows.
		holder.frontListener.setPosition(position);
		holder.tradeListener.setPrizeInfo(item.PrizeId, item.PointsNeeded);
		
		return v;
	}
	
	private void setTextCurrencyValue(TextViewPlus view, String value, String unit) {
		String text = value + " " + unit;
		Spannable span = new SpannableString(text);
		// The last two characters are drawn at 60% size; with a one-character unit these are the
		// space and the unit. For example, value 10 and unit € give "10 €" with " €" shrunk.
		// String.valueOf yields at least one character, so the text is at least two long and the
		// span start is never negative.
		span.setSpan(new RelativeSizeSpan(0.6f), text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.maybeSetText(span);
	}
	
	/**
	 * Set when a front tap starts a flip and cleared only by an AnimationFinish run with list
	 * reset, so further taps are ignored in between.
	 */
	private boolean isAnimating;
	
	private void setSelectedPrize(int position) {
		selectedPrize = position;
	}
	
	private void turnPrevView() {
		// Flips back only when the held row still shows the selected position; a row recycled for
		// another position is left alone. The flip runs without list reset, so it does not clear
		// isAnimating.
		ViewHolder holder = (ViewHolder) selectedView.getTag();
		if (selectedPrize == holder.position) {
			selectedView = null;
			flipViews(holder.back, false);
		}
	}
	
	/** 
	 * Runs after a given delay (DURATION milliseconds) to clear the
	 * animations of both views and, if requested, refresh the list.
	 */
	protected class AnimationFinish {
		/**
		 * Delay before the clean-up runs, in milliseconds.
		 */
		private long DURATION = 1000;
		Handler handler;
		View back;
		View front;
		boolean resetList;
		AnimationFinish(View frontView, View backView, boolean reInitList) {
			front = frontView;
			back = backView;
			handler = new Handler();
			resetList = reInitList;
		}
		public void run(){
	        handler.postDelayed(new Runnable() {
	        	public void run() {
	        		front.clearAnimation();
	        		back.clearAnimation();
	        		if (resetList) {
	        			// The front face's parent becomes the remembered selected row before the
	        			// list is redrawn.
	        			selectedView = (View) front.getParent();
	        			notifyDataSetChanged();
	        			isAnimating = false;
	        		}
	        	}
	        }, DURATION);
	    }
	}
	
	/**
	 * Starts the first half of the flip rotation on the currently visible view.
	 */
	private void applyRotation(float angleFrom, float angleTo, boolean firstImage, View view1, View view2){
		// Find the center of image
		if (firstImage){
			final float centerX = view1.getWidth() / 2.0f;
			final float centerY = view1.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			// The animation listener is used to trigger the next animation
			final Flip3dAnimation rotation =
					new Flip3dAnimation(angleFrom, angleTo, centerX, centerY, -1);
			rotation.setDuration(StaplesConstants.DURATION_FLIP);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView(firstImage, view1, view2));
			view1.startAnimation(rotation);
			
		} else {
			// Find the center of image
			final float centerX = view2.getWidth() / 2.0f;
			final float centerY = view2.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			// The animation listener is used to trigger the next animation
			final Flip3dAnimation rotation =
					new Flip3dAnimation(angleFrom, angleTo, centerX, centerY, -1);
			rotation.setDuration(StaplesConstants.DURATION_FLIP);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView(firstImage, view1, view2));
			// In this branch the second view, which flipViews passes as the given face, is the one
			// that turns, pivoting on its own centre.
			view2.startAnimation(rotation);
		}		
	}
	
	/**
	 * Starts the flipping animation between the given view and its sibling.
	 */
	public void flipViews(View view, boolean reset) {
		// The given face and its sibling are taken as children 0 and 1 of the same parent.
		ViewGroup container = (ViewGroup) view.getParent();
		// A face at index 0 turns from 0 to 90 degrees, and a face at any other index turns from 0
		// to -90. In both branches the given view is the one animated.
		boolean firstImage = container.indexOfChild(view) == 0;
		
		if (firstImage) {
			final View back = container.getChildAt(1);
			applyRotation(0, 90, firstImage, view, back);
			new AnimationFinish(view, back, reset).run();
		} else {
			final View back = container.getChildAt(0);
			applyRotation(0, -90, firstImage, back, view);
			new AnimationFinish(back, view, reset).run();
		}
	}
	
	protected class ViewHolder {
		int position;
		TextViewPlus value;
		TextViewPlus description;
		TextViewPlus frontPoints;
		TextViewPlus backPoints;
		PrizeFaceClick frontListener;
		PrizeTradeClick tradeListener;
		View front;
		View frontHeader;
		View back;
		View footer;
	}
	
	class PrizeFaceClick implements View.OnClickListener {
		private int mPosition;
		
		PrizeFaceClick(int position) {
			mPosition = position;
		}
		
		public void setPosition(int position) {
			mPosition = position;
		}
		
		@Override
		public void onClick(View v) {
			Boolean state = (Boolean) v.getTag(R.id.is_animating);
			if (customer != null) {
				if (!isAnimating) {
					isAnimating = true;
					if (selectedView != null) {
						turnPrevView();
					}
					// With mBackListener, mPosition is -1, so this clears the selection.
					setSelectedPrize(mPosition);
					flipViews(v, true);
				}
			}
		}
	}
	
	
	protected class PrizeTradeClick implements View.OnClickListener {
		private int mPoints;
		private int mPrizeId = -1;

		public void setPrizeInfo(int prizeId, int points) {
			mPrizeId = prizeId;
			mPoints = points;
		}
		
		@Override
		public void onClick(View v) {
			// The prize id stays -1 until getView calls setPrizeInfo.
			mCallback.tradePointForPrize(mPrizeId, mPoints);
		}
	}
	
	/**
	 * Callback that ignores trade requests, available to subclasses.
	 */
	protected TradePointsCallback dummyCallback = new TradePointsCallback() {

		@Override
		public void tradePointForPrize(int prizeID, int points) {
			
		}
	};
	
	protected CustomerItem customer;
	

}
