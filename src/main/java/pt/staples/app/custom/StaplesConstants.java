/*
 * Collects app-wide constants: a debug flag, log tags, service identifiers, intent and bundle
 * argument keys, cache keys, short web-service content codes, and timing values. Most keys are
 * prefixed with the package name, which is read from the application context when the class is
 * first loaded. Any use of a constant from this class is therefore valid only once
 * StaplesApplication can supply a context.
 */
package pt.staples.app.custom;

import pt.staples.app.StaplesApplication;

/**
 * Holds constant values, for use throughout {@code Staples}.
 *
 */
public final class StaplesConstants {

    public static final boolean DEBUG = false;

    /**
     * This runs during static initialisation. If getContext returns null at that moment, loading
     * the class fails, and every constant derived from it fails too.
     */
    public static final String PACKAGE_NAME = StaplesApplication.getContext().getPackageName();
    
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    public static final String LOG_TAG = "Staples ";

    public static final String BOOKLET_LOG_TAG = "Booklets(A)";

    public static final String BUGSENSE_KEY = "YOUR_BUGSENSE_KEY";

    public static final String REST_BASE_URL = "https://rest.example";

    public static final int DURATION_FLIP = 500;

    public static final double THUMB_RATIO = 1.36752137;

    /**
     * Prefixing with the package name keeps these keys distinct from those of other apps and
     * libraries. For example, STORE_ARG becomes the package name followed by ".store".
     */
    public static final String FRAG_TAG = PACKAGE_NAME + ".fragment";

    public static final String CLIENT_TYPE_ARG = PACKAGE_NAME + ".client_type";
    public static final String STORE_ARG = PACKAGE_NAME + ".store";
    public static final String NEWS_ARG = PACKAGE_NAME + ".news";
    public static final String HIGHLIGHT_ARG = PACKAGE_NAME + ".highlight";
    public static final String PRODUCT_ARG = PACKAGE_NAME + ".product";
    public static final String SERVICE_ARG = PACKAGE_NAME + ".service";
    public static final String SERVICE_TITLE_ARG = PACKAGE_NAME + ".service_title";
    public static final String PROMO_ARG = PACKAGE_NAME + ".promotion";
    public static final String BOOKLET_ARG = PACKAGE_NAME + ".booklet";
    public static final String CARD_DATA_ARG = PACKAGE_NAME + ".cardData";
    public static final String TEXT_TITLE_ARG = PACKAGE_NAME + ".textTitle";
    public static final String TEXT_CONTENT_ARG = PACKAGE_NAME + ".textContent";
    public static final String VALIDITY_ARG = PACKAGE_NAME + ".validity";
    public static final String COUPON_INTENT_ARG = PACKAGE_NAME + ".couponDetail";
    public static final String PDF_FILENAME_ARG = PACKAGE_NAME + ".pdfFilename";
    public static final String VOUCHER_OFFERS_INTENT_ARG = PACKAGE_NAME + ".offersList";
    public static final String FIRST_LOGIN_ARG = PACKAGE_NAME + ".firstLogin";
    
    // Caching stuff
    public static final String MY_LOCATION_CACHE = PACKAGE_NAME + ".mylocation";
    public static final String CLOSEST_STORE_CACHE = PACKAGE_NAME + ".closestStore";
    public static final String LOCATION_TO_CENTER = PACKAGE_NAME + ".locationToCenter";
    public static final String CUSTOMER_DATA_CACHE = PACKAGE_NAME + ".customer";
    public static final String PROFESSIONS_DATA_CACHE = PACKAGE_NAME + ".professions";
    /**
     * The session token and the password are cached under these two package-prefixed keys.
     */
    public static final String SESSION_TOKEN = PACKAGE_NAME + ".sessiontoken";
    public static final String USER_PASSWORD = PACKAGE_NAME + ".password";
    public static final String LOCAL_CLAIMED_OFFERS = PACKAGE_NAME + ".localClaimedOffers";
    public static final String GCM_CACHE = PACKAGE_NAME + ".gcmRegId";
    public static final String APP_VERSION_CACHE = PACKAGE_NAME + ".appVer";

    /**
     * These are the text sizes for web views; the values are plain ints.
     */
    public static final int WEBVIEW_DETAILS_TEXT_SIZE = 14;
    public static final int WEBVIEW_COUPON_BACKVIEW_TEXT_SIZE = 16;
    
    // Status Card Web Service strings
    public static final String STATUS_CARD_INFO_PROF = "ProInf";
    /**
     * These short codes identify content blocks requested from the status card web service, and
     * they are sent as-is without a package prefix.
     */
    public static final String STATUS_CARD_INFO_BIZ = "BizInf";

    public static final String BEING_CLIENT_ADVANTAGES = "CliSta";

    public static final String FLASH_COUPONS_INFO = "FlaInf";

    /**
     * These codes name the validity conditions of each coupon type.
     */
    public static final String COUPON_VAL_FLASH_COND = "FlaCon";
    public static final String COUPON_VAL_MUL_COND = "MulCon";

    public static final String COUPON_VAL_TAL_COND = "TalCon";
    public static final String COUPON_VAL_RAP_COND = "RapCon";
    /**
     * Unlike the cache keys above, this name is not package-prefixed.
     */
    public static final String PDF_CACHE = "pdf_cache";

    public static final String LOGIN_INFO = "LogInf";

    /**
     * These three codes name the blocks of the multi programme content.
     */
    public static final String MULTI_COMPRE_MAIS = "MulCom";
    public static final String MULTI_GANHE_MAIS = "MulGan";
    public static final String MULTI_REC_MAIS = "MulRec";

    /**
     * These codes name product content for the business and professional client types.
     */
    public static final String PRODUCTS_CC_BIZ = "BizCop";
    public static final String PRODUCTS_OS_BIZ = "BizPap";
    public static final String PRODUCTS_CC_PROF = "ProCop";
    public static final String PRODUCTS_OS_PROF = "ProPap";

    /**
     * A value of 0.0 sets no minimum distance between map updates.
     */
    public static final float MIN_MAP_UPDATE_DISTANCE = (float) 0.0;
    /**
     * This is 5 * 60 * 1000 = 300000, or five minutes when read as milliseconds.
     */
    public static final long MIN_MAP_UPDATE_INTERVAL = 5 * 60 * 1000;

    public static final int PRIZE_TRADE_RESULT = 69774;
    /**
     * These are the keys for the points and the id carried with a prize result.
     */
    public static final String PRIZE_POINTS_RESULT = "prizePoints";
    public static final String PRIZE_ID_RESULT = "prizeId";
    
}
