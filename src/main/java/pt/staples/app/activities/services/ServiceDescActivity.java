/*
 * Shows one service received as JSON: a header image or title, then either the service's
 * descriptions or the stores that offer it, switched by two tab buttons. onCreate parses the
 * service and builds the header. When stores exist, it selects the descriptions tab; otherwise it
 * hides the tabs and shows the descriptions alone. Both tabs swap a single fragment in the same
 * container under one tag. The fragments report taps back through itemSelected and storeSelected,
 * which use the position as an index into the service's matching list to open description details
 * or store details.
 */
package pt.staples.app.activities.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.toolbox.NetworkImageView;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.TextViewPlus;
import com.google.gson.Gson;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseFragmentActivity;
import pt.staples.app.activities.stores.StoreDetailsActivity;
import pt.staples.app.adapters.ServDescAdapter;
import pt.staples.app.adapters.StoreListAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.fragments.services.DescServiceListFragment;
import pt.staples.app.fragments.services.ServiceStoreListFragment;
import pt.staples.app.models.ServiceItem;
import pt.staples.app.net.clients.BaseClient;

public class ServiceDescActivity extends StaplesBaseFragmentActivity implements DescServiceListFragment.Callbacks, ServiceStoreListFragment.Callbacks {
    private ViewGroup contactsTabButton;

    private ViewGroup serviceTabButton;

    private ServiceItem service;

    /**
     * Tracks which list is on screen, so tapping the tab that is already active does nothing.
     */
    private enum Tab {
        CONTACTS, SERVICE
    }

    /**
     * Starts as null, which matches neither value, so the first selectServices call always passes
     * its check and loads the list.
     */
    Tab currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Without the service extra there is nothing to show, so the activity runs the base setup
        // and then finishes at once.
        if (intent != null && intent.hasExtra(StaplesConstants.SERVICE_ARG)) {
            String jsonString = intent.getStringExtra(StaplesConstants.SERVICE_ARG);
            // The service is parsed before super.onCreate, so getActivityName already returns its
            // title if it is called during the base setup.
            service = new Gson().fromJson(jsonString, ServiceItem.class);
            super.onCreate(savedInstanceState);
            final NetworkImageView serviceImage = (NetworkImageView) findViewById(R.id.service_image_placeholder);
            // The screen's densityDpi (for example 320) goes to getImageUrl. A blank result hides
            // the image and shows the service title in its place; otherwise the image loads
            // through the shared image loader.
            int density = getResources().getDisplayMetrics().densityDpi;
            final String imgUrl = service.getImageUrl(density);
            if (BlissStringUtils.isStringBlank(imgUrl)) {
                serviceImage.setVisibility(View.GONE);
                TextViewPlus title = (TextViewPlus) findViewById(R.id.serv_details_title_placeholder);
                title.setText(service.Title);
                title.setVisibility(View.VISIBLE);
            } else {
                serviceImage.setImageUrl(imgUrl, BaseClient.getImageLoader());
            }
            // The tab buttons are looked up only here, when at least one store offers the service.
            // With an empty store list they stay null and the tab bar is hidden.
            if (service.ServicesStoreList.size() > 0) {
                contactsTabButton = (ViewGroup) findViewById(R.id.contacts_tab_button);
                serviceTabButton = (ViewGroup) findViewById(R.id.services_tab_button);
                // The view argument is never read, so null is passed. Because currentTab is still
                // null, this call marks the service tab as selected and adds the descriptions
                // fragment.
                selectServices(null);
            } else {
                // No stores offer this service: hide the tabs and show only the descriptions
                findViewById(R.id.tab_wrapper).setVisibility(View.GONE);
                openList();
            }
        } else {
            super.onCreate(savedInstanceState);
            finish();
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_services_desc;
    }

    @Override
    protected int getMenuLayoutID() {
        return R.menu.clean_menu;
    }

    @Override
    protected String getActivityName() {
        // Returns an empty string when no service was parsed, as in the missing-extra branch.
        return service == null ? "" : service.Title;
    }

    @Override
    protected int getMenuItemID() {
        return -1;
    }

