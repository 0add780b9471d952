/*
 * Drives the registration step of the install stepper: it collects e-mail and phone, starts
 * registration through the hosting activity, and handles the server's reply through the API
 * callbacks. A successful reply stores the returned licence key and dates, then asks the listener
 * to verify the licence. In a basic-type install where the checked package is present and
 * migration is not yet recorded, it requests storage permission and offers to import a zip backup
 * from the Downloads exports folder. The import runs on a background thread and then restarts the
 * install activity. A counter shared by increaseCounter, isDone and processException tracks
 * imported items against a total that shrinks on each failure.
 */
package cz.pelraren.pexeso.ui.fragment.install;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.backup.ExportUtils;
import cz.pelraren.pexeso.core.backup.ImportFile;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.install.LicenceResponse;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.RegistrationLicenceResponse;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.RegistrationPost;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.utils.ToastManager;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallStepperActivity;
import cz.pelraren.pexeso.ui.activity.settings.BackupSettingsActivity;
import cz.pelraren.pexeso.ui.components.stepper.stepperFragment;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/*
Registrační obrazovka
 */

public class LicenceKeyFragment extends stepperFragment implements APICallListener{

	public static final String TAG = "cz.pelraren.pexeso.ui.fragment.install.LicenceKeyFragment";
	public Thread mBackupThread;
	/**
	 * Static, so onAPICallRespond finishes tasks through whichever manager was last assigned.
	 */
	public static APICallManager mAPICallManager;
	/**
	 * Static so that the static isPossible and the getters can read the fields bound by the latest
	 * onCreateView.
	 */
	private static EditText email; //pole na email
	private static EditText tel; //pole na telefon
	private static String cdKey; //pole na klic
	/**
	 * counter rises with each increaseCounter call and resets to 0 on completion. totalCount
	 * starts at 43 and drops by one per processed exception.
	 */
	private static boolean done;  //je hotovo
	private static int counter; //pocitadlo
	private static int totalCount = 43;
	private static final int MAX_VERIFICATION_CODE_LENGTH = 17;
	private ImportFile mImport;
	private LayoutInflater mInflater;
	/**
	 * Must be set before onCreate for an already stored licence key to be reported at once.
	 */
	OnLicenceVerifiedListener mListener; //rozhrani
	private AsyncTask<Void, Void, LicenceResponse> mVerifyTask;

	public static EditText getEmail() {
		return email;
	}

	public interface OnLicenceVerifiedListener {

		public void licenceVerified();
		public void RegistrationFragment();
		public void VarifyLicence();
	}

	@Override
	public boolean onNextButtonHandler() {
        // Validation and saving happen inside isPossible; a false result keeps the user on this
        // step.
        return isPossible();

	}

	public static EditText getTel() {
		return tel;
	}

