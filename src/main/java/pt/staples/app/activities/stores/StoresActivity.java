/*
 * Shows store locations as markers on a map, with a search header that filters a store list over
 * the map. onCreate wires the views and map, starts location updates and requests the store
 * listing; the response goes to initStores, which adds markers, builds the list adapter and
 * chooses where to point the camera. Marker ids map to Store objects in storeList, so both
 * info-window clicks and list clicks open the same details screen. The headerHidden and
 * animatingHeader flags are shared by the touch handlers and the slide animations.
 * maybeCenterCloser and centered make sure the saved position is used for centering at most once.
 */
package pt.staples.app.activities.stores;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissConverterUtils;
import com.sylario.android.utils.BlissLogger;
import com.sylario.android.utils.BlissScreenUtils;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.EditTextPlus;
import com.sylario.android.views.TextViewPlus;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pt.staples.app.R;
import pt.staples.app.StaplesApplication;
import pt.staples.app.activities.base.StaplesBaseFragmentActivity;
import pt.staples.app.adapters.StoreListAdapter;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.simpleImpl.SimpleAnimatorListener;
import pt.staples.app.custom.simpleImpl.SimpleGMapCancelableCallback;
import pt.staples.app.custom.simpleImpl.SimpleTextWatcher;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.managers.StaplesLocationManager;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.Store;
import pt.staples.app.net.clients.StoresClient;
import pt.staples.app.net.responses.StoresListingResponse;

