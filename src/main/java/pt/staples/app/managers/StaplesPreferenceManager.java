/*
 * Keeps app data in one private SharedPreferences file behind static methods. Objects are stored
 * as Gson JSON, locations as "lat,lng" strings, passwords under a key built from the username, and
 * static texts under the package name plus the text type. Every write ends with commit, so it is
 * saved synchronously before the method returns. Readers return null or an empty value when a key
 * is absent, and most also return null when the stored JSON fails to parse. The profession list
 * also expires after sixty minutes.
 */
package pt.staples.app.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylario.android.utils.BlissStringUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Locale;

import pt.staples.app.StaplesApplication;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.models.CouponOffer;
import pt.staples.app.models.CouponOfferList;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.models.ProfessionList;
import pt.staples.app.models.StaticText;
import pt.staples.app.models.Store;

public class StaplesPreferenceManager {

    /**
     * Initialised when the class is first used, so the application context must already be
     * available at that point.
     */
    private static SharedPreferences prefs = StaplesApplication.getContext().getSharedPreferences(StaplesPreferenceManager.CACHE_NAME, Context.MODE_PRIVATE);

    private static final String CACHE_NAME = StaplesConstants.PACKAGE_NAME + ".cache.internal";

    /**
     * Complex map key serialization lets maps whose keys are objects round-trip as JSON arrays,
     * not as their toString output.
     */
    private static Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

    // SETS

    private static void saveLocation(double lat, double lng, String prefname) {
        SharedPreferences.Editor e = prefs.edit();
        // Double concatenation always uses a dot for decimals, so the comma is an unambiguous
        // separator. For example, 38.7 and -9.1 are stored as "38.7,-9.1".
        e.putString(prefname, lat + "," + lng);
        e.commit();
    }

    public static void saveMyLocation(double lat, double lng) {
        saveLocation(lat, lng, StaplesConstants.MY_LOCATION_CACHE);
    }

    public static void saveLocationToCenter(double lat, double lng) {
        saveLocation(lat, lng, StaplesConstants.LOCATION_TO_CENTER);
    }

