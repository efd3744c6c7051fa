/*
 * Shows a list of recommended apps fetched over the network and opens a detail screen for the one
 * tapped. onCreate wires the list's click handler, shows the progress dialog, then asks NewsClient
 * for the apps; the success callback builds an adapter from response.Data, the error callback
 * logs, and both hide the dialog. A tapped app is turned into JSON with Gson and handed to
 * RecAppActivity under its ITEM key, while the layout, menu, title and action-bar hooks feed the
 * base activity's setup.
 */
package pt.staples.app.activities.apps;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissLogger;
import com.google.gson.Gson;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.adapters.AllRecAppsAdapter;
import pt.staples.app.models.RecommendedApp;
import pt.staples.app.net.clients.NewsClient;
import pt.staples.app.net.responses.ReccommendedAppResponse;

public class AllRecAppsActivity extends StaplesBaseActivity {

	private final static String LOG_TAG = "AllRecApps(A)";

	ListView content;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The base onCreate has already set the content view from getLayoutID, so the list can
		// only be found after super.onCreate returns.
		content = (ListView) findViewById(R.id.listview);

		content.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{

					// The item is read back from the adapter, so a tap before the response
					// arrives, with no adapter set, does nothing.
					Adapter adapter = parent.getAdapter();
					if (adapter != null)
					{
						RecommendedApp recApp = (RecommendedApp) adapter.getItem(position);
						if (recApp != null)
						{
							launchRecommendedAppDetails(recApp);
						}
					}
				}
			});

		// setOverScrollMode exists only from Gingerbread on, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			content.setOverScrollMode(View.OVER_SCROLL_NEVER);

		showProgress();
		NewsClient.getRecommendedApps(getRequestTag(), new Response.Listener<ReccommendedAppResponse>() {

			public void onResponse(ReccommendedAppResponse response)
			{
				List<RecommendedApp> recApps = response.Data;
				AllRecAppsAdapter adapter = new AllRecAppsAdapter(AllRecAppsActivity.this, recApps);
				content.setAdapter(adapter);
				// The dialog is hidden only after the adapter is in place, so the list is filled
				// when it disappears.
				hideProgress();
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error)
			{
				BlissLogger.e(LOG_TAG, error.getMessage(), error);
				hideProgress();
			}
		});

	}


	@Override
	protected int getLayoutID()
	{
		return R.layout.list_view_layout;
	}


	@Override
	protected int getMenuLayoutID()
	{
		return R.menu.clean_menu;
	}


	@Override
	protected String getActivityName()
	{

		return getString(R.string.suggested_apps_text);
	}


	@Override
	protected int getMenuItemID()
	{
		return -1;
	}


	@Override
	protected boolean hasHomeAsBack()
	{
		return true;
	}


	@Override
	protected int customBarLayout()
	{
		return R.layout.menu_title;
	}


	@Override
	protected int getActionBarLayout()
	{
		return R.layout.action_bar_back_title;
	}


	/**
	 * Overrides the base tag with the class name alone, so every instance of this activity shares
	 * one tag for issuing and cancelling its requests.
	 */
	@Override
	protected String getRequestTag()
	{
		return this.getClass().getName();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		boolean consume = false;
		switch (item.getItemId())
		{
		// The action-bar home button behaves as back.
		case android.R.id.home:
			consume = true;
			onBackPressed();
			break;
		default:
			consume = super.onOptionsItemSelected(item);
			break;
		}

		return consume;

	}


	/**
	 * The app travels as a JSON string because RecAppActivity rebuilds it from that extra with
	 * Gson.
	 */
	private void launchRecommendedAppDetails(RecommendedApp recApp)
	{
		Intent intent = new Intent(this, RecAppActivity.class);
		Gson gson = new Gson();
		String jsonData = gson.toJson(recApp);
		intent.putExtra(RecAppActivity.ITEM, jsonData);
		startActivity(intent);
	}

}
