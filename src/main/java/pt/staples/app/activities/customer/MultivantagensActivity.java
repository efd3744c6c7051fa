/*
 * Shows the customer's loyalty points, a horizontal strip of prizes to trade them for, and three
 * expandable info panels, two of which show HTML loaded from cached or fetched static texts. Setup
 * starts the prize list and both static-text loads, and every resume reloads customer data. Four
 * finished flags shared across these callbacks keep the progress indicator up until all of them
 * have answered. A trade starts from the strip's callback or from the all-prizes screen's result,
 * goes through a confirmation dialog, and is sent to the server. On success the stored balance is
 * lowered locally and animated from the old value to the new one.
 */
package pt.staples.app.activities.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.views.TextViewPlus;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import it.sephiroth.android.library.widget.HListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.adapters.PrizeAdapter;
import pt.staples.app.adapters.PrizeStripAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.simpleImpl.SimpleAnimatorListener;
import pt.staples.app.custom.views.ExpandablePanel;
import pt.staples.app.custom.views.MenuHeaderView;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.models.Prize;
import pt.staples.app.models.StaticText;
import pt.staples.app.net.HtmlBuilder;
import pt.staples.app.net.clients.CustomerClient;
import pt.staples.app.net.clients.StaticTextsClient;
import pt.staples.app.net.requests.TradeMultivantagens;
import pt.staples.app.net.responses.CustomerResponse;
import pt.staples.app.net.responses.MultivantagensListResponse;
import pt.staples.app.net.responses.StaticTextsListingResponse;
import pt.staples.app.net.responses.StringResponse;

public class MultivantagensActivity extends StaplesBaseActivity implements PrizeAdapter.TradePointsCallback {

	private static final String LOG_TAG = "Multivantagens";
	HListView prizeStrip;
	ExpandablePanel buyPlusMenu;
	ExpandablePanel recyclePlusMenu;
	ExpandablePanel winPlusMenu;
	WebView buypluscontent;

	WebView recyclepluscontent;

	/**
	 * Tracks which panel is open so that expanding another one can collapse it; NONE means all
	 * panels are closed.
	 */
	private Menu selectedMenu;
	/**
	 * Set only after a successful trade; it is the one case in which a balance change is animated
	 * instead of written directly.
	 */
	private boolean trading;
	/**
	 * Sentinel for "no previous balance known yet"; while oldValue holds it, updateAvailablePoints
	 * never animates.
	 */
	private static double INIT_VALUE = -1;
	double oldValue;
	List<Prize> prizes;

	TextViewPlus emptyPrizes;
	TextViewPlus availablePoints;
	TextViewPlus accumulatedPoints;

	View availablePointsContainer;
	View accumulatedPointsContainer;

	private View tradingOverlay;

	AlertDialog noPointsErrorAlert;
	TradeConfirmed confirmTradeListener;
	String tradeMessageText;
	AlertDialog tradeAlert;
	AlertDialog tradeErrorAlert;
	ValueAnimator animator;
	DecimalFormat formatter;
	boolean animating;

	CustomerItem customer;
	private View seeAllPrizesTextViewAndArrow;
	/**
	 * One flag per pending load; maybeHideProgress hides the progress indicator only when all four
	 * are true.
	 */
	boolean customerDataReqFinished;
	boolean multiVantagensReqFinished;
	boolean recicleMaisReqFinished;
	boolean compraisMaisReqFinished;

	/**
	 * Text inside the trade message that is replaced by the prize's point cost before the
	 * confirmation dialog is shown.
	 */
	private static String pointsPlaceHolder;

