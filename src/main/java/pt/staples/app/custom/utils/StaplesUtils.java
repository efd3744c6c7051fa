/*
 * Static helpers for screen measurement, distance and date formatting, date-window checks and
 * small view adjustments. Screen width and height come from the default display, and
 * getApplicationScreenSize subtracts the action bar and status bar heights from the screen height.
 * The date helpers share the input pattern dd/MM/yyyy HH:mm:ss with a Portuguese locale and return
 * an empty string or null instead of throwing when parsing fails. The pixel helpers that take no
 * Context read resources from the application context returned by StaplesApplication.getContext().
 */
package pt.staples.app.custom.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.actionbarsherlock.R;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.TextViewPlus;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pt.staples.app.StaplesApplication;
import pt.staples.app.models.CustomerItem;

public final class StaplesUtils {
    
    @SuppressLint("NewApi")
    public static int getScreenWidth(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }   
    
    /**
     * Height in pixels left for content: a 1920 px screen with a 168 px action bar and a 72 px
     * status bar gives 1920 - 168 - 72 = 1680. Either bar counts as 0 when its height cannot be
     * resolved.
     */
    public static int getApplicationScreenSize(Context context) {
        int actionBarHeight = StaplesUtils.getActionBarHeight(context);
        int statusBarHeight = StaplesUtils.getStatusBarHeight(context);
        int screenHeight = StaplesUtils.getScreenHeight(context);
        
        return screenHeight - actionBarHeight - statusBarHeight;
    }
    
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // The platform actionBarSize attribute exists from HONEYCOMB on; older devices resolve the
        // ActionBarSherlock attribute, since R here is that library's R. If the theme defines
        // neither, 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
          } else {
              if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                  actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
              }
          }
        return actionBarHeight;
    }
    
    @SuppressLint("NewApi")
    public static int getScreenHeight(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();
        }
        return height;
    }
    
    public static int getStatusBarHeight(Context context) { 
        int result = 0;
        // Looks up the platform status_bar_height dimension by name; getIdentifier returns 0 when
        // no such resource exists, and the result then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } 
        return result;
    }
    
    /**
     * Scales the design height of the highlight pager so its aspect ratio is kept at full screen
     * width: with a 320 px design width, 160 px design height and a 1080 px screen, scale is 3.375
     * and the result 540 px.
     */
    public static float getHighlightPagerHeightForDpi() {
        Context context = StaplesApplication.getContext();
        float dpi = (float)context.getResources().getDisplayMetrics().densityDpi;
        float imageWidth = context.getResources().getDimension(pt.staples.app.R.dimen.highlight_pager_width);
        float imageHight = context.getResources().getDimension(pt.staples.app.R.dimen.highlight_pager_height);
        float realWidth = StaplesUtils.getScreenWidth(context);
        float scale = realWidth / imageWidth;
        
        return imageHight * scale;
    }
    
    /**
     * Returns the service icon dimension in pixels as resolved for the current density.
     */
    public static float getServiceIconSizeForDpi() {
        Context context = StaplesApplication.getContext();
        float dpi = (float)context.getResources().getDisplayMetrics().densityDpi;
        float iconSide = context.getResources().getDimension(pt.staples.app.R.dimen.service_icon_size);
        
        return iconSide;
    }
    
    public static String getDistanceString(LatLng myPosition, LatLng storePos) {
        float[] result = new float[1];
        // distanceBetween writes the distance in meters into result[0].
        Location.distanceBetween(myPosition.latitude, myPosition.longitude, storePos.latitude, storePos.longitude, result);

        String distanceString;
        // Above 1000 m the value is shown in whole kilometers, truncated: 1999 m gives "1 km",
        // while exactly 1000 m stays "1000 m"; meters are truncated too, so 12.8 m gives "12 m".
        if(result[0] > 1000) {
            distanceString = String.valueOf((int)(result[0] / 1000)) + " km";
        } else {
            distanceString = String.valueOf((int)(result[0])) + " m";
        }
        
        return distanceString;
    }
    
    /**
     * @param dateString String formated dd/MM/yyyy HH:mm:ss
     * @return Formated String date dd MMM yyyy
     */
    public static String formatDateString(String dateString){ 

        // Blank input and input that fails to parse both yield an empty string rather than an
        // exception.
        if(BlissStringUtils.isStringBlank(dateString))
            return "";
        
        SimpleDateFormat intputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("pt", "PT"));
        // The Portuguese locale makes the MMM month abbreviation come out in Portuguese.
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy", new Locale("pt", "PT"));
        Date date = new Date();
        String convertedDate = "";

        try {
            date = intputFormat.parse(dateString);
            convertedDate = outputFormat.format(date).toString();
        } catch (ParseException e) {}

        return convertedDate; 
    }
    
    /**
     * @param dateString String formated dd/MM/yyyy HH:mm:ss 
     * @return Parsed date
     */
    public static Date parseDate(String dateString){ 
        
        SimpleDateFormat intputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("pt", "PT"));
        // Stays null when the string does not match the pattern, so callers get null on failure;
        // isDisplayValidDate treats a null date as an open bound.
        Date date = null;

        try {
            date = intputFormat.parse(dateString);
        } catch (ParseException e) {}

        return date; 
    }
    
    /**
     * Check if user can see item with startDate and endDate
     * @param startDate Start date of item validity
     * @param endDate End date of item validity
     * @return If item is valid to be displayed
     */
    public static boolean isDisplayValidDate(Date startDate, Date endDate){
        boolean isDisplayValid = true;
        
        long timeNow = System.currentTimeMillis();
        
        // A null date is an open bound: both null means always shown, a null start checks only the
        // end, and a null end checks only the start.
        if (startDate == null && endDate == null) return isDisplayValid;
        
        if (startDate == null) {
            if (endDate.getTime() < timeNow) 
                isDisplayValid = false;
        }     
        else if (endDate == null) {
            if (startDate.getTime() > timeNow) 
                isDisplayValid = false;
        }
        else {
            // Both bounds are inclusive: the item is hidden only when now is strictly before start
            // or strictly after end, so with start 10:00 and end 12:00, 11:00 and 12:00 exactly
            // are shown and 12:01 is not.
            if (startDate.getTime() > timeNow || endDate.getTime() < timeNow) 
                isDisplayValid = false;            
        }
        
        return isDisplayValid;  
    }
    
    public static String buildCardNumber(CustomerItem customerItem) {
        // Joins StoreNumber, CardNumber and CardDig with single spaces, in that order.
        return customerItem.StoreNumber + " " + customerItem.CardNumber + " " + customerItem.CardDig;
    }
    
    public static View getEmptyStrip(String message, LayoutInflater inflater, ViewGroup parent) {
        // Inflated without attaching to parent; parent is passed so the root's layout params are
        // resolved against it.
        View view = inflater.inflate(pt.staples.app.R.layout.empty_hlist_view, parent, false);
        TextViewPlus emptyMessage = (TextViewPlus) view.findViewById(pt.staples.app.R.id.empty_message);
        emptyMessage.setText(message);
        
        return view;
    }
    
    public static void expandTouchArea(final View bigView, final View smallView, final int extraPadding) {
        // Posting defers the work until the views have been laid out, when smallView's hit rect
        // has real bounds instead of an empty one.
        bigView.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();
                
                // getHitRect gives smallView's bounds in its parent's coordinates, while
                // TouchDelegate reads the rect in bigView's coordinates, so the two agree when
                // bigView is smallView's direct parent.
                smallView.getHitRect(rect);
                // Grows the rect by extraPadding on every side: a 40x40 view at (100,100) with
                // padding 20 becomes the area from (80,80) to (160,160).
                rect.top -= extraPadding;
                rect.left -= extraPadding;
                rect.right += extraPadding;
                rect.bottom += extraPadding;
                
                // A view holds one TouchDelegate, so this replaces any earlier delegate set on
                // bigView.
                bigView.setTouchDelegate(new TouchDelegate(rect, smallView));
            }
        });
    }
}
