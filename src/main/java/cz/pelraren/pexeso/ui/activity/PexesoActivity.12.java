/*
 * Acts as the main screen that receives API call results, sends each response type to its own
 * handler, and from there updates EET records, printer state, licence module flags or shows a
 * toast. It also runs a reservation wizard that chains a date picker, a time picker and a name
 * input into table selection, with static fields carrying the picked values between callbacks.
 * Each onResume starts background work (export thread, mobile waiter web server, payment terminal,
 * Firestore listeners), and the activity may finish and restart itself when a reload is flagged.
 * Failed calls always end with finishTask on the shared static mAPICallManager.
 */
package cz.pelraren.pexeso.ui.activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.backup.ExportUtils;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.client.install.LicenceResponse;
import cz.pelraren.pexeso.core.client.mc.config.MCApiCalls;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.ComercialList;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EETEntity;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EmailEntity;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.GeneralEntity;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.RecommendEntity;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.LicenceRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEET;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostZadostLicenceRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.RePostEET;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.RecommendRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.FireStoreHandler;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.print.PaymentTerminal.mPop;
import cz.pelraren.pexeso.core.print.Printer;
import cz.pelraren.pexeso.core.utils.MobileWaiterUtils.NewConnection;
import cz.pelraren.pexeso.core.utils.Utils;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.mPOS.mPOSValuest;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.BaseActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.LoginFragment;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.NextFunctionsFragment;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import java.util.Calendar;
import java.util.List;

