/*
 * Splash screen that prepares app data and then chooses where to go. On the first resume it
 * removes invalid claimed offers from storage, creates the location manager and fires two
 * static-text requests. When both have answered, with success or failure, a stored customer with a
 * saved password has the password checked again to refresh the session and goes to My Staples.
 * Everyone else goes to the login welcome screen. Both routes wait until at least MIN_WAIT has
 * passed since launch. Location updates start on every resume and stop on every pause.
 */
package pt.staples.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissLogger;

import java.util.List;

import pt.staples.app.R;
import pt.staples.app.StaplesApplication;
import pt.staples.app.activities.customer.MyStaplesActivity;
import pt.staples.app.activities.login.LoginWelcomeActivity;
import pt.staples.app.managers.FacebookTrackingManager;
import pt.staples.app.managers.PushNotificationManager;
import pt.staples.app.managers.StaplesLocationManager;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CouponOfferList;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.models.StaticText;
import pt.staples.app.net.clients.CustomerClient;
import pt.staples.app.net.clients.StaticTextsClient;
import pt.staples.app.net.requests.ValidatePasswordRequest;
import pt.staples.app.net.responses.InfoAboutResponse;
import pt.staples.app.net.responses.StaticTextsListingResponse;
import pt.staples.app.net.responses.ValidatePasswordResponse;