    @Override
    protected boolean hasSlidingMenu() {
        return false;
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button acts as back, matching hasHomeAsBack returning true.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Shows the store list. The View parameter is not read, and the method relies on the tab
     * buttons found in onCreate.
     */
    public void selectContacts(View v) {
        if (currentTab != Tab.CONTACTS) {
            currentTab = Tab.CONTACTS;
            // The button's selected state is flipped. Then the first two views inside its first
            // child are refreshed so their drawables match, which requires that child to be a
            // ViewGroup holding at least two views.
            contactsTabButton.setSelected(true);
            ((ViewGroup) contactsTabButton.getChildAt(0)).getChildAt(0).refreshDrawableState();
            ((ViewGroup) contactsTabButton.getChildAt(0)).getChildAt(1).refreshDrawableState();
            serviceTabButton.setSelected(false);
            ((ViewGroup) serviceTabButton.getChildAt(0)).getChildAt(0).refreshDrawableState();
            ((ViewGroup) serviceTabButton.getChildAt(0)).getChildAt(1).refreshDrawableState();
            openContacts();
        }
    }

    /**
     * Mirrors selectContacts for the descriptions tab; onCreate calls it once to set the starting
     * tab.
     */
    public void selectServices(View v) {
        if (currentTab != Tab.SERVICE) {
            currentTab = Tab.SERVICE;
            contactsTabButton.setSelected(false);
            ((ViewGroup) contactsTabButton.getChildAt(0)).getChildAt(0).refreshDrawableState();
            ((ViewGroup) contactsTabButton.getChildAt(0)).getChildAt(1).refreshDrawableState();
            serviceTabButton.setSelected(true);
            ((ViewGroup) serviceTabButton.getChildAt(0)).getChildAt(0).refreshDrawableState();
            ((ViewGroup) serviceTabButton.getChildAt(0)).getChildAt(1).refreshDrawableState();
            openList();
        }
    }

    private void openList() {
        FragmentManager fm = getSupportFragmentManager();
        // Any fragment already under FRAG_TAG is removed in the same transaction that adds the new
        // one, so the container holds one list at a time. commit schedules the change rather than
        // applying it immediately.
        Fragment prevFragment = fm.findFragmentByTag(StaplesConstants.FRAG_TAG);
        FragmentTransaction ft = fm.beginTransaction();
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }
        DescServiceListFragment descServListFragment = new DescServiceListFragment();
        // The adapter is built over the service's descriptions, whose indexes are the positions
        // later passed to itemSelected.
        descServListFragment.setAdapter(new ServDescAdapter(service.ServicesDescriptionsList, getLayoutInflater()));
        ft.add(R.id.fragment_frame_container, descServListFragment, StaplesConstants.FRAG_TAG);
        ft.commit();
    }

    private void openContacts() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prevFragment = fm.findFragmentByTag(StaplesConstants.FRAG_TAG);
        FragmentTransaction ft = fm.beginTransaction();
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }
        ServiceStoreListFragment servStoreListFragment = new ServiceStoreListFragment();
        // Rows in this adapter follow ServicesStoreList, which storeSelected indexes by the same
        // position.
        servStoreListFragment.setAdapter(new StoreListAdapter(service.ServicesStoreList, null, getLayoutInflater()));
        ft.add(R.id.fragment_frame_container, servStoreListFragment, StaplesConstants.FRAG_TAG);
        ft.commit();
    }

    @Override
    public void itemSelected(int position) {
        Intent intent = new Intent(this, ServiceDescDetailsActivity.class);
        Gson gson = new Gson();
        // The tapped description is sent as JSON with the service title, which
        // ServiceDescDetailsActivity shows as its screen name.
        intent.putExtra(StaplesConstants.SERVICE_ARG, gson.toJson(service.ServicesDescriptionsList.get(position)));
        intent.putExtra(StaplesConstants.SERVICE_TITLE_ARG, service.Title);
        // CLEAR_TOP removes any activities above an existing instance of the target in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void storeSelected(int position) {
        Intent intent = new Intent(this, StoreDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The store object goes into the intent directly, not as JSON, so its type must be one
        // that Intent extras accept.
        intent.putExtra(StaplesConstants.STORE_ARG, service.ServicesStoreList.get(position));
        startActivity(intent);
    }
}