public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback, APICallListener,
		DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick,
		PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder,
		JACPayDialog.JACPay, JACMessageAdapter.OnItemClick, DJAcceptOrderInterface, ServiceConnection, SerialListener {
	public static String TAG = "PexesoActivity";
	/**
	 * Static and shared by every instance; onAPICallFail calls finishTask on it, so it must be
	 * assigned before any API call can fail.
	 */
	public static APICallManager mAPICallManager;

	private static ComercialList list;
	AppCompatTextView get;
	/**
	 * mYear, mMonth, mDay, mHour and mMinute hold the reservation moment picked in onDateSet and
	 * onTimeSet; mMonth is stored 1-based, so a picker month of 0 becomes 1.
	 */
	public static int mYear;
	public static int mMonth;
	public static int mDay;
	public static int mHour;
	public static int mMinute;

	private SerialService service;
	/**
	 * Cleared only in onResume, and only once service is non-null.
	 */
	private boolean initialStart = true;

	/**
	 * When true at onResume, the reservation wizard is started once and the flag is reset.
	 */
	public static boolean isFromSettings = false;

	/**
	 * Errors are only logged; a toast appears only for a PostZadostLicenceRequest whose entity
	 * response equals "ok", and a null entity is skipped silently.
	 */
	private void handleZadostOLicenciResponse(Response<GeneralEntity> response, APICallTask _task, ResponseStatus status) {
		if (response.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
		} else {
			if (_task.getRequest().getClass().equals(PostZadostLicenceRequest.class)) {
				GeneralEntity entity = response.getResponseObject();
				if (entity != null) {
					if (entity.getResponse().equals("ok")) {
						Toast.makeText(App.getContext(), R.string.everything_sended, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Two failure paths exist: a transport error records the message with Printer.failEET, runs
	 * checkEET and shows a toast, while a reply carrying an error field does the first two without
	 * a toast. A clean reply marks the record by uuid with odeslano and hands the fik to Printer.
	 */
	private void handleEetResponse(Response<EETEntity> response, APICallTask _task, ResponseStatus status) {
		if (response.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
			Printer.failEET(response.getErrorMessage());
			checkEET();
			Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
		} else {
			if (_task.getRequest().getClass().equals(PostEET.class)) {
				EETEntity entity = response.getResponseObject();
				if (entity != null) {
					if (entity.getError() != null) {
						Printer.failEET(entity.getError());
						checkEET();
					} else {
						AppStorage.EETHandler.odeslano(entity.getUuid());
						Printer.setFik(entity.getFik());
					}
				}
			}
		}
	}

	/**
	 * On success, a response whose isOdpoved is true clears the dotaznik preference and then
	 * terminates the whole process with System.exit(0).
	 */
	private void handleRecommendResponse(Response<RecommendEntity> response, APICallTask _task, ResponseStatus status) {
		if (response.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
		} else {
			if (_task.getRequest().getClass().equals(RecommendRequest.class) && response.getResponseObject().isOdpoved()) {
				PrefUtils.setDotaznik(false);
				System.exit(0);
			}
		}
	}

	/**
	 * On success the status is logged too, under the same prefix as failures. A LicenceRequest
	 * whose response passes licenceIsOk stores licence data, end date, first-check flag and check
	 * date, then sets module flags from the extensions; any other reply, including null, turns all
	 * four module flags off.
	 */
	private void handleLicenceResponse(Response<LicenceResponse> response, APICallTask _task, ResponseStatus status) {
		if (response.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
			Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
		} else {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
			if (_task.getRequest().getClass().equals(LicenceRequest.class)) {
				LicenceResponse licenceResponse = response.getResponseObject();
				if (licenceResponse != null && licenceResponse.licenceIsOk()) {
					PrefUtils.setLicenceData(licenceResponse);
					InstallActivity.setDateOfEnd(licenceResponse.getDateEndString());
					PrefUtils.setFirstCheck(true);
					PrefUtils.setDateOfLastLicenceCheck();
					// Runs while i is below the size, so an empty extension list sets no flags,
					// and modules absent from the list keep their earlier preference values.
					for (int i = 0; i <= licenceResponse.getExtensions().size() - 1; i++) {

						// STORAGE is the only module that keeps full and trial in separate flags;
						// for example full false with trial true gives setStorage(false) and
						// setStorageTrial(true).
						if (licenceResponse.getExtensions().get(i).getModule() == LicenceResponse.AppModule.STORAGE) {
							if (licenceResponse.getExtensions().get(i).isFullVersion()) {
								PrefUtils.setStorage(true);
							} else PrefUtils.setStorage(false);
							if (licenceResponse.getExtensions().get(i).isTrialVersion()) {
								PrefUtils.setStorageTrial(true);
							} else PrefUtils.setStorageTrial(false);

						}
						// BACKUP, UNLIMITED and CUSTOMERS count a trial like a full version, so
						// full false with trial true still sets the flag to true.
						if (licenceResponse.getExtensions().get(i).getModule() == LicenceResponse.AppModule.BACKUP) {
							if (licenceResponse.getExtensions().get(i).isFullVersion() || licenceResponse.getExtensions().get(i).isTrialVersion()) {
								PrefUtils.setBackupModule(true);
							} else PrefUtils.setBackupModule(false);
						}
						if (licenceResponse.getExtensions().get(i).getModule() == LicenceResponse.AppModule.UNLIMITED) {
							if (licenceResponse.getExtensions().get(i).isFullVersion() || licenceResponse.getExtensions().get(i).isTrialVersion()) {
								PrefUtils.setModulUnlimited(true);
							} else PrefUtils.setModulUnlimited(false);
						}
						if (licenceResponse.getExtensions().get(i).getModule() == LicenceResponse.AppModule.CUSTOMERS) {
							if (licenceResponse.getExtensions().get(i).isFullVersion() || licenceResponse.getExtensions().get(i).isTrialVersion()) {
								PrefUtils.setModulCustomers(true);
							} else PrefUtils.setModulCustomers(false);
						}
					}

					Toast.makeText(App.getContext(), R.string.provde, Toast.LENGTH_SHORT).show();
					// Both branches call NextFunctionsFragment.setList2 only after the preference
					// flags are written.
					PexesoActivity.setLicenceProfed(true);
					NextFunctionsFragment.setList2();

				} else {
					PrefUtils.setModulCustomers(false);
					PrefUtils.setModulUnlimited(false);
					PrefUtils.setBackupModule(false);
					PrefUtils.setStorage(false);
					setLicenceProfed(false);
					NextFunctionsFragment.setList2();
					// When licenceResponse is null, only the licence_error text followed by a
					// space is shown.
					Toast.makeText(App.getContext(), App.getStr(R.string.license_error) + " " + (licenceResponse != null ? licenceResponse.getResponseText() : ""), Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	/**
	 * A toast appears only for a PostEmailRequest whose response object reports getOk true; errors
	 * are only logged.
	 */
	private void handleEmailResponse(Response<EmailEntity> response, APICallTask _task, ResponseStatus status) {
		if (response.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
		} else {
			if (_task.getRequest().getClass().equals(PostEmailRequest.class)) {
				if (response.getResponseObject().getOk()) {
					Toast.makeText(App.getContext(), R.string.shift_stat_mail, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Unlike handleEetResponse, a transport error does not call checkEET, and a reply with an
	 * error field changes nothing; only a clean reply marks the record by uuid as sent.
	 */
	private void handleReEetResponse(Response<EETEntity> response, APICallTask _task, ResponseStatus status) {
		if (response.isError()) {
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
			Printer.failEET(response.getErrorMessage());
			Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
		} else {
			if (_task.getRequest().getClass().equals(RePostEET.class)) {
				EETEntity entity = response.getResponseObject();
				if (entity != null) {
					if (entity.getError() == null) {
						AppStorage.EETHandler.odeslano(entity.getUuid());
					}
				}
			}
		}
	}


	/**
	 * A failed PostEET is recorded with the text "fail" and checked again; a failed CdkeyRequest
	 * shows the exception text and clears the cdkey flag. Every failure, whatever its request
	 * type, is passed to finishTask.
	 */
	@Override
	public void onAPICallFail(APICallTask _task, ResponseStatus status, Exception e) {
		if (_task.getRequest().getClass().equals(PostEET.class)) {
			Printer.failEET("fail");
			checkEET();
		}
		e.printStackTrace();
		if (_task.getRequest().getClass().equals(CdkeyRequest.class)) {
			Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_LONG).show();
			PrefUtils.setCdkey(false);
		}

		mAPICallManager.finishTask(_task);
	}

	/**
	 * Stays null until UsbReciever has run; getmPermissionIntent returns it as it stands.
	 */
	private static PendingIntent mPermissionIntent;


	/**
	 * Builds a broadcast PendingIntent and registers mUsbReceiver for the same action string, so
	 * the permission result broadcast built from this intent reaches that receiver.
	 */
	public void UsbReciever() {
		mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
		IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
		registerReceiver(mUsbReceiver, filter);
	}

	public static PendingIntent getmPermissionIntent() {
		return mPermissionIntent;
	}

	/**
	 * Runs husty on a fresh PexesoActivity instance; husty launches through the static context
	 * field, so that field must be set before this is called.
	 */
	public static void mastny(List<String> item){

		PexesoActivity test = new PexesoActivity();
		test.husty(item);
	}

	private static List<String> itemsForCustomers;
	public static Context context;
	/**
	 * Acts only when the customers module is enabled (full or trial) and customers use is switched
	 * on. It copies the list into a String array under the "items" extra and starts a named
	 * activity in another package; if starting throws, for example because that package is not
	 * installed, a store page opens instead. A list ["a","b"] becomes an array of length 2 in the
	 * same order.
	 */
	public void husty(List<String> item){
		if(PrefUtils.getModulCustomers()||PrefUtils.getModulCustomersTrial()) {
			if(PrefUtils.getCustomersUsed()){
				itemsForCustomers = item;
				try {

					Intent i = new Intent( Intent.ACTION_SEND);
					i.setClassName("com.awis.pexeso.customers", "com.awis.pexeso.customers.UI.Activity.InstalActivity");
					i.setPackage("com.awis.pexeso.customers");
					i.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

					String[] strArray = new String[item.size()];
					// Runs while o is below the size, so every list element lands at the same
					// index and an empty list sends an empty array.
					for (int o = 0 ; o <= item.size() - 1 ; o++){
						strArray[o] = item.get(o);
					}
					i.putExtra("items",strArray);
					context.startActivity(i);

				} catch (Exception ex) {
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.awis.pexeso.customers");
					startActivity(new Intent(Intent.ACTION_VIEW, uri));

				}

			}
		}
	}

	/**
	 * Logs out and rebuilds the screen: after the top bar and buttons are updated, it returns
	 * early while LeftPaneFragment is in transfer mode, so the user stays logged in. Otherwise it
	 * notifies MC when isMC, clears the login in preferences, shows LoginFragment, then finishes
	 * and restarts this activity.
	 */
	private void progressDialog(){
		setMat(R.string.logout);
		setTopBar("","","");
		setClickButton();
		if(LeftPaneFragment.sIsInTransferMode)return;
		if(isMC()){
			MCApiCalls.logout(PrefUtils.getLoggedUser());
		}
		CloneButtonProperties();
		PrefUtils.logout();
		hideDialog();
		LoginFragment lg = new LoginFragment();
		clearAddFragment(lg);
		finish();
		Intent intent = new Intent(this, PexesoActivity.class);
		startActivity(intent);
	}



	/**
	 * When onDateSet sees this true it is consumed and a time picker follows; the name input in
	 * onTimeSet sets it true again, so isReservation can tell that the following table choice
	 * belongs to a reservation.
	 */
	private static boolean reservation = false;
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		if(reservation){
			reservation = false;
			mYear = year;
			mMonth = monthOfYear+1;
			mDay = dayOfMonth;
			Calendar now = Calendar.getInstance();
			// The picker opens at the current hour and minute in 24-hour mode.
			TimePickerDialog tpd = TimePickerDialog.newInstance(
					this,
					now.get(Calendar.HOUR_OF_DAY),
					now.get(Calendar.MINUTE),
					true
			);
			tpd.setThemeDark(false);
			tpd.vibrate(false);
			tpd.dismissOnPause(false);
			tpd.setAccentColor(Color.parseColor("#261CA8"));
			tpd.show(getSupportFragmentManager(), "TimePicker");
			return;
		}
		setTopBarDate(String.valueOf(dayOfMonth)+"."+String.valueOf(monthOfYear+1)+"."+String.valueOf(year));
	}

	/**
	 * Static: mNameEdit comes from the layout inflated in onTimeSet, and mName holds the text
	 * typed into the reservation name dialog.
	 */
	private static EditText mNameEdit;
	private static String mName;
	private View dialogView;

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

		mHour = hourOfDay;
		mMinute = minute;
		dialogView = getLayoutInflater().inflate(R.layout.dialog_reservation, null);
		mNameEdit = (EditText) dialogView.findViewById(R.id.reservation_name);
		new MaterialDialog.Builder(this)
				.title(R.string.title)
				.titleColor(App.getColors(R.color.white))
				.backgroundColor(App.getColors(R.color.bg_global))
				.widgetColor(App.getColors(R.color.white))
				.contentColor(App.getColors(R.color.white))
				.input(App.getStr(R.string.reservation_dialog_hint),"", new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						reservation = true;
						mName = input.toString();
						// While this stays true, progressDialog returns before logging out.
						LeftPaneFragment.sIsInTransferMode = true;
						SectionFragment section = new SectionFragment();
						clearAddFragment(section);
						setTopBar("Set table for reservation","","");

					}
				}).show();
	}

	/**
	 * Walks the active reservations of a bill and marks as past, then saves, each one isFuture
	 * rejects, so later calls skip it. Entries already past, with a blank time, or not split into
	 * exactly five colon-separated fields are skipped; a non-numeric field throws
	 * NumberFormatException. Fields are passed reordered as third, second, first, fourth, fifth,
	 * so "a:b:c:d:e" becomes isFuture(c,b,a,d,e).
	 */
	private void checkOfReservation(int billID){
		List<Reservation> list = AppStorage.ReservationHandler.getReservationByBillIdActive(billID);
		if(list==null||list.isEmpty())return;
		for (Reservation reservation : list) {
			if(reservation.isPast()||reservation.getTime()==null||reservation.getTime().isEmpty())continue;
			String[] time = reservation.getTime().split(":");
			if(time==null||time.length!=5)continue;
			if(!isFuture(Integer.parseInt(time[2]),Integer.parseInt(time[1]),Integer.parseInt(time[0]),Integer.parseInt(time[3]),Integer.parseInt(time[4]))){
				reservation.setPast(true);
				AppStorage.ReservationHandler.createOrUpdateReservation(reservation);
			}

		}
	}

	public static boolean isReservation() {
		return reservation;
	}

	public static void setReservation(boolean reservation) {
		PexesoActivity.reservation = reservation;
	}

	/**
	 * Static thread that exports only while ahoj is true and clears it first. A Thread can be
	 * started only once, so every later start throws IllegalThreadStateException, which onResume
	 * catches and prints.
	 */
	static Thread tt = new Thread(new Runnable() {
		@Override
		public void run() {
			if(ahoj){
				ahoj = false;
				ExportUtils.exportDBQuickPartlyFull();
			}
		}
	});

	@Override
	protected void onResume() {
		super.onResume();


		if (initialStart && service != null) {
			initialStart = false;
		}
		// Registered again on every resume for the GRANT_USB action.
		registerReceiver(broadcastReceiver, new IntentFilter("cz.ekobit.kalkulacka.GRANT_USB"));

		try {
			tt.start();
		}catch (Exception e){
			e.printStackTrace();
		}
		Utils.changeLocation();

		if(PrefUtils.isMWaiterUsed()) {
				// The port is parsed from preferences; a non-numeric value throws
				// NumberFormatException here, outside any try.
				mWebServer = new NewConnection(Integer.parseInt(PrefUtils.getMWaiterPort()), getResources().getAssets());
				mWebServer.start();
		}

		try {
			// Like tt, starting again after the first resume throws and is caught.
			roborukaThread.start();
		}catch (Exception e){
			e.printStackTrace();
		}

		if(PrefUtils.isFireStore()) {
			try {
				FireStoreHandler.startListeners();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(PrefUtils.isTerminalUsed()){
			// Only the "Ingenico" type starts anything, and only when the app is not basic; other
			// terminal types do nothing here.
			switch (PrefUtils.getTypePaymentTerminal()){

				case "Ingenico":
					if(!PrefUtils.isBasic()) {
						App.disableMint();
						mPOSValuest.getsMPOS().startTerminalPX();
					}

					break;
			}
		}

		// sInstance is set before the reload check, so it points to this activity even when it is
		// about to finish.
		sInstance = this;
		// The flag is cleared before restarting so the new instance does not reload again;
		// coordinates are reset first only when the raster changed.
		if (sReloadRequired) {
			if (isRasterChanged()) {
				AppStorage.ScreenConfigHandler.resetCoords();
				setRasterChanged(false);
			}
			sReloadRequired = false;
			BaseActivity.startPexesoActivity(this);
			this.finish();
		} else {
			if (isMC()) {
				Log.d(TAG, "binding to services...");
			}
		}

		if(isFromSettings){
			startReservationWizzard();
			isFromSettings = false;
		}

		// Runs on every resume, so the trial end dialog reappears each time for a non-BASIC app
		// without the unlimited module.
		boolean unlimited = PrefUtils.getModulUnlimited();
		if (PrefUtils.getAppType() != AppType.BASIC && !unlimited)
			showTrialEndDialog();

	}

	/**
	 * When true at onResume the activity starts a new PexesoActivity and finishes itself.
	 */
	private static boolean sReloadRequired;

	private static PexesoActivity sInstance;

	public NewConnection mWebServer;

	@Override
	protected void onDestroy() {
		try {
			unbindService(this);
		} catch (Exception e) {
		}
		super.onDestroy();

		if(PrefUtils.isTerminalUsed()) {
			if (PrefUtils.getTypePaymentTerminal().equals("Ingenico")) {
				mPop.onDestroy();
			}
		}
		try {
			CloneButtonProperties();
		}catch (Exception e){

		}

	}


	/**
	 * Plays the JAC sound on its own thread and releases the player when playback completes; if
	 * create fails and returns null, the resulting exception is swallowed.
	 */
	private void makeSoundJAC(){

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MediaPlayer mediaPlayer = MediaPlayer.create(App.getContext(), R.raw.sound_jac);

					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.reset();
							mp.release();
						}
					});

					mediaPlayer.start(); // no need to call prepare(); create() does that for you
				}catch (Exception e){

				}
			}
		}).start();

	}

	/**
	 * Preference "1" plays sound and "2" plays sound_dva, each on a new thread that releases its
	 * player on completion; any other value plays nothing.
	 */
	private void makeSound(){

		String sound = PrefUtils.getSound();

		if(sound.equals("1")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						MediaPlayer mediaPlayer = MediaPlayer.create(App.getContext(), R.raw.sound);

						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.reset();
								mp.release();
							}
						});

						mediaPlayer.start(); // no need to call prepare(); create() does that for you
					} catch (Exception e) {

					}
				}
			}).start();
		}else if(sound.equals("2")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						MediaPlayer mediaPlayer = MediaPlayer.create(App.getContext(), R.raw.sound_dva);

						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.reset();
								mp.release();
							}
						});

						mediaPlayer.start(); // no need to call prepare(); create() does that for you
					} catch (Exception e) {

					}
				}
			}).start();
		}
	}
}