	AlertDialog successDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Over-scroll modes exist from API 9 on, so older devices skip this call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			findViewById(R.id.scroll_wrapper).setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		init();
	}

	private void init() {
		initFormatter();
		iniRefs();
		// Reset on every setup so the first balance shown after start is written directly, not
		// animated.
		oldValue = INIT_VALUE;
		requestMultivantagensList();
		requestComprarMaisInfo();
		requestRecicleMaisInfo();

	}

	/**
	 * Reads the previous menu before storing the new one and then toggles only the previous panel,
	 * so at most one panel stays expanded. Because selectedMenu already holds the new menu, a
	 * collapse callback from that toggle sees a different menu and does not reset it to NONE. NONE
	 * lands in the default branch, so nothing is toggled when no panel was open.
	 */
	private void setSelectedMenu(Menu menu) {
		Menu m = selectedMenu;
		selectedMenu = menu;
		switch (m) {
		case WIN_PLUS:
			winPlusMenu.toggle();
			break;
		case BUY_PLUS:
			buyPlusMenu.toggle();
			break;
		case RECYCLE_PLUS:
			recyclePlusMenu.toggle();
			break;
		default:
			break;
		}
	}

	/**
	 * Forces '.' as the grouping separator, so 1234567 points are shown as "1.234.567".
	 */
	public void initFormatter() {
		formatter = (DecimalFormat) NumberFormat.getInstance(new Locale("pt_PT"));
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator('.');
		formatter.setDecimalFormatSymbols(symbols);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	@Override
	protected void onPause() {
		// Cancelling runs the listener's onAnimationCancel, which writes the final balance and
		// clears trading, so a return to the screen does not resume a half-finished count.
		if (animating) {
			animator.cancel();
		}
		super.onPause();
	}

	/**
	 * Parses the stored balance as an integer; a non-numeric string throws NumberFormatException.
	 * With no customer, both point rows are hidden instead of showing stale values.
	 */
	private void resetPoints() {
		if (customer != null) {
			int newValue = Integer.valueOf(customer.AvailablePoints);
			updateAvailablePoints(newValue);
			accumulatedPoints.maybeSetText(customer.TotalAccumPoints);
		} else {
			availablePointsContainer.setVisibility(View.GONE);
			accumulatedPointsContainer.setVisibility(View.GONE);
		}
	}

	private void updateAvailablePoints(final int newValue) {
		// Animates only when a previous balance is known, it differs from the new one, and the
		// change comes from a trade. Example: after trading 500 of 2000 points, oldValue is 2000
		// and newValue 1500, so the label counts down from 2.000 to 1.500 over 1500 ms with
		// deceleration.
		if (oldValue != INIT_VALUE && oldValue != newValue && trading) {
			animator = ObjectAnimator.ofInt((int) oldValue, newValue);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.setDuration(1500);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Integer value = (Integer) animation.getAnimatedValue();
					setFormattedPoints(value);
				}

			});

			animator.addListener(new SimpleAnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					animating = true;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					setFormattedPoints(newValue);
					animating = false;
					trading = false;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The success dialog appears only after a full run; a cancelled animation does
					// not show it.
					animating = false;
					trading = false;
					successDialog.show();
				}
			});

			animator.start();
		} else {
			setFormattedPoints(newValue);
		}
	}

	private void setFormattedPoints(Integer value) {
		availablePoints.maybeSetText(formatter.format(value));
	}

	private void refreshData() {
		// Only a customer already stored in preferences triggers a server refresh; without one,
		// the points rows are hidden and this load is marked finished at once.
		customer = StaplesPreferenceManager.getCustomerData();
		if (customer != null) {
			customerDataReqFinished = false;
			showProgress();
			CustomerClient.requestCustomerData(getRequestTag(), new Response.Listener<CustomerResponse>() {

				@Override
				public void onResponse(CustomerResponse response) {
					customerDataReqFinished = true;
					// Keeps the cached balance as oldValue before the response replaces the
					// customer. Since trading is false here, resetPoints still writes the new
					// value directly.
					if (customer != null) {
						oldValue = Double.valueOf(customer.AvailablePoints);
					}
					customer = response.Data;
					StaplesPreferenceManager.saveCustomerData(customer);
					resetPoints();
					maybeHideProgress();
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					customerDataReqFinished = true;
					// Falls back to the last stored customer so the points still show, and a toast
					// reports that the update failed.
					customer = StaplesPreferenceManager.getCustomerData();
					resetPoints();
					maybeHideProgress();
					Toast.makeText(MultivantagensActivity.this, getString(R.string.multivantagens_update_unsuccessful), Toast.LENGTH_LONG).show();
				}
			});
		} else {
			customerDataReqFinished = true;
			maybeHideProgress();
			resetPoints();
		}
	}

	private void maybeHideProgress() {
		if(customerDataReqFinished && multiVantagensReqFinished && recicleMaisReqFinished && compraisMaisReqFinished) {
			hideProgress();
		}
	}

	private void iniRefs() {
		// various alert dialogs
		initAlertDialogs();
		// initialize list
		prizeStrip = (HListView) findViewById(R.id.prizes_scroller);
		// Same API 9 check as in onCreate, applied to the prize strip.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			prizeStrip.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		prizeStrip.setFocusable(false);
		ViewGroup emptyView = (ViewGroup) findViewById(R.id.empty_prizes);
		emptyPrizes = (TextViewPlus) emptyView.getChildAt(0);
		// The empty view's first child is the text that later shows either the no-prizes or the
		// no-connectivity message.
		prizeStrip.setEmptyView(emptyView);
		availablePointsContainer = findViewById(R.id.available_points_wrapper);
		availablePoints = (TextViewPlus) availablePointsContainer.findViewById(R.id.available_points);
		accumulatedPointsContainer = findViewById(R.id.accumulated_points_wrapper);
		accumulatedPoints = (TextViewPlus) accumulatedPointsContainer.findViewById(R.id.accumulated_points);
		seeAllPrizesTextViewAndArrow = findViewById(R.id.see_all_prizes_area);
		// overlay
		tradingOverlay = findViewById(R.id.trading_overlay);
		// initialize menu stuff
		winPlusMenu = (ExpandablePanel) findViewById(R.id.win_plus_menu_panel);
		buyPlusMenu = (ExpandablePanel) findViewById(R.id.buy_plus_menu_panel);
		recyclePlusMenu = (ExpandablePanel) findViewById(R.id.recycle_plus_menu_panel);
		winPlusMenu.setOnExpandListener(new MultivantagensOnExpandListener(Menu.WIN_PLUS));
		buyPlusMenu.setOnExpandListener(new MultivantagensOnExpandListener(Menu.BUY_PLUS));
		recyclePlusMenu.setOnExpandListener(new MultivantagensOnExpandListener(Menu.RECYCLE_PLUS));
		// WIN_PLUS is the starting selection, so the first expansion of another panel toggles the
		// win panel.
		selectedMenu = Menu.WIN_PLUS;
		// 2nd and 3rd menu opt
		buypluscontent = (WebView) findViewById(R.id.buy_plus_content_placeholder);
		recyclepluscontent = (WebView) findViewById(R.id.recycle_plus_content_placeholder);
	}

	private void requestMultivantagensList() {
		multiVantagensReqFinished = false;
		showProgress();
		CustomerClient.requestMultivantagensList(getRequestTag(), new Response.Listener<MultivantagensListResponse>() {

			@Override
			public void onResponse(MultivantagensListResponse response) {
				multiVantagensReqFinished = true;
				// The empty text is set before the adapter, so an empty list shows the no-prizes
				// message rather than the empty view's initial text.
				emptyPrizes.maybeSetText(R.string.no_prizes_text);
				maybeHideProgress();
				initPrizeStrip(response.Data);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				multiVantagensReqFinished = true;
				emptyPrizes.maybeSetText(R.string.no_connectivity);
				maybeHideProgress();
				// prizes keeps its earlier value on failure; on a first load it is null, so the
				// see-all area is hidden.
				maybeHideSeeAllPrizesTextViewAndArrowArea();
			}
		});
	}

	private void requestComprarMaisInfo() {
		compraisMaisReqFinished = false;
		// A static text cached in preferences is used directly and no request is made.
		StaticText info = StaplesPreferenceManager.getStaticText(StaplesConstants.MULTI_COMPRE_MAIS);
		if(info == null) {
			StaticTextsClient.requestStaticTextsByType(getRequestTag(), StaplesConstants.MULTI_COMPRE_MAIS, new Response.Listener<StaticTextsListingResponse>() {

				@Override
				public void onResponse(StaticTextsListingResponse response) {
					// If the response has no entries, the panel is filled from a new StaticText
					// and nothing is cached, so the next visit requests it again.
					StaticText info = new StaticText();
					if(response.Data != null && response.Data.size() > 0) {
						info = response.Data.get(0);
						// Only the first returned entry is used, cached under its own Type.
						StaplesPreferenceManager.saveStaticText(info.Type, info);
					}
					compraisMaisReqFinished = true;
					setHtmlContent(buypluscontent, info.Description);
					maybeHideProgress();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the web view is left unfilled and only the finished flag is set,
					// so the progress indicator can still close.
					compraisMaisReqFinished = true;
					maybeHideProgress();
				}
			});
		} else {
			compraisMaisReqFinished = true;
			setHtmlContent(buypluscontent, info.Description);
			maybeHideProgress();
		}
	}



	private void requestRecicleMaisInfo() {
		recicleMaisReqFinished = false;
		// Same cache-or-request flow as requestComprarMaisInfo, for the recycle panel's text.
		StaticText info = StaplesPreferenceManager.getStaticText(StaplesConstants.MULTI_REC_MAIS);
		if(info == null) {
			StaticTextsClient.requestStaticTextsByType(getRequestTag(), StaplesConstants.MULTI_REC_MAIS, new Response.Listener<StaticTextsListingResponse>() {

				@Override
				public void onResponse(StaticTextsListingResponse response) {
					StaticText info = new StaticText();
					if(response.Data != null && response.Data.size() > 0) {
						info = response.Data.get(0);
						StaplesPreferenceManager.saveStaticText(info.Type, info);
					}
					recicleMaisReqFinished = true;					
					setHtmlContent(recyclepluscontent, info.Description);
					maybeHideProgress();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					recicleMaisReqFinished = true;
					maybeHideProgress();
				}
			});
		} else {
			recicleMaisReqFinished = true;
			setHtmlContent(recyclepluscontent, info.Description);
			maybeHideProgress();
		}
	}

	/**
	 * Builds every dialog once per activity. The trade confirmation shares one listener whose
	 * prize and points are set before each showing.
	 */
	private void initAlertDialogs() {
		AlertDialog.Builder noPointsBuilder = new AlertDialog.Builder(this);
		noPointsBuilder.setMessage(R.string.not_enough_points_error_message).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		noPointsErrorAlert = noPointsBuilder.create();
		AlertDialog.Builder tradeErrorBuilder = new AlertDialog.Builder(this);
		tradeErrorBuilder.setMessage(R.string.claim_voucher_error).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		tradeErrorAlert = tradeErrorBuilder.create();

		confirmTradeListener = new TradeConfirmed();

		AlertDialog.Builder tradeBuilder = new AlertDialog.Builder(this);
		tradeBuilder.setNegativeButton(R.string.pt_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		tradeBuilder.setPositiveButton(R.string.OK, confirmTradeListener);

		tradeMessageText = getString(R.string.trade_message);
		pointsPlaceHolder = getString(R.string.trade_points_placeholder);

		tradeAlert = tradeBuilder.create();
		
		// The success text is chosen once, here, from whether a customer is stored at setup time;
		// it does not change later in the activity's life.
		int successMessageId = StaplesPreferenceManager.getCustomerData() != null ? R.string.claim_voucher_success_user : R.string.claim_voucher_success_anonymous;
		successDialog = new AlertDialog.Builder(this)
		.setMessage(successMessageId)
		.setNeutralButton(R.string.pt_close, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		})
		.create();
	}

	private void initPrizeStrip(List<Prize> data) {
		prizes = data;
		// The activity is passed as the TradePointsCallback, so taps on a prize in the strip reach
		// tradePointForPrize.
		prizeStrip.setAdapter(new PrizeStripAdapter(this, prizes, this));
		maybeHideSeeAllPrizesTextViewAndArrowArea();
	}

	private void maybeHideSeeAllPrizesTextViewAndArrowArea() {
		// A null list is treated like an empty one, and both hide the link to all prizes.
		if(prizes == null || prizes.size() == 0) {
			seeAllPrizesTextViewAndArrow.setVisibility(View.GONE);
		} else {
			seeAllPrizesTextViewAndArrow.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_multivangens;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.menu_multivantagens;
	}

	@Override
	protected int getMenuItemID() {
		return R.id.menu_multivantagens;
	}

	@Override
	protected String getActivityName() {
		return getString(R.string.title_activity_multivantagens);
	}

	@Override
	protected boolean hasSlidingMenu() {
		return true;
	}

	@Override
	protected int customBarLayout() {
		return R.layout.menu_title;
	}

	@Override
	protected int getActionBarLayout() {
		return R.layout.action_bar_multivantagens;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void multivantagensInfoPressed(View v) {

	}

	public void openAllPrizes(View v) {
		openAllPrizes();
	}

	public void openAllPrizes() {
		Intent intent = new Intent(this, AllPrizesActivity.class);
		// CLEAR_TOP removes activities above an existing instance of the all-prizes screen in the
		// task instead of stacking them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, StaplesConstants.PRIZE_TRADE_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and a non-null intent are checked; a missing prize id reads as -1
		// and missing points as 0 before makeTrade is called.
		if (requestCode == StaplesConstants.PRIZE_TRADE_RESULT && data != null) {
			int prizeId = data.getIntExtra(StaplesConstants.PRIZE_ID_RESULT, -1);
			int points = data.getIntExtra(StaplesConstants.PRIZE_POINTS_RESULT, 0);
			makeTrade(prizeId, points);
		}
	}

	@Override
	protected String getRequestTag() {
		// All requests from this screen share one tag, the class name and this instance's hash.
		return this.getClass().getName() + "@" + hashCode();
	}

	@Override
	public void tradePointForPrize(int prizeId, int points) {
		// A prize id of -1 means no prize, and the tap is ignored.
		if(prizeId != -1) {
			// A missing customer is treated like too few points. Example: with "800" available, a
			// 1000-point prize opens the not-enough-points alert.
			if (customer == null || Integer.parseInt(customer.AvailablePoints) < points) {
				noPointsErrorAlert.show();
			} else {
				// The placeholder is replaced with the cost, and the prize is stored in the shared
				// listener before the dialog opens, so OK trades this prize.
				tradeAlert.setMessage(tradeMessageText.replace(pointsPlaceHolder, String.valueOf(points)));
				confirmTradeListener.setPrizeId(prizeId, points);
				tradeAlert.show();
			}
		}
	}

	/**
	 * Holds the prize and cost of the pending confirmation; the defaults -1 and 0 remain until
	 * setPrizeId is first called.
	 */
	private class TradeConfirmed implements DialogInterface.OnClickListener {

		int mPrizeId = -1;
		int mPoints = 0;

		public void setPrizeId(int prizeId, int points) {
			mPrizeId = prizeId;
			mPoints = points;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			makeTrade(mPrizeId,mPoints);
		}
	}

	public void getGanheMaisText(View v) {
		getAndLaunchInfo(StaplesConstants.MULTI_GANHE_MAIS);
	}

	public void openCompreMaisMenu(View v) {

	}

	public void openRecicleMaisMenu(View v) {

	}

	private enum Menu {
		WIN_PLUS, BUY_PLUS, RECYCLE_PLUS, NONE
	}

	private class MultivantagensOnExpandListener implements ExpandablePanel.OnExpandListener {
		private Menu mMenu;

		public MultivantagensOnExpandListener(Menu menu) {
			super();
			mMenu = menu;
		}

		@Override
		public void onCollapse(View handle, View content) {
			((MenuHeaderView) handle).toggle();
			// Clears the selection only if this panel was the selected one, so a collapse caused
			// by setSelectedMenu keeps the new selection.
			if (selectedMenu.equals(mMenu)) {
				selectedMenu = Menu.NONE;
			}
		}

		@Override
		public void onExpand(View handle, View content) {
			((MenuHeaderView) handle).toggle();
			setSelectedMenu(mMenu);
		}
	}

	public void setHtmlContent(WebView contentWebView, String content) {

		// A null web view is ignored, so a missing placeholder in the layout only skips the
		// content.
		if (contentWebView != null) {
			// Wraps the raw description in the page built by HtmlBuilder before loading it with an
			// empty base URL.
			String htmlToWebView = HtmlBuilder.getHtmlBuilderInstance().fillMultivantagensWebView(content, this);
			contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			contentWebView.loadDataWithBaseURL("", htmlToWebView, "text/html", "utf-8", "");
		}

	}

	/**
	 * Requires a non-null customer, because the payload reads its IdCEC before any check. The
	 * overlay stays visible until the server answers, success or failure.
	 */
	private void makeTrade(int prizeId, final int points) {
		tradingOverlay.setVisibility(View.VISIBLE);
		TradeMultivantagens payload = new TradeMultivantagens(customer.IdCEC, prizeId);
		CustomerClient.requestTradeMultivantagensPoints(getRequestTag(), payload, new Response.Listener<StringResponse>() {

			@Override
			public void onResponse(StringResponse response) {
				if (customer != null) {
					// oldValue takes the balance from before the deduction so that
					// updateAvailablePoints has a starting point for the animation.
					oldValue = Double.valueOf(customer.AvailablePoints);
				}
				// The new balance is computed locally from the price and not fetched again.
				// Example: "2000" minus 500 is stored as "1500".
				int newAvailable = Integer.parseInt(customer.AvailablePoints) - points;
				customer.AvailablePoints = String.valueOf(newAvailable);
				StaplesPreferenceManager.saveCustomerData(customer);
				// Set before resetPoints so the change is animated and the success dialog appears
				// when the animation ends.
				trading = true;
				resetPoints();
				tradingOverlay.setVisibility(View.GONE);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The balance is left unchanged on failure; only the error alert is shown and the
				// overlay is removed.
				tradeErrorAlert.show();
				tradingOverlay.setVisibility(View.GONE);
			}
		});
	}

}
