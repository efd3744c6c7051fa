/*
 * Configures a SlidingMenu as a left-hand drawer at most three quarters of the screen wide and
 * fills its customer header, either for a known customer or for a guest. Both public overloads run
 * the shared basic setup first, which measures the menu layout and derives how much content stays
 * visible, then fetch the header icon and two text lines and fill them. The menu layout, its
 * scroller and the header views are looked up through the activity and the menu, so they must
 * already be in the view hierarchy when either overload is called.
 */
package pt.staples.app.custom.utils;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sylario.android.utils.BlissScreenUtils;
import com.sylario.android.views.TextViewPlus;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import pt.staples.app.R;
import pt.staples.app.models.CustomerItem;

public class SlidingMenuUtils {
    
    //---------------------------------
    // Public methods
    //---------------------------------
    
    public static void setupSlidingMenu(SlidingMenu menu, Activity activity, int menuId, CustomerItem customerItem) {
        
        // Runs the shared drawer setup before personalizing, so the width and offset are fixed
        // before the header views are filled.
        basicSetup(menu, activity, menuId);

        // Customer's menu part personalization
        ImageView customerIcon = ((ImageView) menu.findViewById(R.id.menu_customer_icon));
        TextViewPlus customerText1 = ((TextViewPlus) menu.findViewById(R.id.menu_customer_text_1));
        TextViewPlus customerText2 = ((TextViewPlus) menu.findViewById(R.id.menu_customer_text_2));
        // Only the Biz and ProfPlus customer types change the icon; any other type keeps whatever
        // image the layout declares.
        switch (customerItem.getCustomerType()) {
            case Biz:
                customerIcon.setImageResource(R.drawable.icn_menu_biz);
                break;
            case ProfPlus:
                customerIcon.setImageResource(R.drawable.icn_menu_profplus);
                break;
        }
        customerText1.maybeSetText(customerItem.Name);
        customerText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        
        // Hiding unused TextView
        customerText2.setVisibility(View.GONE);
        // The second text line is removed, so the first line takes a copy of the second's width
        // and height and is re-anchored, centered vertically and to the right of the icon, letting
        // the single name line sit in the middle of the header.
        RelativeLayout.LayoutParams customerText1LayoutParams = 
                new RelativeLayout.LayoutParams(customerText2.getLayoutParams());
        customerText1LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        customerText1LayoutParams.addRule(RelativeLayout.RIGHT_OF, customerIcon.getId());
        customerText1.setLayoutParams(customerText1LayoutParams);
    }
    
    /**
     * Guest variant: shows the guest icon and both guest text lines, leaving the layout params
     * from the layout untouched.
     */
    public static void setupSlidingMenu(SlidingMenu menu, Activity activity, int menuId) {
        
        basicSetup(menu, activity, menuId);

        // Customer's menu part personalization
        ImageView customerIcon = ((ImageView) menu.findViewById(R.id.menu_customer_icon));
        TextViewPlus customerText1 = ((TextViewPlus) menu.findViewById(R.id.menu_customer_text_1));
        TextViewPlus customerText2 = ((TextViewPlus) menu.findViewById(R.id.menu_customer_text_2));
        customerIcon.setImageResource(R.drawable.icn_menu_guest);
        customerText1.maybeSetText(R.string.guest_text_1);
        customerText2.maybeSetText(R.string.guest_text_2);
    }
    
    //---------------------------------
    // Private methods
    //---------------------------------
    
    @SuppressWarnings("deprecation")
    private static void basicSetup(SlidingMenu menu, Activity activity, int menuId) {

        // The drawer opens from the left, can be dragged open only from the screen edge margin,
        // and the view behind does not scroll along while the menu slides.
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setBehindScrollScale(0f);

        int totalWidth = BlissScreenUtils.getScreenWidth(activity);
        // The menu is capped at three quarters of the screen; a 1080 px wide screen gives 810 px.
        int maxMenuWidth = (int) (totalWidth * 0.75);
        int width = MeasureSpec.makeMeasureSpec(maxMenuWidth, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(-1, MeasureSpec.EXACTLY);

        RelativeLayout menuLayout = (RelativeLayout) activity.findViewById(R.id.staples_sliding_menu);
        // Measuring with an EXACTLY width spec makes the measured width the capped value rather
        // than the layout's own wrap size.
        menuLayout.measure(width, height);

        int menuWidth = menuLayout.getMeasuredWidth();

        // The behind offset is the part of the content left visible while the menu is open; with
        // the 1080 px example it is 1080 - 810 = 270 px.
        menu.setBehindOffset(totalWidth - menuWidth);
        // Over-scroll glow is turned off only on GINGERBREAD and later, where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            ((ScrollView)activity.findViewById(R.id.menu_scroller)).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        
        // Marks the menu entry for the current screen as selected; a menuId not found in the
        // activity is ignored.
        View menuButton = activity.findViewById(menuId);
        if (menuButton != null) {
            menuButton.setSelected(true);
        }
    }
}