public class StoresActivity extends StaplesBaseFragmentActivity implements GoogleMap.OnMapClickListener,
        GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {

    private static final String LOG_TAG = "StoreMaps";
    private static final float START_ZOOM = 6;
	/**
	 * Starting camera target; onCreate moves here before the zoom is applied.
	 */
	private static final LatLng START_POS = new LatLng(40.075718378810976, -7.747162431478500);
	
    /**
     * Stays null when the map fragment cannot supply a map, so every map call below checks it
     * first.
     */
    GoogleMap mMap;
    /**
     * Filled by addStoreMarkers in the same order as the store list; getClosestStore and
     * centerWithAllPoints read it, and it stays null until the listing arrives.
     */
    List<Marker> markers;
    EditTextPlus searchField;

    View searchWrapper;
    View searchOverlay;
    View findHeader;
    ListView searchResults;
    View clearSearchWrapper;
    
    /**
     * True only while a slide animation is running; the animator listeners set and clear it.
     */
    boolean animatingHeader = false;
    /**
     * Set before a slide starts, not when it ends, so repeated touches during the 400 ms animation
     * do not start a second one.
     */
    boolean headerHidden = false;

    View infoWindow;
    TextViewPlus infoDistance;
    TextViewPlus infoTitle;
    /**
     * Keyed by Marker.getId(), so a tapped marker or info window can be traced back to its Store.
     */
    HashMap<String, Store> storeList;
    /**
     * Keeps maybeCenterCloser from centering on the device position again on every resume.
     */
    Boolean centered = false;
    protected StaplesLocationManager locMan;
    private LatLng lastCenteredPosition;
    /**
     * True when onResume centered on a one-shot saved location; initStores then leaves the camera
     * where it is.
     */
    private boolean centeredOnSavedLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        searchField = (EditTextPlus) findViewById(R.id.search_store_field);
        searchWrapper = findViewById(R.id.search_wrapper);
        findHeader = findViewById(R.id.find_header);
        searchResults = (ListView) findViewById(android.R.id.list);
        searchOverlay = findViewById(R.id.search_overlay);
        clearSearchWrapper = findViewById(R.id.clear_search_wrapper);

        // This must follow the findViewById calls because initSearchField configures
        // searchResults.
        initSearchField(searchField);
        mMap = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_frag)).getMap();
        if (mMap != null) {
            mMap.setOnMapClickListener(this);
            // The zoom and centre are separate updates, applied in order with moveCamera so there
            // is no animation on start.
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(START_ZOOM);
            CameraUpdate center = CameraUpdateFactory.newLatLng(START_POS);
            mMap.moveCamera(center);
            mMap.moveCamera(zoom);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            
            mMap.setInfoWindowAdapter(this);
            mMap.setOnInfoWindowClickListener(this);
        }

        locMan = new StaplesLocationManager(this);
        
        locMan.startLocating();

        
        // Returning true consumes the touch, so the field's own touch handling never runs; that is
        // why the keyboard is requested explicitly here.
        searchField.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The header only slides up if it is fully shown and not already moving.
                if (!animatingHeader && !headerHidden){
                    slideUpSearchHeader();
                } 
                searchResults.setVisibility(View.VISIBLE);
                clearSearchWrapper.setVisibility(View.VISIBLE);
                showKeyboard();
                return true;
            }
        });
        
        // Returning false does not consume the touch, so it continues to normal handling; the
        // overlay only uses the touch as a cue to hide the header and keyboard.
        findViewById(R.id.map_overlay).setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!headerHidden) {
                    hideSearchHeader();
                }
                return false;
            }
        });
        showProgress();
        // On error only the progress indicator is removed: no markers are added and the list keeps
        // no adapter, which is why the list listeners check for a null adapter.
        StoresClient.getStoreListing(getRequestTag(),
                new Response.Listener<StoresListingResponse>() {

                    @Override
                    public void onResponse(StoresListingResponse response) {
                        initStores(response.Data);
                        hideProgress();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BlissLogger.e(LOG_TAG, error.getMessage(), error);
                        hideProgress();
                    }
                });
    }

    private void initSearchField(EditTextPlus searchField) {
        // OVER_SCROLL_NEVER and setOverScrollMode exist only from Gingerbread on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            searchResults.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        
        searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoreListAdapter adapter = (StoreListAdapter) parent.getAdapter();
                if (adapter != null) {
                    launchStoreDetails((Store) adapter.getItem(position));
                }
            }
        });
        // Each edit re-filters the current adapter; before the listing arrives there is no adapter
        // and nothing happens.
        searchField.addTextChangedListener(new SimpleTextWatcher() {
            
            @Override
            public void afterTextChanged(Editable s) {
                StoreListAdapter adapter = (StoreListAdapter) searchResults.getAdapter();
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Location updates run only while the activity is in the foreground; onResume starts them
        // again.
        locMan.stopLocating();
        super.onPause();
    }

    
    @Override
    protected void onResume() {
        maybeCenterCloser();
        locMan.startLocating();
        super.onResume();
    }

    /**
     * A position saved for centering wins over the device position. It is cleared after use, so it
     * applies to a single resume. The device position is used only the first time, through the
     * centered flag.
     */
    private void maybeCenterCloser() {
        LatLng centerPos = StaplesPreferenceManager.getLocationToCenter();
        LatLng position = StaplesPreferenceManager.getMyLocation();
        centeredOnSavedLocation = centerPos != null;
        if (centerPos != null) {
            setLocationAndZoom(centerPos);
            StaplesPreferenceManager.clearLocationToCenter();
            // The header is hidden at once, without animation. Its height is 0 before layout, so
            // the offset is applied in the first global layout callback, and the listener then
            // removes itself so it runs only once.
            headerHidden = true;
            findHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    translateSearchHeaderTo(Float.valueOf(findHeader.getHeight()));
                    // removeOnGlobalLayoutListener exists from Jelly Bean on; older versions only
                    // have the removeGlobalOnLayoutListener spelling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        findHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        findHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
            
            centered = true;
        } else if (!centered && position != null){
            setLocationAndZoom(position);
            centered = true;
        } 
    }
    
    
    public void centerOnMyPosition(View v) {
        LatLng latlng = StaplesPreferenceManager.getMyLocation();
        // A missing location and one of exactly (0,0) are both treated as unknown, and the fixed
        // fallback is used instead.
        if (latlng == null || (latlng.longitude == 0 && latlng.latitude == 0)) {
            LatLng lisbonLatLon = new LatLng(38.731858,-9.148575);
            latlng = lisbonLatLon;
        }
        setLocationAndZoom(latlng);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_stores;
    }

    @Override
    protected int getMenuLayoutID() {
        return R.menu.clean_menu;
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.title_activity_stores);
    }

    @Override
    protected int getMenuItemID() {
        return R.id.menu_stores;
    }

    @Override
    protected boolean hasSlidingMenu() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Hides the keyboard before toggling the sliding menu, so it does not stay up over the
            // menu.
            case android.R.id.home:
                hideKeyboard();
                toggle();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
    
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchField, 0);
    }

    

    @Override
    protected int customBarLayout() {
        return R.layout.menu_title;
    }

    @Override
    protected int getActionBarLayout() {
        return R.layout.action_bar_sliding_menu_title;
    }
    /**
     * hideKeyboard runs even while an animation is running; only the slide itself is skipped then.
     */
    public void hideSearchHeader() {
        hideKeyboard();
        if (!animatingHeader) {
            slideUpSearchHeader();
        }
    }

    public void slideUpSearchHeader() {
        if (!headerHidden) {
            headerHidden = true;
            // Animates the header offset from 0 up to the full header height, in pixels, over 400
            // ms. For example, a 120 px header ends with the wrapper's top margin at -120.
            ValueAnimator an = ValueAnimator.ofFloat(0, findHeader.getHeight());
            an.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    translateSearchHeaderTo(value);
                }
            });
            
            an.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animatingHeader = true;
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    animatingHeader = false;
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    animatingHeader = false;
                }
            });
            an.setDuration(400);
            an.start();
        }
    }

    /**
     * Gives the wrapper a negative top margin and an equal positive bottom margin, so it moves up
     * by value pixels and keeps its height. The list stays anchored below the wrapper with the
     * same negative top margin, so it moves up too. New LayoutParams are built each time and the
     * BELOW rule is added again, because copying through the LayoutParams constructor does not
     * keep the relative rules.
     */
    private void translateSearchHeaderTo(Float value) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(searchWrapper.getLayoutParams());
        params.setMargins(0, -value.intValue(), 0, value.intValue());
        searchWrapper.setLayoutParams(params);
    
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(searchResults.getLayoutParams());
        listParams.addRule(RelativeLayout.BELOW, searchWrapper.getId());
        listParams.setMargins(0, -value.intValue(), 0, 0);
        searchResults.setLayoutParams(listParams);
    }

    /**
     * The reverse of slideUpSearchHeader, from full height back to 0. If the header is already
     * shown, only the keyboard is raised.
     */
    public void slideDownSearchHeader() {
        if (headerHidden) {
            headerHidden = false;
            ValueAnimator an = ValueAnimator.ofFloat(findHeader.getHeight(), 0);
            an.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    translateSearchHeaderTo(value);
                }
            });
            
            an.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animatingHeader = true;
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    animatingHeader = false;
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    animatingHeader = false;
                }
            });
            an.setDuration(400);
            an.start();
        } else {
            showKeyboard();
        }
    }

    /**
     * Undoes what touching the search field shows: the result list and the clear button are hidden
     * again.
     */
    public void clearSearchField(View view) {
        searchField.maybeSetText("");
        searchResults.setVisibility(View.GONE);
        clearSearchWrapper.setVisibility(View.GONE);
        hideKeyboard();
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * Markers have to exist before getClosestStore, which reads markers and storeList. With a
     * known position the camera moves to the nearest store; without one it fits all stores. Both
     * are skipped if a saved location was just centered. The adapter receives the position, which
     * may be null.
     */
    public void initStores(List<Store> stores) {
        addStoreMarkers(stores);
        LatLng position = StaplesPreferenceManager.getMyLocation();
        
        if (position != null) {
            LatLng closestPos = getClosestStore(position);
            if (closestPos != null && !centeredOnSavedLocation) {
                setLocationAndZoom(closestPos);
            }
        } else if (!centeredOnSavedLocation) {
            centerWithAllPoints();
        }
        searchResults.setAdapter(new StoreListAdapter(stores, position, getLayoutInflater()));
    }

    private LatLng getClosestStore(LatLng myPosition) {
        // Starts at the largest int, stored as a float, so the first marker's distance in metres
        // always replaces it.
        float minDistance = Integer.MAX_VALUE;
        float result[] = new float[1];
        // If markers exists but is empty, the loop never runs: (0,0) is returned, id stays "-1",
        // and no closest store is saved.
        LatLng closestPos = new LatLng(0, 0);
        String id = "-1";
        if (markers == null) {
            closestPos = null;
        } else {
            for (Marker mk : markers) {
                LatLng mkPos = mk.getPosition();
                // distanceBetween writes the distance in metres into result[0]. For stores at 2000
                // m and 500 m, the 500 m marker wins.
                Location.distanceBetween(myPosition.latitude, myPosition.longitude, mkPos.latitude,
                        mkPos.longitude, result);
                if (result[0] < minDistance) {
                    id = mk.getId();
                    minDistance = result[0];
                    closestPos = new LatLng(mkPos.latitude, mkPos.longitude);
                }
            }
            // Besides returning the position, this stores the nearest Store in preferences.
            Store store = storeList.get(id);
            if (store != null) {
                StaplesPreferenceManager.saveClosestLocation(store);
            }
        }
        return closestPos;
    }

    public void addStoreMarkers(List<Store> stores) {
        if (mMap != null) {
            try {
                // If Play Services are missing, initialize throws before the lists are created, so
                // markers and storeList stay null and no markers are added.
                MapsInitializer.initialize(StaplesApplication.getContext());
                markers = new ArrayList<Marker>();
                storeList = new HashMap<String, Store>();
                for (Store store : stores) {
                    // Anchor (0.5, 1) puts the bottom centre of the icon on the store coordinate.
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .title(store.Title)
                            .position(new LatLng(store.Latitude, store.Longitude))
                            .anchor(0.5f, 1f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
                    markers.add(marker);
                    // Both collections are replaced on every call, so only the last listing can be
                    // looked up.
                    storeList.put(marker.getId(), store);
                }
            } catch (GooglePlayServicesNotAvailableException e) {
            }
        }
    }

	public void shiftMapUp() {
        // Scrolls the camera by the wrapper height in pixels; shiftMapDown scrolls by the same
        // amount in the other direction.
        CameraUpdate cu = CameraUpdateFactory.scrollBy(0, searchWrapper.getHeight());
        mMap.animateCamera(cu);
    }
    
    public void shiftMapDown() {
        CameraUpdate cu = CameraUpdateFactory.scrollBy(0, -searchWrapper.getHeight());
        mMap.animateCamera(cu);
    }

    public void centerWithAllPoints() {
        // Needs at least one marker, since a bounds builder with nothing included cannot build.
        if (mMap != null && (markers!=null && markers.size()>0)) {
            LatLngBounds.Builder builderOfBounds = new LatLngBounds.Builder();
            for (Marker mk : markers) {
                builderOfBounds.include(mk.getPosition());
            }
            LatLngBounds bounds = builderOfBounds.build();
            // Once the fit animation finishes, the camera scrolls up by the full height of the
            // search field plus the wrapper, so the fitted markers sit below the header.
            SimpleGMapCancelableCallback onFinish = new SimpleGMapCancelableCallback() {
                @Override
                public void onFinish() {
                    mMap.animateCamera(CameraUpdateFactory.scrollBy(0, -(searchField.getHeight()
                            + searchWrapper.getHeight())));
                }
            };
            
            try {
                // The second argument is padding in pixels, taken from 100 dp, between the bounds
                // and the map edges.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
                        BlissConverterUtils.convertDpToPx(this, 100));
                mMap.animateCamera(cu, onFinish);
            } catch (IllegalStateException e) {
                // map not laid out yet: use the screen size instead
                int width = BlissScreenUtils.getScreenWidth(this);
                int height = BlissScreenUtils.getScreenHeightWithoutStatusBar(this);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height,
                        BlissConverterUtils.convertDpToPx(this, 100));
                mMap.animateCamera(cu, onFinish);
            }
        }
    }

    public void setLocationAndZoom(LatLng location) {
        if (mMap != null && location != null) {
            CameraUpdate center = CameraUpdateFactory.newLatLng(location);
            // Street-level zoom is used for a single location, while onCreate starts at
            // START_ZOOM.
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
            // A negative y scroll moves the target down the screen by half the height of the
            // search field plus the wrapper. For example, 48 + 96 = 144 px gives a scroll of -72,
            // so the point is centred in the visible area below the header.
            CameraUpdate shift = CameraUpdateFactory.scrollBy(0, -(searchField.getHeight()
                    + searchWrapper.getHeight())/2);
            mMap.moveCamera(center);
            mMap.moveCamera(zoom);
            mMap.moveCamera(shift);
        }
    }
    

    @Override
    public View getInfoWindow(Marker marker) {
        // A single info window view is inflated once and reused for every marker; only its texts
        // change.
        if (infoWindow == null) {
            infoWindow = getLayoutInflater().inflate(R.layout.info_window_custom, null);
            infoTitle = (TextViewPlus) infoWindow.findViewById(R.id.marker_title);
            infoDistance = (TextViewPlus) infoWindow.findViewById(R.id.marker_distance);
        }
        
        // Titles are shortened to 24 characters so the fixed layout stays tidy.
        infoTitle.maybeSetText(BlissStringUtils.ellipsis(marker.getTitle(), 24));
        
        
        LatLng myPosition = StaplesPreferenceManager.getMyLocation();
        LatLng mkPos = marker.getPosition();
        
        // Without a saved location the distance view is not updated.
        if (myPosition != null) {
            String distanceString = StaplesUtils.getDistanceString(myPosition, mkPos);
            infoDistance.maybeSetText(distanceString);
        }
        return infoWindow;
    }

    /**
     * Because getInfoWindow always returns a view, the map never uses these contents.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Looks up the store by marker id; launchStoreDetails does nothing when no store matches.
        Store store = storeList.get(marker.getId());
        launchStoreDetails(store);
    }

    private void launchStoreDetails(Store store) {
        if (store!=null) {
            Intent intent = new Intent(StoresActivity.this, StoreDetailsActivity.class);
            // CLEAR_TOP removes any activities above an existing details screen in the task, so
            // repeated opens do not stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(StaplesConstants.STORE_ARG, store);
            startActivity(intent);
        }
    }
}
