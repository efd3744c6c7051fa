/*
 * Lists every service fetched from the network, each row showing an optional icon and a title.
 * onCreate shows a progress indicator and requests the listing. On success it fills the list and
 * sets the empty-list text; on failure it sets a connectivity message and logs the error; both
 * paths hide the progress. A tap opens the service's only description directly when there is
 * exactly one, or otherwise the service screen with its description and store tabs. The row
 * adapter and the click handler share the services field, which stays null until a response
 * arrives.
 */
package pt.staples.app.activities.services;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.sylario.android.utils.BlissConverterUtils;
import com.sylario.android.utils.BlissLogger;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.TextViewPlus;
import com.google.gson.Gson;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.models.ServiceItem;
import pt.staples.app.net.clients.BaseClient;
import pt.staples.app.net.clients.ServicesClient;
import pt.staples.app.net.responses.ServicesListingResponse;

public class ServicesActivity extends StaplesBaseActivity {
    /**
     * Tag under which request errors are logged.
     */
    private static String LOG_TAG = "Services(A)";

    ListView listView;

    TextViewPlus emptyServices;

    /**
     * Set only by initListView. The adapter draws row n from services.get(n), and the click
     * handler reads the same index.
     */
    List<ServiceItem> services;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(android.R.id.list);
        emptyServices = (TextViewPlus) findViewById(R.id.empty_list);
        // The empty view stands in for the list whenever it has no rows, including before any
        // adapter is set, so it is visible while the request runs.
        listView.setEmptyView(emptyServices);
        // setOverScrollMode exists only from API level 9 (Gingerbread), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        showProgress();
        // getRequestTag labels this screen's request when it is handed to the client.
        ServicesClient.getServicesListing(getRequestTag(),
                new Response.Listener<ServicesListingResponse>() {
                    @Override
                    public void onResponse(ServicesListingResponse response) {
                        // The empty-list text depends on the outcome: an empty but successful
                        // listing shows the no-services text, and a failure shows the
                        // no-connectivity text.
                        emptyServices.maybeSetText(R.string.empty_services);
                        // If response.Data is null, getCount reports zero rows and the empty view
                        // stays on screen.
                        initListView(response.Data);
                        hideProgress();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        emptyServices.maybeSetText(R.string.no_connectivity);
                        BlissLogger.e(LOG_TAG, error.getMessage(), error);
                        hideProgress();
                    }
                }
        );
    }

    /**
     * Stores the data, looks the ListView up again if the field is null, then attaches a new
     * adapter and a click handler that both read the same services list.
     */
    private void initListView(List<ServiceItem> data) {
        services = data;
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
        }
        listView.setAdapter(new ServiceListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchListOrDetails(position);
            }
        });
    }

    // A service with a single description opens its details directly
    private void launchListOrDetails(int position) {
        // The tapped row's position is also its index in services, because the adapter draws each
        // row from that index.
        ServiceItem service = services.get(position);
        if (service.ServicesDescriptionsList.size() == 1) {
            Intent intent = new Intent(this, ServiceDescDetailsActivity.class);
            Gson gson = new Gson();
            // The single description is sent as JSON with the service title, the same extras
            // ServiceDescActivity.itemSelected sends.
            intent.putExtra(StaplesConstants.SERVICE_ARG, gson.toJson(service.ServicesDescriptionsList.get(0)));
            intent.putExtra(StaplesConstants.SERVICE_TITLE_ARG, service.Title);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // With zero or several descriptions (for example three), the whole service goes as
            // JSON to ServiceDescActivity, which lists them.
            Intent intent = new Intent(this, ServiceDescActivity.class);
            Gson gson = new Gson();
            intent.putExtra(StaplesConstants.SERVICE_ARG, gson.toJson(service));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_services;
    }

    @Override
    protected int getMenuLayoutID() {
        return R.menu.clean_menu;
    }

    @Override
    protected int getMenuItemID() {
        return R.id.menu_services;
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.title_activity_services);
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
        return R.layout.action_bar_sliding_menu_title;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Here the home button opens or closes the sliding menu instead of going back,
                // matching hasSlidingMenu returning true.
                toggle();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Keeps a row's two views in the row's tag, so a recycled row skips findViewById.
     */
    private class ServiceViewHolder {
        NetworkImageView icon;

        TextViewPlus title;
    }

    /**
     * getItem and getItemId return null and 0; nothing here reads them, since clicks go by
     * position alone.
     */
    private class ServiceListAdapter extends BaseAdapter {
        /**
         * Icon side in pixels, read once per adapter. intValue truncates it, so 72.9 becomes 72.
         */
        private final Float iconSide = StaplesUtils.getServiceIconSizeForDpi();

        @Override
        public int getCount() {
            return services == null ? 0 : services.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater li = getLayoutInflater();
                if (li == null) {
                    return null;
                }
                convertView = li.inflate(R.layout.list_item_services, null);
                viewHolder = new ServiceViewHolder();
                viewHolder.title = (TextViewPlus) convertView.findViewById(R.id.service_title_placeholder);

                viewHolder.icon = (NetworkImageView) convertView.findViewById(R.id.service_icon_placeholder);
                // The icon's layout params are copied, made square at iconSide, and given a 20 dp
                // right margin converted to pixels for the current screen.
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(viewHolder.icon.getLayoutParams());
                iconParams.height = iconSide.intValue();
                iconParams.width = iconSide.intValue();
                iconParams.setMargins(0, 0, BlissConverterUtils.convertDpToPx(getApplicationContext(), 20.0F), 0);
                viewHolder.icon.setLayoutParams(iconParams);
                convertView.setTag(viewHolder);
            } else {
                // A recycled row reuses the holder stored in its tag when it was first inflated.
                viewHolder = (ServiceViewHolder) convertView.getTag();
            }
            // If the list or the item is null, the row is returned without rebinding and keeps
            // whatever it showed before.
            if (services != null) {
                ServiceItem service = services.get(position);
                if (service != null) {
                    int density = getResources().getDisplayMetrics().densityDpi;
                    final String iconUrl = service.getIconUrl(density);
                    // Visibility is set on every bind in both branches, because a recycled row may
                    // have hidden its icon for an earlier service that had no icon URL.
                    if (BlissStringUtils.isStringBlank(iconUrl)) {
                        if (viewHolder.icon.getVisibility() != View.GONE) {
                            viewHolder.icon.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.icon.setVisibility(View.VISIBLE);
                        viewHolder.icon.setImageUrl(iconUrl, BaseClient.getImageLoader());
                    }
                    viewHolder.title.maybeSetText(service.Title);
                }
            }
            return convertView;
        }
    }
}