    public static void saveClosestLocation(Store store) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(StaplesConstants.CLOSEST_STORE_CACHE, gson.toJson(store));
        e.commit();
    }

    public static void saveCustomerData(CustomerItem customer) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(StaplesConstants.CUSTOMER_DATA_CACHE, gson.toJson(customer));
        e.commit();
    }

    public static void saveSessionToken(String token) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(StaplesConstants.SESSION_TOKEN, token);
        e.commit();
    }

    public static void savePasswordForUser(String password, String username) {
        SharedPreferences.Editor e = prefs.edit();
        // For example, user "abc" is stored under USER_PASSWORD + ".abc". getPasswordForUser and
        // clearPasswordForUser must build the same key.
        e.putString(StaplesConstants.USER_PASSWORD + "." + username, password);
        e.commit();
    }

    public static void saveProfessionList(ProfessionList professions) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(StaplesConstants.PROFESSIONS_DATA_CACHE, gson.toJson(professions));
        e.commit();
    }

    public static void saveStaticText(String textType, StaticText textInfo) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(StaplesConstants.PACKAGE_NAME + "." + textType, gson.toJson(textInfo));
        e.commit();
    }

    //GETS

    public static StaticText getStaticText(String textType) {
        String json = prefs.getString(StaplesConstants.PACKAGE_NAME + "." + textType, "");
        if (BlissStringUtils.isStringBlank(json)) return null;
        return gson.fromJson(json, StaticText.class);
    }

    private static LatLng getLocation(String locName) {
        String locString = prefs.getString(locName, "");
        LatLng location;
        if (BlissStringUtils.isStringBlank(locString)) {
            location = null;
        } else {
            String[] parts = locString.split(",");
            // Splitting "38.7,-9.1" gives ["38.7","-9.1"], from which parts 0 and 1 become
            // latitude and longitude.
            location = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        }
        return location;
    }

    public static LatLng getMyLocation() {
        return getLocation(StaplesConstants.MY_LOCATION_CACHE);
    }

    public static LatLng getLocationToCenter() {
        return getLocation(StaplesConstants.LOCATION_TO_CENTER);
    }

    public static Store getClosestLocation() {
        String storeCache = prefs.getString(StaplesConstants.CLOSEST_STORE_CACHE, "");
        Store store = null;
        if (BlissStringUtils.isStringBlank(storeCache)) {
            store = null;
        } else {

            try {
                // Any parse failure leaves store null, so callers cannot tell a corrupt entry from
                // a missing one.
                store = gson.fromJson(storeCache, Store.class);
            } catch (Exception e) {
            }
        }
        return store;
    }

    public static CustomerItem getCustomerData() {
        String customerString = prefs.getString(StaplesConstants.CUSTOMER_DATA_CACHE, "");
        CustomerItem customer = null;
        if (BlissStringUtils.isStringBlank(customerString)) {
            customer = null;
        } else {
            try {
                customer = gson.fromJson(customerString, CustomerItem.class);
            } catch (Exception e) {
            }
        }
        return customer;
    }

    public static String getSessionToken() {
        // Returns an empty string when absent, while getPasswordForUser returns null.
        return prefs.getString(StaplesConstants.SESSION_TOKEN, "");
    }

    public static String getPasswordForUser(String username) {
        return prefs.getString(StaplesConstants.USER_PASSWORD + "." + username, null);
    }

    public static ProfessionList getProfessionList() {
        String jsonString = prefs.getString(StaplesConstants.PROFESSIONS_DATA_CACHE, "");
        ProfessionList prof = null;
        if (BlissStringUtils.isStringBlank(jsonString)) {
            prof = null;
        } else {
            try {
                prof = gson.fromJson(jsonString, ProfessionList.class);

                Calendar calendar = Calendar.getInstance(new Locale("pt_PT"));
                // The cut-off is now minus sixty minutes, compared with timeStamp as epoch
                // milliseconds. For example, a list stamped at 10:00 and read at 11:05 has a
                // cut-off of 10:05, so it is stale.
                calendar.add(Calendar.MINUTE, -60);

                // A stale list or one without a map is removed from storage, so the next call also
                // returns null until a new list is saved.
                if (prof.timeStamp < calendar.getTimeInMillis() || prof.professionsMap == null) {
                    SharedPreferences.Editor e = prefs.edit();
                    e.remove(StaplesConstants.PROFESSIONS_DATA_CACHE);
                    e.commit();
                    prof = null;
                }

            } catch (Exception ex) {
                // This also catches a null prof (JSON "null") that fails on timeStamp, treating it
                // as absent.
                prof = null;
            }

        }
        return prof;
    }

    // CLEARS

    public static void clearLocationToCenter() {
        SharedPreferences.Editor e = prefs.edit();
        e.remove(StaplesConstants.LOCATION_TO_CENTER);
        e.commit();
    }

    public static void clearCustomerData() {
        CustomerItem customerItem = getCustomerData();
        // Removed even when it no longer parses; the password is found only through parsed data.
        SharedPreferences.Editor e = prefs.edit();
        e.remove(StaplesConstants.CUSTOMER_DATA_CACHE);
        e.commit();
        if(customerItem != null){
            clearPasswordForUser(customerItem.IdCEC);
        }

        clearSessionTokenData();
    }

    public static void clearSessionTokenData() {
        SharedPreferences.Editor e = prefs.edit();
        e.remove(StaplesConstants.SESSION_TOKEN);
        e.commit();
    }

    public static void clearPasswordForUser(String username) {
        SharedPreferences.Editor e = prefs.edit();
        e.remove(StaplesConstants.USER_PASSWORD + "." + username);
        e.commit();
    }

    //Account Coupons

    public static void addNewVoucher(CouponOffer coupon){
        // Read-modify-write of the whole list. A missing list starts empty, so the first voucher
        // creates it.
        CouponOfferList localcoupons = getLocalClaimedOffers();
        localcoupons.addOffer(coupon);
        saveLocalClaimedOffers(localcoupons);
    }

    public static void saveLocalClaimedOffers(CouponOfferList couponOfferList){
        SharedPreferences.Editor e = prefs.edit();
        e.putString(StaplesConstants.LOCAL_CLAIMED_OFFERS, gson.toJson(couponOfferList));
        e.commit();
    }

    public static CouponOfferList getLocalClaimedOffers(){
        String jsonString = prefs.getString(StaplesConstants.LOCAL_CLAIMED_OFFERS, "");
        if (BlissStringUtils.isStringBlank(jsonString)) {
            return new CouponOfferList();
        } else {
            // Unlike the other readers, a parse failure here is not caught and reaches the caller.
            return gson.fromJson(jsonString, CouponOfferList.class);
        }

    }

    //GCM

    public static String getGCMRegId(){
        return prefs.getString(StaplesConstants.GCM_CACHE, "");
    }

    public static void setGCMRegId(String regid){
        SharedPreferences.Editor e = prefs.edit();
        e.putString(StaplesConstants.GCM_CACHE, regid);
        e.commit();
    }

    public static int getAppVer(){
        // Integer.MIN_VALUE marks "never stored" and cannot equal a real versionCode.
        return prefs.getInt(StaplesConstants.APP_VERSION_CACHE, Integer.MIN_VALUE);
    }

    public static void setAppVer(int versCode) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(StaplesConstants.APP_VERSION_CACHE, versCode);
        e.commit();
    }
}
