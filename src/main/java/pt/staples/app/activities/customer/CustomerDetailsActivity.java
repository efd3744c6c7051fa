/*
 * Shows the signed-in customer's profile read from preferences and lets the user edit it and send
 * the changes to the server. onCreate binds the views, fills them through setDataFromCustomer and
 * enters edit mode at once when the launching intent marks a first login. setEditMode switches
 * every input's enabled state and padding, dims the header, rebuilds the menu and loads the
 * profession list from cache or network. saveEditPress copies the inputs into a clone of customer,
 * validates them with the regex patterns and posts the clone; the server's reply replaces customer
 * and the stored copy. Missing values are shown as the customer_empty_data placeholder and mapped
 * back to "" before saving.
 */
package pt.staples.app.activities.customer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylario.android.utils.BlissConverterUtils;
import com.sylario.android.utils.BlissLogger;
import com.sylario.android.utils.BlissStringUtils;
import com.sylario.android.views.EditTextPlus;
import com.sylario.android.views.TextViewPlus;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.staples.app.R;
import pt.staples.app.activities.base.StaplesBaseFragmentActivity;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.custom.simpleImpl.SimpleTextWatcher;
import pt.staples.app.custom.utils.StaplesUtils;
import pt.staples.app.fragments.dialogs.DatePickerDialogFragment;
import pt.staples.app.managers.StaplesPreferenceManager;
import pt.staples.app.models.CustomerItem;
import pt.staples.app.models.GenderType;
import pt.staples.app.models.Profession;
import pt.staples.app.models.ProfessionList;
import pt.staples.app.net.clients.CustomerClient;
import pt.staples.app.net.clients.ProfessionsClient;
import pt.staples.app.net.responses.CustomerResponse;
import pt.staples.app.net.responses.ProfessionsListingResponse;

public class CustomerDetailsActivity extends StaplesBaseFragmentActivity implements DatePickerDialog.OnDateSetListener{
	
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * Exactly nine digits with no spaces or prefix: "912345678" matches, "91234567" (eight digits)
	 * and "+351912345678" do not.
	 */
	private static final String PHONE_PATTERN = "^[0-9]{9}$";
	private static final String CP3_PATTERN = "^[0-9]{3}$";
	private static final String CP4_PATTERN = "^[0-9]{4}$";

	/**
	 * Used both to paint failed fields in validateData and, in ResetColorWatcher, as the marker
	 * that a field is currently flagged.
	 */
	private static final int INVALID_FIELD = Color.RED;

	private Pattern emailPattern = Pattern.compile(EMAIL_PATTERN);
	private Pattern phonePattern = Pattern.compile(PHONE_PATTERN);
	private Pattern cp3Pattern = Pattern.compile(CP3_PATTERN);
	private Pattern cp4Pattern = Pattern.compile(CP4_PATTERN);

	private Matcher matcher;

	EditTextPlus address;
	EditTextPlus city;
	EditTextPlus CP4;
	EditTextPlus CP3;
	EditTextPlus CPLocation;
	EditTextPlus email;
	EditTextPlus phone;
	EditTextPlus mobilePhone;
	EditTextPlus dateOfBirth;
	Spinner profession;
	Spinner gender;
	ToggleButton sendPostal;
	ToggleButton sendEmail;
	ToggleButton sendPhone;
	ToggleButton sendSMS;

	TextViewPlus sendInfo;
	View titleWrapper;

	/**
	 * True while inputs are editable; read by onCreateOptionsMenu and onBackPressed to pick the
	 * edit-mode behaviour.
	 */
	boolean editMode;
	/**
	 * Set from the intent extra; makes back navigation open MyStaplesActivity instead of
	 * returning.
	 */
	boolean isFirstLogin;

	String sendInfoText;
	String sendInfoEditText;

	/**
	 * The last confirmed customer data; edits work on a clone and only replace this after a
	 * successful server reply.
	 */
	CustomerItem customer;
	/**
	 * Null until getProfessions loads it; setProfessionSpinner and setEditedProfession skip their
	 * work while it is null.
	 */
	ProfessionList professions;

	AlertDialog invalidFields;
	/**
	 * Lazily loaded placeholder text; access it through getEmptyData.
	 */
	String emptyData;