public class SplashActivity extends Activity {
   /**
    * Number of requests launch sends. Each of their callbacks raises finished by one, so this must
    * match the number of requests.
    */
   static final int TO_FINISH = 2;
   /**
    * Minimum time in milliseconds the splash stays on screen, measured from startTime.
    */
   private static long MIN_WAIT = 3000;
   Context mCtx;
   /**
    * Set in launch, so later resumes only restart location updates and do not repeat the requests.
    */
   boolean started;
   int finished;
   private long startTime;
   protected StaplesLocationManager locMan; 

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_splash);
      // Since Android 6 the location permission is asked for while the app runs.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         // Asks for fine location at runtime, with request code 0. The result is not handled in
         // this class.
         requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 0);
      }
   }
   
   
   /**
    * Delays the login screen until MIN_WAIT is reached. For example, with an answer at 1200 ms the
    * start is posted 3000 - 1200 = 1800 ms later, and at 3500 ms it starts at once.
    */
   private void maybeStartLogin(){
      long timeEllapsed = System.currentTimeMillis() - startTime;
      if (timeEllapsed < MIN_WAIT) {
         Handler handler = new Handler();
         handler.postDelayed(new Runnable() {

            @Override
            public void run() {
               startLogin();
            }
         }, MIN_WAIT - timeEllapsed);
      } else {
         startLogin();
      }
      
   }
   
   private void maybeStartMyStaples(){
      long timeEllapsed = System.currentTimeMillis() - startTime;
      if (timeEllapsed < MIN_WAIT) {
         Handler handler = new Handler();
         handler.postDelayed(new Runnable() {

            @Override
            public void run() {
               startMyStaples();
            }
         }, MIN_WAIT - timeEllapsed);
      } else {
         startMyStaples();
      }
      
   }
   
   private void startLogin(){
      Intent login = new Intent(SplashActivity.this, LoginWelcomeActivity.class);
      // Brings an existing LoginWelcomeActivity forward instead of stacking a new one. finish then
      // removes the splash from the back stack.
      login.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(login);
      finish();
   }
   
   private void startMyStaples(){
      Intent myStaples = new Intent(SplashActivity.this, MyStaplesActivity.class);
      // Device registration is sent each time a stored customer enters My Staples.
      PushNotificationManager.getInstance().sendDeviceRegistration();
      startActivity(myStaples);
      finish();
   }
   
   /**
    * The saved password is looked up by the customer's IdCEC, and without one the login screen
    * follows. A successful check stores the new session token, customer data and password, the
    * password keyed by the returned IdCEC. A rejected or failed check is only logged, and My
    * Staples still opens with the data stored before.
    */
   private void initCustomer(CustomerItem customer){
      final String password = StaplesPreferenceManager.getPasswordForUser(customer.IdCEC);
      if(password != null){
         ValidatePasswordRequest req = new ValidatePasswordRequest();
         req.CardStore = customer.StoreNumber;
         req.CardCust = customer.CardNumber;
         req.Password = password;
       CustomerClient.validatePassword(getRequestTag(), req, new Response.Listener<ValidatePasswordResponse>() {
            
            @Override
            public void onResponse(ValidatePasswordResponse response) {
               // -1 marks an application-level error
               if(response.Status != -1){
                  StaplesPreferenceManager.saveSessionToken(response.Data.SToken);
                  StaplesPreferenceManager.saveCustomerData(response.Data.CustomerData);
                  StaplesPreferenceManager.savePasswordForUser(password, response.Data.CustomerData.IdCEC);
               }
               else{
                  BlissLogger.e("Refresh Token", "Could not refresh token.");
               }  
               maybeStartMyStaples();
            }
         }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
               BlissLogger.e("Refresh Token", "Could not refresh token.");
               maybeStartMyStaples();
            }
         });
      }
      else{
         maybeStartLogin();
      }
      

   }
   
   
   @Override
   protected void onResume() {
      super.onResume();
      FacebookTrackingManager.getInstance().trackFBInstall(this);
      // Offers are cleaned and launch runs on the first resume only, guarded by started.
      if (!started) {
         CouponOfferList offers = StaplesPreferenceManager.getLocalClaimedOffers();
         offers.removeInvalidEntries();
         StaplesPreferenceManager.saveLocalClaimedOffers(offers);
         launch();
      }
      // locMan is created in launch on the first resume, so it is set here and in onPause, which
      // only follows a resume.
      locMan.startLocating();
   }
   
   
   private void launch(){
      started = true;
      locMan = new StaplesLocationManager(StaplesApplication.getContext());
      startTime = System.currentTimeMillis();
      // Counts answered requests from zero for this launch.
      finished = 0;
      
      StaticTextsClient.requestStaticTexts(getRequestTag(), new Response.Listener<StaticTextsListingResponse>() {

         @Override
         public void onResponse(StaticTextsListingResponse response) {
           // Counted before maybeLaunchType, so the second answer, successful or not, reaches
           // TO_FINISH and triggers the choice exactly once.
           finished++;
           saveStaticTexts(response.Data);
           maybeLaunchType();
         }
      }, new Response.ErrorListener() {

         @Override
         public void onErrorResponse(VolleyError error) {
           finished++;
           maybeLaunchType();
         }
      });
      
      
      // Only the arrival of this answer counts toward TO_FINISH.
      StaticTextsClient.requestAboutTexts(getRequestTag(), new Response.Listener<InfoAboutResponse>() {

         @Override
         public void onResponse(InfoAboutResponse response) {
           finished++;
           maybeLaunchType();
         }
      }, new Response.ErrorListener() {

         @Override
         public void onErrorResponse(VolleyError error) {
          finished++;
          maybeLaunchType();
         }
      });
   }
   
   private void maybeLaunchType(){
      // finished reaches 2 only on the second callback, so chooseLaunchType runs once per launch.
      if(finished >= TO_FINISH)
         chooseLaunchType();
   }
   
   private void chooseLaunchType() {
      CustomerItem customer = StaplesPreferenceManager.getCustomerData();
      if(customer != null){
         initCustomer(customer);
      }
      else{
         maybeStartLogin();
      }
   }
   
   /**
    * Each text is saved under its Type, so a later text with the same Type replaces an earlier
    * one.
    */
   private void saveStaticTexts(List<StaticText> texts){
      for (StaticText st : texts)
         StaplesPreferenceManager.saveStaticText(st.Type, st);
   }
   
   @Override
   protected void onPause() {
      super.onPause();
      locMan.stopLocating();
   }

   protected String getRequestTag() {
      // Uses the class name only, so every request from this screen shares one tag.
      return this.getClass().getName();
   }

}