	//nastaví listenera
	public void setListener(OnLicenceVerifiedListener listener) {
		mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A key stored from an earlier run lets the listener skip ahead before the view is built.
		if (PrefUtils.getLicenceKey() != null) {
			if (mListener != null) {
				mListener.licenceVerified();
			}
		}
        Log.d("IDDD", "" + getId());
		// The cache is cleared before super.onCreate so nothing cached by a previous attempt
		// survives into this step.
		AppCache.clearCache();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		final int REQUEST_CODE_EXTERTNAL_STORAGE_PERMISSION = 1;

		// Code 1 matches the requestPermissions call in onCreateView; only the first result, the
		// write permission, decides whether the dialog appears.
		if (requestCode == REQUEST_CODE_EXTERTNAL_STORAGE_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showMigrationDialog();
			} else {
				Toast.makeText(getContext(), "Přístup k úložišti nebyl povolen", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_install_licence_key, container, false);

		email = (EditText) rootView.findViewById(R.id.regEmail);
		tel = (EditText) rootView.findViewById(R.id.regPhone);
		AppCompatCheckBox notPexCZ = (AppCompatCheckBox ) rootView.findViewById(R.id.termsC);

		final View request = rootView.findViewById(R.id.button_register_nonPaid);
		request.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String emailS =  email.getText().toString().trim();

				if(emailS.contains("@") && emailS.contains(".") ){
					reg();
				}
				else {
					Toast.makeText(App.getContext(), R.string.wrong_email, Toast.LENGTH_LONG).show();
				}



			}
		});

		TextView terms = (TextView) rootView.findViewById(R.id.termsT);
		terms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent target = new Intent(Intent.ACTION_VIEW);
				target.setDataAndType(Uri.parse("https://www.vendor.example/form/PDF/licencni-podminky-px.pdf"), "application/pdf");
				Intent intent = Intent.createChooser(target, getString(R.string.choose));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		terms.setVisibility(View.GONE); // souhlas s podminkami
		notPexCZ.setVisibility(View.GONE);
		rootView.findViewById(R.id.kalkulacka).setVisibility(View.VISIBLE); // zobrazit odkaz na kalkulacku

		email.getBackground().setColorFilter(getResources().getColor(R.color.global_white), PorterDuff.Mode.SRC_ATOP);
		tel.getBackground().setColorFilter(getResources().getColor(R.color.global_white), PorterDuff.Mode.SRC_ATOP);

		email.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));
		tel.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));

		mInflater = inflater;

		// Migration is offered only for the BASIC type, when the named package is installed, and
		// when it has not yet been marked migrated or declined.
		if (PrefUtils.getAppType().equals(AppType.BASIC)
				&& isPackageInstalled("cz.pelraren.pexeso", getActivity().getPackageManager())
				&& !PrefUtils.isCalculatorMirated()) {

			// Only write permission is checked, but both storage permissions are requested; the
			// answer arrives in onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
			} else {
				// permission has been granted, continue as usual
				showMigrationDialog();
			}

		}

		return rootView;
	}

	private void migrateDataFromPexeso() {
		// Expects the backup at Downloads/exports/px_migration.zip in public external storage; if
		// it is absent, only a toast is shown.
		String externalStoragePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "exports" + File.separator;
		final String importPath = externalStoragePath + "px_migration.zip";

		if (new File(importPath).exists()) {
			InstallStepperActivity.makeProgress();

			mBackupThread = new Thread(new Runnable() {
				public void run() {

					try {
						// Sleeps two seconds on the worker thread before storage is reset; an
						// interrupt is only logged and the import still proceeds.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						// Storage is reset before the import and again after it, so the import and
						// later reads each start from a fresh storage state.
						AppStorage.reset();
						mImport = ExportUtils.importDatabaseFile(importPath, true);
						AppStorage.reset();

						// run on UI thread to dismiss progress and restart InstallActivity
						InstallActivity installActivity = (InstallActivity) InstallActivity.getContect();
						installActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								InstallStepperActivity.dismissProgress();
								((InstallActivity) InstallActivity.getContect()).startActivity(new Intent(getContext(), InstallActivity.class));
							}
						});
						return;

					} catch (Exception e) {
						// Even on failure the storage is reset and the install activity restarted,
						// so the user lands on a fresh install screen either way.
						AppStorage.reset();
						e.printStackTrace();
						InstallActivity installActivity = (InstallActivity) InstallActivity.getContect();
						installActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								InstallStepperActivity.dismissProgress();
								((InstallActivity) InstallActivity.getContect()).startActivity(new Intent(getContext(), InstallActivity.class));
							}
						});
					}
				}
			});
			mBackupThread.start();
		} else {
			Toast.makeText(getContext(), "Záloha nebyla nalezena", Toast.LENGTH_LONG).show();
		}

	}

	
    /**
     * Pre-increments, so with totalCount 43 the 43rd call marks the import done, resets the
     * counter and opens the install activity. Every exception, including one from logging, is
     * swallowed.
     */
    public void increaseCounter() {
    	try {
    		
    		App.log(++counter);
    		if (counter >= totalCount) {
    			try {
    				done = true;
    				counter = 0;
    				Intent refresh = new Intent(BackupSettingsActivity.getContext(), InstallActivity.class);
    				startActivity(refresh);
    				ToastManager.cancelAllToast();
    			} catch (Exception e2) {
    				App.log(e2);
    				App.logToFile(e2.toString());
    			}
    		}
		} catch (Exception ignored) {}
    }
	
    
    /**
     * Same completion test as increaseCounter but without counting, used after totalCount shrinks
     * so that a failure on the last item can still finish the run.
     */
    private void isDone() {
        if (counter >= totalCount) {
            try {
                done = true;
                counter = 0;
                Intent refresh = new Intent(BackupSettingsActivity.getContext(), InstallActivity.class);
                startActivity(refresh);
                ToastManager.cancelAllToast();
            } catch (Exception e) {
				App.log(e);
				App.logToFile(e.toString());
			}
        }
    }

	/**
	 * Each failure lowers the target, e.g. with 2 failures out of 43 the run finishes once 41
	 * successes are counted. The exception is then rethrown only to pick the message by type: SQL,
	 * I/O or anything else. A null exception is just logged.
	 */
	public void processException(Exception exception) {

    	try {
    		

    		App.logE(exception);



            if (exception != null) {
                try {
                    totalCount--;
                    isDone();
                    throw exception;
                } catch (SQLException ex) {
                    showErrorOnUIThread(getString(R.string.error_import_failed) + " "  + getString(R.string.error_while_writing_into_database) + " " + ex.getLocalizedMessage());
                    App.log(ex);
                } catch (IOException ex) {
                    showErrorOnUIThread(getString(R.string.error_import_failed) + " " + ex.getLocalizedMessage());
					App.log(ex);
                } catch (Exception ex) {
                    showErrorOnUIThread(getString(R.string.error_import_failed) + " " + getString(R.string.error_import_file_corrupted) + " " + ex.getLocalizedMessage());
					App.log(ex);
                }
            }
		} catch (Exception ignored) {}
    }
	
    /**
     * The finishing check is repeated inside the runnable, with a null check, because the fragment
     * may detach before the UI thread runs it.
     */
    private void showErrorOnUIThread(final String s) {
    	Activity activity = getActivity();
    	if (activity.isFinishing())
    		return;
    	
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Activity activity = getActivity();
            	if (activity == null || activity.isFinishing())
            		return;
            	
                Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
            }
        });
    }

	/**
	 * Confirming starts the import. Declining records the migration as done, so the condition in
	 * onCreateView stops offering it.
	 */
	public void showMigrationDialog(){

		new MaterialDialog.Builder(getContext())
				.title("Migrace")
				.content("Přesun vašich dat do nové aplikace PEXESO kalkulačka je připraven.")
				.positiveText("Potvrdit")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						migrateDataFromPexeso();

						dialog.dismiss();
					}
				})
				.negativeText("Odmítnout")
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						PrefUtils.setCalculatorMigrated(true);
						dialog.dismiss();
					}


				})


				.show();
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an unknown package, which is turned into
	 * false.
	 */
	private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
	    try {
	        packageManager.getPackageInfo(packagename, 0);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}

	/**
	 * Static so it works from the static fields. Both fields must be non-empty as typed,
	 * untrimmed, and the device online; only then are the e-mail, the phone and the statistics
	 * e-mail stored and true returned. Otherwise a toast explains why and it returns false.
	 */
	public static boolean isPossible(){
		if (!email.getText().toString().equals("") && !tel.getText().toString().equals("")) {
			if (NetworkingUtils.isOnline()) {

				PrefUtils.setMyEmail(email.getText().toString());
				PrefUtils.setPhoneNumber(tel.getText().toString());
				Toast.makeText(App.getContext(), R.string.registration_in_progress, Toast.LENGTH_LONG).show();
				PrefUtils.setSendEmailStatEmail(email.getText().toString());
				return true;

			} else {
				Toast.makeText(App.getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();

			}
		} else {
			Toast.makeText(App.getContext(), R.string.fill_more, Toast.LENGTH_LONG).show();
		}
		return false;

	}
	/**
	 * Same checks and stores as isPossible but shows no registration-in-progress toast.
	 */
	public boolean register(){
		if (!email.getText().toString().equals("") && !tel.getText().toString().equals("")) {
			if (NetworkingUtils.isOnline()) {

				PrefUtils.setMyEmail(email.getText().toString());
				PrefUtils.setPhoneNumber(tel.getText().toString());
				PrefUtils.setSendEmailStatEmail(email.getText().toString());
				return true;

			} else {
				Toast.makeText(App.getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();

			}
		} else {
			Toast.makeText(App.getContext(), R.string.fill_more, Toast.LENGTH_LONG).show();
		}
		return false;

	}
	/**
	 * Shows progress and leaves the request to the hosting activity; the progress is dismissed by
	 * handleRegistationResponse or onAPICallFail when a reply reaches this listener.
	 */
	public void reg(){
		if (!email.getText().toString().equals("") && !tel.getText().toString().equals("")) {
			if (NetworkingUtils.isOnline()) {

				InstallStepperActivity.makeProgress();

				((InstallStepperActivity) getActivity()).registrace();

			} else {
				Toast.makeText(App.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();

			}
		} else {
			Toast.makeText(App.getContext(), R.string.fill_more, Toast.LENGTH_LONG).show();
		}


	}


	@Override
	public void onAPICallRespond(APICallTask request, ResponseStatus responseStatus, Response<?> response) {
		// Only registration requests are handled, but every request that responds is finished with
		// the manager.
		if(request.getRequest().getClass().equals(RegistrationPost.class)) {
			handleRegistationResponse((Response<RegistrationLicenceResponse>) response, request, responseStatus);

		}
		mAPICallManager.finishTask(request);
	}

	@Override
	public void onAPICallFail(APICallTask request, ResponseStatus responseStatus, Exception error) {
		// A failed call dismisses the progress and shows the exception text as it is.
		InstallStepperActivity.dismissProgress();
		Toast.makeText(App.getContext(),error.toString(),Toast.LENGTH_LONG).show();

	}
	private void handleRegistationResponse(Response<RegistrationLicenceResponse> response, APICallTask request, ResponseStatus responseStatus) {
		InstallStepperActivity.dismissProgress();
		// A transport-level error is logged with status code and message and shown as a toast, and
		// nothing is stored.
		if (response.isError()) {

			App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
			Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
		} else if(request.getRequest().getClass().equals(RegistrationPost.class)) {

			RegistrationLicenceResponse responseObject = response.getResponseObject();
			// On success the message field carries the licence key. It is stored together with the
			// first-registration and end dates before verification starts. On failure the same
			// field holds the text shown to the user.
			if(responseObject.getResult()){
				PrefUtils.setLicenceKey(responseObject.getMsg());
				PrefUtils.setDateOfFirstRegistration();
				PrefUtils.setDateOfEnd();
				verifyKeySecreed();
			}else{
				Toast.makeText(App.getContext(), responseObject.getMsg(), Toast.LENGTH_LONG).show();


			}




		}
	}

	public void verifyKeySecreed() {
		// Verification goes to the listener only when online. Offline, a toast appears if the
		// activity is still alive, and the stored key stays for a later attempt.
		if(NetworkingUtils.isOnline() ) {
			mListener.VarifyLicence();
		}
		else {
			Activity activity = getActivity();
			if( activity != null && !activity.isFinishing() ) {
				Toast.makeText(activity, R.string.error_cannot_perform_action_offline, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