	/**
	 * Normal text color restored by ResetColorWatcher after a field was painted red.
	 */
	private int fieldColor;

	@Override
	public void onCreate(Bundle inst) {

		super.onCreate(inst);

		customer = StaplesPreferenceManager.getCustomerData();

		// With no stored customer there is nothing to show, so the activity closes before any view
		// is bound.
		if (customer == null) {
			
			finish();
			
		} else {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				findViewById(R.id.scroll_wrapper).setOverScrollMode(View.OVER_SCROLL_NEVER);
			}

			sendInfoEditText = getString(R.string.customer_info_send_edit);
			sendInfoText = getString(R.string.customer_info_send);

			// Views must be bound before setDataFromCustomer, which writes into these fields.
			initViewReferences(customer);

			setDataFromCustomer(customer);

			Intent intent = getIntent();

			if (intent != null) {
				Bundle args = intent.getExtras();
				// A missing bundle or missing key both count as not a first login; only an
				// explicit true value enables it.
				isFirstLogin = args != null && args.containsKey(StaplesConstants.FIRST_LOGIN_ARG)
						&& args.getBoolean(StaplesConstants.FIRST_LOGIN_ARG);

				// First login skips the read-only view and opens directly in edit mode, which also
				// triggers the profession load.
				if (isFirstLogin) {
					setEditMode(true);
				}
			}
			
			fieldColor = getResources().getColor(R.color.details_title);

			// Built once and reused; saveEditPress shows it whenever validateData rejects any
			// field.
			invalidFields = new AlertDialog.Builder(this).setMessage(R.string.invalid_field_error)
					.setNeutralButton(R.string.pt_close, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
		}
	}

