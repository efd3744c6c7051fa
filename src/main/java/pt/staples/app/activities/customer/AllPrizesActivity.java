/*
 * Lists the prizes in a grid and lets the customer trade points for one of them. onCreate builds
 * the dialogs, reads the stored customer and requests the prize list. On success it sets an
 * AllPrizesAdapter that calls back into tradePointForPrize. That method compares the customer's
 * available points with the prize cost and shows either a confirmation or an error dialog.
 * Confirming returns the prize id and points as the activity result and finishes; a failed request
 * only hides the progress, leaving the grid without an adapter.
 */
package pt.staples.app.activities.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.adapters.AllPrizesAdapter;
import pt.staples.app.adapters.PrizeAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.models.Prize;
import pt.staples.app.net.clients.CustomerClient;
import pt.staples.app.net.responses.MultivantagensListResponse;

public class AllPrizesActivity extends StaplesBaseActivity implements PrizeAdapter.TradePointsCallback  {

	private static final String LOG_TAG = "AllPrizes(A)";
	GridView content;
	AlertDialog noPointsErrorAlert;
	AlertDialog tradeAlert;
	/**
	 * One listener is shared by every confirmation. tradePointForPrize stores the prize id and
	 * points in it right before showing tradeAlert, so OK reports the values set last.
	 */
	TradeConfirmed confirmTradeListener;

	String tradeMessageText;
	/**
	 * Static, so every instance shares it; each onCreate sets it again from the same string
	 * resource.
	 */
	private static String pointsPlaceHolder;

	CustomerItem customer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		content = (GridView) findViewById(R.id.gridview);
		// The dialogs are built before the request starts, so they exist by the time the adapter
		// can call tradePointForPrize.
		initAlertDialogs();

		customer = StaplesPreferenceManager.getCustomerData();

		// setOverScrollMode exists only from API level 9, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			content.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		showProgress();

		// The callbacks run on the main thread. The error path only hides the progress and shows
		// no message.
		CustomerClient.requestMultivantagensList(getRequestTag(), new Response.Listener<MultivantagensListResponse>() {
			@Override
			public void onResponse(MultivantagensListResponse response) {
				initPrizeStrip(response.Data);
				hideProgress();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
			}
		});
	}

	private void initAlertDialogs() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.not_enough_points_error_message)
		.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}

		});
		noPointsErrorAlert = builder.create();

		confirmTradeListener = new TradeConfirmed();
		AlertDialog.Builder tradeBuilder = new AlertDialog.Builder(this);
		tradeBuilder.setNegativeButton(R.string.pt_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// OK goes through confirmTradeListener, which ends the activity with the trade result
		// rather than just closing the dialog.
		tradeBuilder.setPositiveButton(R.string.OK, confirmTradeListener);
		tradeMessageText = getString(R.string.trade_message);
		// tradePointForPrize replaces every occurrence of this text in the trade message with the
		// point count.
		pointsPlaceHolder = getString(R.string.trade_points_placeholder);
		tradeAlert = tradeBuilder.create();
	}


	private void initPrizeStrip(List<Prize> data) {
		content.setAdapter(new AllPrizesAdapter(this, data, this));
	}

	@Override
	protected int getLayoutID() {
		return R.layout.grid_view_layout;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.clean_menu;
	}

	@Override
	protected String getActivityName() {
		return getString(R.string.title_activity_prizes);
	}

	@Override
	protected int getMenuItemID() {
		return -1;
	}

	@Override
	protected boolean hasHomeAsBack() {
		return true;
	}

	@Override
	protected int customBarLayout() {
		return R.layout.menu_title;
	}

	@Override
	protected int getActionBarLayout() {
		return R.layout.action_bar_back_title;
	}


	@Override
	protected String getRequestTag() {
		return this.getClass().getName();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean res;
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			res = true;
			break;

		default:
			res = super.onOptionsItemSelected(item);
			break;

		}
		return res;
	}



	public void infoPressed(View view) {
	}

	@Override
	public void tradePointForPrize(int prizeId, int points) {

		// A prize id of -1 is ignored. Otherwise the customer's AvailablePoints string is parsed
		// and compared with the cost: with "120" available, a cost of 100 shows the confirmation
		// with "100" in the message, and a cost of 150 shows the error dialog. A null customer
		// also gets the error dialog, and a non-numeric AvailablePoints throws
		// NumberFormatException.
		if(prizeId != -1) {
			if(customer != null && Integer.parseInt(customer.AvailablePoints) >= points) {
				tradeAlert.setMessage(tradeMessageText.replace(pointsPlaceHolder,String.valueOf(points)));
				confirmTradeListener.setPrizeId(prizeId, points);
				tradeAlert.show();
			} else {
				noPointsErrorAlert.show();
			}
		}

	}

	/**
	 * The result code is PRIZE_TRADE_RESULT, and the caller reads the prize id and points from the
	 * extras under the PRIZE_ID_RESULT and PRIZE_POINTS_RESULT keys.
	 */
	public void finishWithResult(int prizeId, int points) {
		Bundle data = new Bundle();
		data.putInt(StaplesConstants.PRIZE_ID_RESULT, prizeId);
		data.putInt(StaplesConstants.PRIZE_POINTS_RESULT, points);
		Intent intent = new Intent();
		intent.putExtras(data);
		setResult(StaplesConstants.PRIZE_TRADE_RESULT, intent);

		finish();
	}

	private class TradeConfirmed implements DialogInterface.OnClickListener {

		/**
		 * These start at -1 and 0 and keep those values until setPrizeId runs, which
		 * tradePointForPrize does before showing the dialog.
		 */
		int mPrizeId = -1;
		int mPoints = 0;

		public void setPrizeId(int prizeId, int points) {
			mPrizeId = prizeId;
			mPoints = points;
		}

		public void onClick(DialogInterface dialog, int id) {
			finishWithResult(mPrizeId, mPoints);
		}

	}

}