	private void initViewReferences(CustomerItem customer) {

		ImageView icon = ((ImageView) findViewById(R.id.customer_type_icon));
		// Focus goes to the icon, so no input field takes focus when the screen opens.
		icon.requestFocus();

		((TextViewPlus) findViewById(R.id.customer_name_placeholder)).setText(customer.Name);
		((TextViewPlus) findViewById(R.id.customer_fullcardnumber_placeholder))
				.setText(StaplesUtils.buildCardNumber(customer));
		titleWrapper = findViewById(R.id.customer_header_wrapper);

		// Only Biz and ProfPlus change the icon; any other customer type keeps the image set in
		// the layout.
		switch (customer.getCustomerType()) {
		case Biz:
			icon.setImageResource(R.drawable.icn_mystaples_biz);
			break;
		case ProfPlus:
			icon.setImageResource(R.drawable.icn_mystaples_profplus);
			break;
		}

		address = (EditTextPlus) findViewById(R.id.customer_address);
		city = (EditTextPlus) findViewById(R.id.customer_city);
		CP4 = (EditTextPlus) findViewById(R.id.customer_CP4);
		// Each watched field is one that validateData can paint red, so typing in it clears the
		// red color.
		CP4.addTextChangedListener(new ResetColorWatcher(CP4));
		CP3 = (EditTextPlus) findViewById(R.id.customer_CP3);
		CP3.addTextChangedListener(new ResetColorWatcher(CP3));
		CPLocation = (EditTextPlus) findViewById(R.id.customer_location);
		email = (EditTextPlus) findViewById(R.id.customer_email);
		email.addTextChangedListener(new ResetColorWatcher(email));
		phone = (EditTextPlus) findViewById(R.id.customer_phone);
		phone.addTextChangedListener(new ResetColorWatcher(phone));
		mobilePhone = (EditTextPlus) findViewById(R.id.customer_mobile_phone);
		mobilePhone.addTextChangedListener(new ResetColorWatcher(mobilePhone));
		dateOfBirth = (EditTextPlus) findViewById(R.id.customer_dt_birth);
		dateOfBirth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateDialog();

			}
		});
		gender = (Spinner) findViewById(R.id.customer_gender);
		initGenderSpinner(gender, customer);
		profession = (Spinner) findViewById(R.id.customer_profession);
		initProfessionSpinner(profession, customer);
		// The profession spinner starts disabled; setEditMode enables it together with the other
		// inputs.
		setEnablePicker(profession, false);
		sendPostal = (ToggleButton) findViewById(R.id.send_postal_toggle);
		sendEmail = (ToggleButton) findViewById(R.id.send_email_toggle);
		sendPhone = (ToggleButton) findViewById(R.id.send_phone_toggle);
		sendSMS = (ToggleButton) findViewById(R.id.send_mobile_phone_toggle);

		// Enlarges each toggle's touch target by 20dp inside its parent view.
		StaplesUtils.expandTouchArea((View) sendPostal.getParent(), sendPostal,
				BlissConverterUtils.convertDpToPx(this, 20));
		StaplesUtils.expandTouchArea((View) sendEmail.getParent(), sendEmail,
				BlissConverterUtils.convertDpToPx(this, 20));
		StaplesUtils.expandTouchArea((View) sendPhone.getParent(), sendPhone,
				BlissConverterUtils.convertDpToPx(this, 20));
		StaplesUtils.expandTouchArea((View) sendSMS.getParent(), sendSMS,
				BlissConverterUtils.convertDpToPx(this, 20));

		sendInfo = (TextViewPlus) findViewById(R.id.customer_info_send);

	}

	/**
	 * The gender entries come from the genders string array; the spinner starts disabled and
	 * setGenderSpinner picks the position later.
	 */
	private void initGenderSpinner(Spinner gender, CustomerItem customer) {

		ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, R.layout.staples_spinner, getResources()
				.getStringArray(R.array.genders));
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		gender.setAdapter(genderAdapter);
		setEnablePicker(gender, false);

	}

	/**
	 * Starts the spinner with a single entry, the customer's current profession name, so it shows
	 * a value before the full list is loaded.
	 */
	private void initProfessionSpinner(Spinner profession, CustomerItem customer) {

		String [] professionArr = {customer.Profession};
		
		initProfessionSpinner(profession, professionArr);	

	}
	
	private void initProfessionSpinner(Spinner profession, String [] professionArr){
		
		ArrayAdapter<String> professionsAdapter = new ArrayAdapter<String>(this, R.layout.staples_spinner,professionArr);
		professionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		profession.setAdapter(professionsAdapter);
		
	}

	/**
	 * Every text field goes through emptyStringToEmptyData, so a blank or null value displays the
	 * placeholder instead of nothing.
	 */
	private void setDataFromCustomer(CustomerItem customer) {

		address.maybeSetText(emptyStringToEmptyData(customer.Address));
		city.maybeSetText(emptyStringToEmptyData(customer.City));
		CP4.maybeSetText(emptyStringToEmptyData(customer.CP4));
		CP3.maybeSetText(emptyStringToEmptyData(customer.CP3));
		CPLocation.maybeSetText(emptyStringToEmptyData(customer.CPLocation));
		email.maybeSetText(emptyStringToEmptyData(customer.Email));
		phone.maybeSetText(emptyStringToEmptyData(customer.Phone));
		mobilePhone.maybeSetText(emptyStringToEmptyData(customer.PhoneMobile));
		dateOfBirth.maybeSetText(getFormattedDate(customer.DateOfBirth));
		setGenderSpinner(gender, customer);
		setProfessionSpinner(profession, customer);
		sendPostal.setChecked(customer.SendPostal);
		sendEmail.setChecked(customer.SendEmail);
		sendPhone.setChecked(customer.SendPhone);
		sendSMS.setChecked(customer.SendSMS);

	}

	private void setProfessionSpinner(Spinner view, CustomerItem customer) {
		
		// A one-entry adapter is still the initial single-name list, so selection waits until
		// fillProfessionSpinner installs the full list and professions is loaded.
		if (view.getAdapter() != null && view.getAdapter().getCount() > 1 && professions != null) {

			int id = customer.ProfessionId;
			Profession prof = professions.getProfessionById(id);
			// The profession's Order is used directly as the spinner position, matching how
			// fillProfessionSpinner places names by Order.
			view.setSelection(prof.Order);

		}
	}

	private String getFormattedDate(String dateString) {

		// Blank dates show the placeholder; otherwise the value is normalised to dd/MM/yyyy, or
		// the placeholder if it cannot be parsed.
		return BlissStringUtils.isStringBlank(dateString) ? getEmptyData() : formatDateStringFromData(dateString);

	}

	private void setGenderSpinner(Spinner view, CustomerItem customer) {

		// Any gender value other than the female or male one, including blank, leaves the spinner
		// at position 0.
		int position = 0;
		String genderString = customer.getGender();

		if (GenderType.FEMALE.getValue().equals(genderString))
			position = GenderType.FEMALE.getIntValue();

		if (GenderType.MALE.getValue().equals(genderString))
			position = GenderType.MALE.getIntValue();

		view.setSelection(position);

	}

	/**
	 * Also runs when leaving edit mode after save or cancel, so every control is restored to
	 * read-only here.
	 */
	private void setEditMode(boolean isEnableEdit) {

		editMode = isEnableEdit;

		setEnableEditText(address, isEnableEdit);
		setEnableEditText(city, isEnableEdit);
		setEnableEditText(CP4, isEnableEdit);
		setEnableEditText(CP3, isEnableEdit);
		setEnableEditText(CPLocation, isEnableEdit);
		setEnableEditText(email, isEnableEdit);
		setEnableEditText(phone, isEnableEdit);
		setEnableEditText(mobilePhone, isEnableEdit);
		setEnablePicker(dateOfBirth, isEnableEdit);
		setEnablePicker(gender, isEnableEdit);
		setEnablePicker(profession, isEnableEdit);
		setEnableToggle(sendPostal, isEnableEdit);
		setEnableToggle(sendEmail, isEnableEdit);
		setEnableToggle(sendPhone, isEnableEdit);
		setEnableToggle(sendSMS, isEnableEdit);

		if (isEnableEdit) {
			sendInfo.maybeSetText(sendInfoEditText);
			// Duration 0 applies the alpha immediately; the header is dimmed to half opacity while
			// editing.
			ViewPropertyAnimator.animate(titleWrapper).alpha(0.5f).setDuration(0);
		} else {
			sendInfo.maybeSetText(sendInfoText);
			ViewPropertyAnimator.animate(titleWrapper).alpha(1).setDuration(0);
		}

		// Forces onCreateOptionsMenu to run again so the action bar switches between the normal
		// and edit layouts.
		supportInvalidateOptionsMenu();

		// Professions are loaded each time editing starts; the cached copy in preferences avoids a
		// network call after the first success.
		if (isEnableEdit)
			getProfessions();
	}

	private void getProfessions() {

		professions = StaplesPreferenceManager.getProfessionList();

		// Only a missing cached list triggers the request; a cached one is used directly without
		// checking its timestamp.
		if (professions == null) {
			showProgress();
			ProfessionsClient.getProfessionsListing(getRequestTag(), new Response.Listener<ProfessionsListingResponse>() {

				@Override
				public void onResponse(ProfessionsListingResponse response) {
					professions = new ProfessionList();
					professions.setProfessions(response.Data);
					// The timestamp is stored with the list in preferences.
					professions.timeStamp = System.currentTimeMillis();
					StaplesPreferenceManager.saveProfessionList(professions);
					fillProfessionSpinner(professions.getProfessions());
					hideProgress();
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Without a profession list the spinner stays locked, so the user cannot
					// change the profession during this edit.
					setEnablePicker(profession, false);
					hideProgress();
				}
			});

		} else {
			fillProfessionSpinner(professions.getProfessions());
		}

	}

	private void fillProfessionSpinner(Collection<Profession> tempProf) {
		
		// Each name is written at index prof.Order, so Order values must be distinct and fall
		// between 0 and size minus 1 for every slot to be filled without an index error.
		String[] profsString = new String[tempProf.size()];

		for (Profession prof : tempProf) {
			profsString[prof.Order] = prof.Name;
		
		}
		
		initProfessionSpinner(profession, profsString);
		// Reapplies the customer's current profession, now that the full list is present.
		setProfessionSpinner(profession, customer);

	}

	private String emptyStringToEmptyData(String text) {

		return BlissStringUtils.isStringBlank(text) ? getEmptyData() : text;

	}

	/**
	 * Reverses emptyStringToEmptyData before saving: a field still showing the placeholder is sent
	 * as "". The text must be non-null.
	 */
	private String emptyDataToEmptyString(String text) {

		return text.equals(getEmptyData()) ? "" : text;

	}

	private String getEmptyData() {

		// Resolved once and cached, since the placeholder is compared on every save.
		if (emptyData == null) {
			emptyData = getString(R.string.customer_empty_data);
		}

		return emptyData;

	}

	private void setEnableToggle(ToggleButton button, boolean enabled) {
		
		button.setEnabled(enabled);
		button.refreshDrawableState();
		
	}
	
	/**
	 * Enabled pickers get an 8dp left padding, disabled ones 0, so read-only values line up with
	 * plain text; bottom padding is always 8dp.
	 */
	private void setEnablePicker(View picker, boolean enabled) {
		
		picker.setEnabled(enabled);
		if (enabled) {
			picker.setPadding(
					BlissConverterUtils.convertDpToPx(this, 8),
					picker.getPaddingTop(),
					picker.getPaddingRight(),
					BlissConverterUtils.convertDpToPx(this, 8));
		} else {
			picker.setPadding(
					0,
					picker.getPaddingTop(),
					picker.getPaddingRight(),
					BlissConverterUtils.convertDpToPx(this, 8));
		}
		picker.refreshDrawableState();
	}
	
	/**
	 * Same left-padding rule as setEnablePicker, but the bottom padding is kept as it is.
	 */
	private void setEnableEditText(EditTextPlus text, boolean enabled) {
		
		text.setEnabled(enabled);
		if (enabled) {
			text.setPadding(
					BlissConverterUtils.convertDpToPx(this, 8),
					text.getPaddingTop(),
					text.getPaddingRight(),
					text.getPaddingBottom());
		} else {
			text.setPadding(
					0,
					text.getPaddingTop(),
					text.getPaddingRight(),
					text.getPaddingBottom());
		}
		text.refreshDrawableState();
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_customer_data;
	}

	@Override
	protected int getMenuLayoutID() {
		return R.menu.menu_customer_details;
	}

	@Override
	protected String getActivityName() {

		return getString(R.string.title_activity_customer_details);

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
		return R.layout.action_bar_customer_details;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// In edit mode the action bar drops title, home and logo and shows the menu_edit layout as
		// a full-width custom view instead of the normal menu.
		if (editMode) {
			getSupportMenuInflater().inflate(R.menu.clean_menu, menu);

			ActionBar actionBar = getSupportActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			View view = getLayoutInflater().inflate(R.layout.menu_edit, null);
			actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));

			return true;
		}

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.icn_edit:
			setEditMode(true);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;

		}

		return ret;

	}

	@Override
	public void onBackPressed() {

		// Back during editing only discards the edits and stays on the screen.
		if (editMode) {
			cancelEdit();
		} else if (isFirstLogin) {
			Intent intent = new Intent(this, MyStaplesActivity.class);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Takes a View so it fits the android:onClick handler signature; the argument is not used.
	 */
	public void editModePressed(View view) {

		setEditMode(true);

	}

	public void saveEditPress(View view) {

		// Edits go into a clone so customer stays unchanged until the server confirms; cancelEdit
		// relies on this to restore the fields.
		final CustomerItem editedCustomer = (CustomerItem) customer.clone();

		editedCustomer.Email = emptyDataToEmptyString(email.getText().toString());
		editedCustomer.PhoneMobile = emptyDataToEmptyString(mobilePhone.getText().toString());
		editedCustomer.Phone = emptyDataToEmptyString(phone.getText().toString());
		editedCustomer.Address = emptyDataToEmptyString(address.getText().toString());
		editedCustomer.City = emptyDataToEmptyString(city.getText().toString());
		editedCustomer.CP3 = emptyDataToEmptyString(CP3.getText().toString());
		editedCustomer.CP4 = emptyDataToEmptyString(CP4.getText().toString());
		editedCustomer.CPLocation = emptyDataToEmptyString(CPLocation.getText().toString());
		editedCustomer.Gender = emptyDataToEmptyString(getSelectedGender());
		// A placeholder date becomes "" and is sent as ""; otherwise "05/03/1990" becomes
		// "05/03/1990 12:00:00", since midnight prints as 12 under the hh pattern.
		editedCustomer.DateOfBirth = formatDateStringToData(emptyDataToEmptyString(dateOfBirth.getText().toString()));
		setEditedProfession(editedCustomer);
		editedCustomer.SendSMS = sendSMS.isChecked();
		editedCustomer.SendEmail = sendEmail.isChecked();
		editedCustomer.SendPostal = sendPostal.isChecked();
		editedCustomer.SendPhone = sendPhone.isChecked();

		boolean valid = validateData(editedCustomer);

		if (!valid) {

			invalidFields.show();

		} else {
			
			showProgress();
			CustomerClient.UpdateCustomer(getRequestTag(), editedCustomer, new Response.Listener<CustomerResponse>() {

				boolean saveSuccessful;

				@Override
				public void onResponse(CustomerResponse response) {

					
					// Only Status 0 is handled as success; any other status reverts the form and
					// shows the failure dialog.
					if (response.Status == 0) {

						customer = response.Data;
						StaplesPreferenceManager.saveCustomerData(customer);
						// The display is refilled from the server's returned data, not from the
						// values the user typed.
						setDataFromCustomer(customer);

						createAlertDialog("", getString(R.string.customer_update_successful_info_message),
								getString(R.string.ok_button_text));

					} else {

						BlissLogger.e("Edit Customer", "Could not save edit");
						// On failure the fields go back to the last confirmed customer.
						cancelEdit();
						createAlertDialog(getString(R.string.warning_text),
								getString(R.string.customer_update_unsuccessful_info_message),
								getString(R.string.ok_button_text));

					}
					
					hideProgress();

				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					BlissLogger.e("Edit Customer", "Could not save edit");
					cancelEdit();
					hideProgress();
					createAlertDialog(getString(R.string.warning_text),
							getString(R.string.customer_update_unsuccessful_info_message),
							getString(R.string.ok_button_text));

				}
			});

			// Edit mode ends as soon as the request is sent, before any response arrives; the
			// progress indicator covers the wait.
			setEditMode(false);
		}

	}

	/**
	 * Maps the spinner position back to a Profession; when the list was never loaded, the clone
	 * keeps the customer's existing profession.
	 */
	private void setEditedProfession(CustomerItem editedCustomer) {

		int position = profession.getSelectedItemPosition();
		
		if(professions != null){
			Profession prof = professions.getProfessionByPosition(position);
			editedCustomer.ProfessionId = prof.Id;
			editedCustomer.Profession = prof.Name;
		}
		

	}

	/**
	 * Returns the first character of the selected entry, e.g. an entry starting with "F" gives
	 * "F", or "" when the placeholder is selected.
	 */
	private String getSelectedGender() {

		String selString = gender.getSelectedItem().toString();
		return selString.equals(getEmptyData()) ? "" : selString.substring(0, 1);

	}

	public void cancelEditPress(View view) {
		cancelEdit();
	}

	private void cancelEdit() {
		setDataFromCustomer(customer);
		setEditMode(false);
	}

	/**
	 * Reuses a dialog already registered under the "date_picker" tag by dismissing it, updating
	 * its date text and showing it again, so only one picker is open.
	 */
	public void showDateDialog() {

		FragmentManager fm = getSupportFragmentManager();
		DatePickerDialogFragment newFragment = (DatePickerDialogFragment) fm.findFragmentByTag("date_picker");

		if (newFragment == null) {

			// The picker starts from the current field text and reports back through onDateSet on
			// this activity.
			newFragment = new DatePickerDialogFragment(dateOfBirth.getText().toString(), this);

		} else {

			newFragment.dismiss();
			newFragment.updateDateString(dateOfBirth.getText().toString()); // update date

		}

		newFragment.show(fm, "date_picker");

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		// monthOfYear is zero-based, so year 1990, month 2, day 5 produces "05/03/1990".
		dateOfBirth
				.maybeSetText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + String.valueOf(year));

	}

	/**
	 * Parses and reformats with the same pattern, so "5/3/1990" comes out as "05/03/1990"; text
	 * that cannot be parsed becomes the placeholder.
	 */
	private String formatDateStringFromData(String dateString) {

		String ret;

		if (BlissStringUtils.isStringBlank(dateString)) {
			ret = "";
		} else {
			SimpleDateFormat intputFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt_PT"));
			SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt_PT"));

			try {

				Date date = intputFormat.parse(dateString);
				ret = outputFormat.format(date).toString();

			} catch (ParseException e) {

				ret = getEmptyData();
			}
		}

		return ret;

	}

	/**
	 * Parses the shown d/M/yyyy date and writes it in the dd/MM/yyyy hh:mm:ss form placed on the
	 * clone; an unparseable string becomes the placeholder text.
	 */
	private String formatDateStringToData(String dateString) {

		String ret;

		if (BlissStringUtils.isStringBlank(dateString)) {
			ret = "";
		} else {
			SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss", new Locale("pt_PT"));
			SimpleDateFormat inputFormat = new SimpleDateFormat("d/M/yyyy", new Locale("pt_PT"));

			try {

				Date date = inputFormat.parse(dateString);
				ret = outputFormat.format(date).toString();

			} catch (ParseException e) {

				ret = getEmptyData();
			}
		}

		return ret;

	}

	/**
	 * Builds a non-cancelable dialog with one dismissing button; the title is set only when
	 * non-blank, and the dialog is shown only when message is non-null.
	 */
	private AlertDialog createAlertDialog(String title, String message, String btnTitle) {

		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setCancelable(false);
		
		if(!BlissStringUtils.isStringBlank(title))
			bld.setTitle(title);
		
		bld.setPositiveButton(btnTitle, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = bld.create();
		
		if(message != null){
			dialog.show();
		}

		return dialog;

	}

	private boolean validateData(CustomerItem editedCustomer) {

		boolean valid = true;
		boolean validField;

		// Postal code parts are checked only when at least one is filled; both blank is accepted
		// as no postal code.
		if (!BlissStringUtils.isStringBlank(editedCustomer.CP3) || !BlissStringUtils.isStringBlank(editedCustomer.CP4)) {

			// A blank part passes, so "1000" with an empty CP3 is valid; "100" fails the
			// four-digit rule and CP4 turns red.
			validField = BlissStringUtils.isStringBlank(editedCustomer.CP4) || cp4Pattern.matcher(editedCustomer.CP4).matches();
			// Every field is still checked after a failure, so all invalid fields are painted red
			// in a single pass.
			valid = valid && validField;
			if (!validField)
				CP4.setTextColor(INVALID_FIELD);
			
			validField = BlissStringUtils.isStringBlank(editedCustomer.CP3) || cp3Pattern.matcher(editedCustomer.CP3).matches();
			valid = valid && validField;
			if (!validField)
				CP3.setTextColor(INVALID_FIELD);
			
		}

		// Blank email, phone or mobile values pass; only filled values must match their patterns.
		validField = BlissStringUtils.isStringBlank(editedCustomer.Email) || emailPattern.matcher(editedCustomer.Email).matches();
		valid = valid && validField;
		if (!validField)
			email.setTextColor(INVALID_FIELD);
		
		validField = BlissStringUtils.isStringBlank(editedCustomer.Phone) || phonePattern.matcher(editedCustomer.Phone).matches();
		valid = valid && validField;
		if (!validField)
			phone.setTextColor(INVALID_FIELD);
		
		validField = BlissStringUtils.isStringBlank(editedCustomer.PhoneMobile) || phonePattern.matcher(editedCustomer.PhoneMobile).matches();
		valid = valid && validField;
		if (!validField)
			mobilePhone.setTextColor(INVALID_FIELD);

		return valid;

	}

	/**
	 * Attached to the fields validateData can flag, so editing a red field clears its error color.
	 */
	class ResetColorWatcher extends SimpleTextWatcher{

		EditTextPlus edittext;
		
		ResetColorWatcher(EditTextPlus edittext){
			this.edittext = edittext;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			super.onTextChanged(s, start, before, count);
			
			// The color is reset only when it is currently the invalid color. This also keeps the
			// watchers from applying fieldColor while it is still unset, because
			// setDataFromCustomer fills the fields before onCreate assigns it.
			if(edittext.getCurrentTextColor() == INVALID_FIELD){
				edittext.setTextColor(fieldColor);
			}
			
		}
		
	}

}
