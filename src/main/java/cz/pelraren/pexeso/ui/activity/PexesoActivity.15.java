/*
 * This part of the activity runs everything that happens after a payment. finishPayment checks
 * whether a split bill still has a balance left. If it does, it offers to keep paying. Otherwise
 * it resets the right pane for the current mode. finnishPayment records the payment and, unless
 * bill printing is on, hands over to finishPayment. Background threads resend unsent EET records,
 * poll the server on fixed intervals and validate the EET certificate. Each of them posts its
 * requests through the shared static mAPICallManager, with the running instance as listener. A USB
 * serial link tracks its state in connected: connect sets it, disconnect clears it and send checks
 * it before writing.
 */
package cz.pelraren.pexeso.ui.activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.rozvoz.GetNumberRequest;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.ComercialList;
import cz.pelraren.pexeso.core.client.storage.request.JAC.GetSomethingNewRequest;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostValidateEE;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.RePostEET;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.Enum.changeFragmentEnum;
import cz.pelraren.pexeso.core.database.entity.EET.Eet;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.print.PaymentTerminal.Varifone;
import cz.pelraren.pexeso.core.print.service.BluetoothPrinterService;
import cz.pelraren.pexeso.core.utils.EET;
import cz.pelraren.pexeso.core.utils.EETUtils.KeyStoreMaker;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import cz.pelraren.pexeso.core.utils.Utils;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.mPOS.mPOSValuest;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.core.utils.scale.SerialSocket;
import cz.pelraren.pexeso.core.utils.scale.TextUtil;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import cz.pelraren.pexeso.ui.fragment.screen.PayFragment;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback,
		APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick,
		SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay, JACMessageAdapter.OnItemClick, DJAcceptOrderInterface, ServiceConnection, SerialListener {

	/**
	 * Deklarace
	 */
	public static String TAG = "PexesoActivity";
	/**
	 * Set back to null whenever a gastro payment ends and the pane returns to the sections screen.
	 */
	private static PexesoButton billButton;
	static ProgressDialog progress;
	/**
	 * Poller threads are kept static so PxmAsker and JACAsker can see one is still alive and avoid
	 * starting a second loop.
	 */
	private static Thread JAC, PXM;
	/**
	 * Read by connect to reach the USB system service, so it must be set before any serial
	 * connection is attempted.
	 */
	public static Context context;
	public static Action action;
	private changeFragmentEnum mTypeChangeFragment = changeFragmentEnum.ADD;
	int billId;
	/**
	 * Holds the id of the replacement shop bill that is created after a personal bill is paid in
	 * shop mode.
	 */
	public static int ID_bill;
	private static ComercialList list;
	List<Eet> eet;
	protected Fragment mRightPaneFragment;
	/**
	 * Reassigned by the poller threads, by resendEETStuff and by validate, so whichever caller ran
	 * last owns this instance.
	 */
	public static APICallManager mAPICallManager;
	private static PexesoActivity sInstance;

	/**
	 * Kept so checkEET can tell whether a resend loop is already running.
	 */
	Thread eetChecker = null;
	MaterialDialog paymentDialog = null;

	/**
	 * Called once a payment is done, and only after the progress indicator is dismissed. In split
	 * mode with money still owed, the user chooses between paying the next part or finishing. In
	 * every other case the pane resets at once.
	 */
	public void finishPayment() {
		dismistakeProgress();
		// This is the amount still open on billId. For example, split mode with 120 left shows the
		// dialog, while a total of 0 takes the else branch directly.
		BigDecimal total = BillingUtils.sumOfBill(billId);

		if (getLeftPaneFragment().isSplitMode() && total.compareTo(BigDecimal.ZERO) != 0) {
			// Building and showing the dialog is posted to the UI thread, because Android views
			// may only be touched there.
			getRunningInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
							.title(R.string.next_payment)
							.content(R.string.continue_in_payment)
							.autoDismiss(false)
							.canceledOnTouchOutside(false)
							.positiveText(R.string.yes)
							.negativeText(R.string.no)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									// The current screen is popped first, then the remaining bill
									// is redrawn and a new PayFragment opens for the next part.
									PexesoActivity.this.onBackPressed();
									getLeftPaneFragment().renderBill(PexesoBaseFragment.getmActualBill());
									addFragment(new PayFragment(), PayFragment.TAG);
									dialog.dismiss();
								}
							}).onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							// The No answer repeats the same reset as the else branch below, plus
							// the cleanup of the customer selection.
							if (isGastro()) {
								mTypeChangeFragment = changeFragmentEnum.CLEARADD;
								clearAddFragment(getSectionsFragment());
								billButton = null;
							}
							if (isPersonal() || isShop()) {
								if (PexesoBaseFragment.getmActualBill().isPersonal() && PrefUtils.isShop()) {
									// In shop mode a paid personal bill is replaced by a new
									// non-permanent, non-personal bill. The new bill is tied to
									// the last work shift and the logged-in user, and its id goes
									// into ID_bill.
									Bill bill = new Bill.Builder().permanent(false).workShiftID(BillingUtils.getWorkShiftLast().getId()).name(App.getStr(R.string.shop)).sectionID(-12).build();
									bill.setPersonal(false);
									bill.setUserId(PrefUtils.getLoggedUser().getId());
									AppStorage.BillHandler.createOrUpdate(bill);
									ID_bill = bill.getBillID();
								}
								if (mRightPaneFragment instanceof OrdersFragment) {
									getRunningInstance().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((OrdersFragment) mRightPaneFragment).getLeftPaneFragment().clearCurrentBill(false);
										}
									});
								}
								clearAddFragment(new OrdersFragment());
							}
							// This runs only when a customer entry is active and has a valid
							// position. That entry is then removed from all six parallel
							// IntentUtils lists.
							if (!IntentUtils.idzakaznik.isEmpty() && IntentUtils.active && IntentUtils.pos != -1) {
								try {
									int pos = IntentUtils.pos;
									// The position is copied and the flags are reset before any
									// removal. A failed removal therefore still clears the
									// selection, and the empty catch lets the dialog close anyway.
									IntentUtils.active = false;
									IntentUtils.pos = -1;
									IntentUtils.idzakaznik.remove(pos);
									IntentUtils.zakaznik_name.remove(pos);
									IntentUtils.zakaznik_sale.remove(pos);
									IntentUtils.zakaznik_note.remove(pos);
									IntentUtils.zakaznik_adress.remove(pos);
									IntentUtils.zakaznik_phone.remove(pos);
								} catch (Exception ignored) {
								}
							}
							dialog.dismiss();
						}
					})
							.show();
				}
			});
		} else {
			// This branch is reached when not in split mode, or when a split bill has nothing left
			// to pay.
			if (isGastro()) {
				mTypeChangeFragment = changeFragmentEnum.CLEARADD;
				clearAddFragment(getSectionsFragment());
				billButton = null;
			}

			if (isPersonal() || isShop()) {
				if (PexesoBaseFragment.getmActualBill().isPersonal() && PrefUtils.isShop()) {
					Bill bill = new Bill.Builder().permanent(false).workShiftID(BillingUtils.getWorkShiftLast().getId()).name(App.getStr(R.string.shop)).sectionID(-12).build();
					bill.setPersonal(false);
					bill.setUserId(PrefUtils.getLoggedUser().getId());
					AppStorage.BillHandler.createOrUpdate(bill);
					ID_bill = bill.getBillID();
				}
				if (mRightPaneFragment instanceof OrdersFragment) {
					((OrdersFragment) mRightPaneFragment).getLeftPaneFragment().clearCurrentBill(false);
				}
				clearAddFragment(new OrdersFragment());
			}
		}
		// The amount paid with tickets is reset to zero after every finish, so the next bill
		// starts clean.
		LeftPaneFragment.setPaidWithTickets(new BigDecimal(0));

	}

	/**
	 * Starts at most one resend loop, and only when automatic resending is enabled in preferences.
	 */
	public void checkEET() {
		if (eetChecker != null && eetChecker.isAlive()) {
			return;
		}

		if (!PrefUtils.isAutoResended()) return;

		eetChecker = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isRunning = true;
				eet = new ArrayList<>();
				// Only the first unsent record for the current presentation mode is fetched. The
				// loop keeps going while such a record exists and ends when none is found.
				Eet n = AppStorage.EETHandler.getAllUnsendedFirst(PrefUtils.isEetPresentation());
				if (n != null) eet.add(n);

				while (isRunning) {
					isRunning = !(eet == null || eet.isEmpty());
					if (!isRunning) break;

					// Each pass posts the resend to the UI thread, waits 30 seconds and fetches
					// again. A record that stays unsent is retried every 30 seconds.
					getRunningInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							resendEETStuff(eet);
						}
					});
					try {
						Thread.sleep(30_000);
					} catch (InterruptedException ignored) {
					}
					eet = new ArrayList<>();
					n = AppStorage.EETHandler.getAllUnsendedFirst(PrefUtils.isEetPresentation());
					if (n != null) eet.add(n);
				}
			}
		});
		eetChecker.start();
	}

	/**
	 * Does nothing when offline or when the list is empty. Otherwise it builds one SOAP envelope
	 * per record and posts a RePostEET that uses the record's own production flag. Responses
	 * arrive back at the running instance as the APICallListener.
	 */
	public void resendEETStuff(List<Eet> list) {
		if (NetworkingUtils.isOnline()) {
			for (Eet et : list) {
				EET eet = new EET();

				mAPICallManager = getmAPICallManager();

				RePostEET postValidateEE = new RePostEET(eet.makeSoapFromListBillItemsCall(et).getEnvelope(), et.isProduction());
				mAPICallManager.executeTask(postValidateEE, getRunningInstance());
			}

		}
	}

	private void handlePaymentTerminalOff() {
		if (PrefUtils.isTerminalUsed()) {
			String typePaymentTerminal = PrefUtils.getTypePaymentTerminal();
			switch (typePaymentTerminal) {
				case "Ingenico":
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Clears the field after cancelling, so calling this again does nothing.
	 */
	public void cancelPaymentDialog() {
		if (paymentDialog != null) {
			paymentDialog.cancel();
			paymentDialog = null;
		}
	}

	/**
	 * The type of payment terminal stored in preferences picks the flow. Both flows end with
	 * finnishPayment when the user confirms.
	 */
	private void handlePayment(BigDecimal total) {
		String typePaymentTerminal = PrefUtils.getTypePaymentTerminal();
		switch (typePaymentTerminal) {
			case "Ingenico":
				// The mPOS path needs Bluetooth. The amount and the line number go to the
				// terminal, and a progress dialog that cannot be cancelled is stored in
				// mPOSValuest.dialogPayment.
				if (BluetoothPrinterService.isBt()) {
					mPOSValuest.getsMPOS().payByCard(total, PrefUtils.getNumberLine(), String.valueOf(PrefUtils.getNumberLine()));
					mPOSValuest.dialogPayment = new MaterialDialog.Builder(getRunningInstance())
							.progressIndeterminateStyle(false)
							.progress(true, 0)
							.title(R.string.payment_by_card)
							.content(R.string.payment_by_card_contetn)
							.canceledOnTouchOutside(false)
							.cancelable(false)
							.onNeutral(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
								}
							})
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									super.onPositive(dialog);
									finnishPayment();
									dialog.cancel();
								}

								@Override
								public void onNegative(MaterialDialog dialog) {
									super.onNegative(dialog);
									dialog.cancel();
								}
							})
							.show();
				} else {
					Toast.makeText(App.getContext(), R.string.error_bluetooth_not_enabled, Toast.LENGTH_SHORT).show();
					// With Bluetooth off, the progress indicator is dismissed so the screen is not
					// left blocked.
					dismistakeProgress();
				}
				break;

			default:
				// Any other terminal type gets the price through Varifone. A Yes/No dialog then
				// asks whether the payment went through: Yes finishes it, No only closes the
				// dialog.
				Varifone varifone = new Varifone();
				varifone.sendPrice(total, false);

				new MaterialDialog.Builder(getRunningInstance())
						.title(R.string.pyment)
						.content(R.string.pyment_contetn)
						.canceledOnTouchOutside(false)
						.cancelable(false)
						.positiveText(R.string.yes)
						.negativeText(R.string.no)
						.onNeutral(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
							}
						})
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								super.onPositive(dialog);
								finnishPayment();
								dialog.cancel();
							}

							@Override
							public void onNegative(MaterialDialog dialog) {
								super.onNegative(dialog);
								dialog.cancel();
							}
						})
						.show();
		}
	}

	/**
	 * Records the payment using the static action and the running instance. MC mode returns to the
	 * sections screen, while other modes may show the Google Play dialog.
	 */
	public void finnishPayment() {
		BillingUtils.pay(action, sInstance);

		if (!isMC()) showGooglePlayDialogIfNecessary();
		if (isMC()) showClearFragment(getSectionsFragment());
		// The reset in finishPayment is skipped here when printing of bills is enabled.
		if (!PrefUtils.printingBills()) {
			finishPayment();
		}
	}

	/**
	 * Sends a GetNumberRequest with the licence key every 5 seconds, on a new APICallManager each
	 * time. An interrupt is only logged and the loop goes on, so the thread never ends.
	 */
	private static void PxmAsker() {
		if (PXM != null && PXM.isAlive()) {
			return;
		}
		PXM = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mAPICallManager = new APICallManager();
					GetNumberRequest getSomethingNewRequest = new GetNumberRequest(PrefUtils.getLicenceKey());
					mAPICallManager.executeTask(getSomethingNewRequest, getRunningInstance());
				}
			}
		});
		PXM.start();
	}

	/**
	 * Polls with GetSomethingNewRequest forever. The preference interval is in seconds and is
	 * multiplied by 1000, so 10 gives a 10000 ms sleep.
	 */
	private static void JACAsker() {
		if (JAC != null && JAC.isAlive()) {
			return;
		}
		JAC = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(PrefUtils.getJacInterval() * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mAPICallManager = new APICallManager();
					GetSomethingNewRequest getSomethingNewRequest = new GetSomethingNewRequest();
					mAPICallManager.executeTask(getSomethingNewRequest, getRunningInstance());
				}
			}
		});
		JAC.start();
	}


	/**
	 * Runs off the UI thread. After a 3 second delay it loads the keystore from the stored path
	 * and password, and if that returns null it shows an error dialog and stops.
	 */
	private void validate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (KeyStoreMaker.init(PrefUtils.getEetWay2(), PrefUtils.getEetPassword()) == null) {
					getRunningInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new MaterialDialog.Builder(getRunningInstance())
									.title(R.string.eet_fail)
									.content(R.string.wrong_certifi)
									.canceledOnTouchOutside(false)
									.positiveText("Rozumím")
									.show();
						}
					});
					return;
				}

				// A test record is built for validation: total 1.0, zero-VAT base 1.0, a random
				// UUID and the current time, marked as neither sent nor canonised.
				Eet bill = new Eet();
				// The production flag is the inverse of the test-server preference.
				bill.setProduction(!PrefUtils.isUseEetTestServer());
				bill.setUUID(UUID.randomUUID().toString());
				bill.setDateSended(Utils.makeDateForEET(new Date()));
				bill.setOdeslano(false);
				bill.setCanonizovano(false);
				bill.setTotal(1.0);
				bill.setVat0base(1.0);
				// The SOAP envelope is built on the background thread. Only the request is posted
				// to the UI thread, and only when the device is online.
				final Eet result = new EET().makeSoapValidate(bill);

				if (NetworkingUtils.isOnline()) {
					getRunningInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAPICallManager = new APICallManager();
							PostValidateEE postValidateEE = new PostValidateEE(result.getEnvelope(), 30000);
							mAPICallManager.executeTask(postValidateEE, getRunningInstance());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * If the user bill encloses another bill, that bill is moved to the target with changeTableJac
	 * and redrawn. The target bill is redrawn in every case.
	 */
	private void changeJacTable(Bill user, Bill bill) {
		Bill bill1 = AppStorage.BillHandler.getBill(user.getIdEnclosedBill());
		if (bill1 != null) {
			BillingUtils.changeTableJac(user, bill1, bill);
			SectionFragment.redrawNew(bill1);
		}
		SectionFragment.redrawNew(bill);
	}

	/**
	 * False means idle or after disconnect, Pending means the port is opening, and True means
	 * opened and handed to the service.
	 */
	private enum Connected {
		False, Pending, True
	}


	private UsbSerialPort usbSerialPort;
	/**
	 * Dereferenced by connect, disconnect and send, so it must be assigned before any of them run.
	 */
	private SerialService service;
	private Connected connected = Connected.False;
	/**
	 * When true, send treats its input as hex text rather than plain characters.
	 */
	private boolean hexEnabled = true;

	/**
	 * Appended as CR LF after every message in both send modes.
	 */
	private String newline = "\r\n";

	@Override
	public void onSerialConnect() {
		status("connected");
		connected = Connected.True;
	}

	@Override
	public void onSerialConnectError(Exception e) {
		e.printStackTrace();
		status("connection failed: " + e.getMessage());
		// Disconnecting here puts connected back to False, so send refuses to write until a new
		// connect succeeds.
		disconnect();
	}

	@Override
	public void onSerialRead(byte[] data) {
		receive(data);
	}

	@Override
	public void onSerialIoError(Exception e) {
		status("connection lost: " + e.getMessage());
		disconnect();
	}

	private void connect(int pos) {
		connect(pos, null);
	}

	/**
	 * A null permissonGranted means permission has not yet been asked for. In that case, an
	 * unopened device without permission triggers a broadcast permission request and the method
	 * returns. Any later failure to open is reported as either permission denied or open failed.
	 */
	public void connect(int pos, Boolean permissonGranted) {
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
		if (drivers.isEmpty()) {
			return;
		}
		UsbSerialDriver driver = drivers.get(pos);
		if (driver == null) {
			return;
		}
		if (driver.getPorts().size() < 0) {
			return;
		}
		// The first port of the chosen driver is always used.
		usbSerialPort = driver.getPorts().get(0);
		UsbDeviceConnection usbConnection = usbManager.openDevice(driver.getDevice());
		if (usbConnection == null && permissonGranted == null && !usbManager.hasPermission(driver.getDevice())) {
			PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("cz.ekobit.kalkulacka.GRANT_USB"), 0);
			usbManager.requestPermission(driver.getDevice(), usbPermissionIntent);
			return;
		}
		if (usbConnection == null) {
			if (!usbManager.hasPermission(driver.getDevice())) {
				status("connection failed: permission denied");
			} else {
				status("connection failed: open failed");
			}
			return;
		}
		// Set to Pending before opening. It moves to True through onSerialConnect on success, or
		// back to False through onSerialConnectError if any step throws.
		connected = Connected.Pending;


		try {
			usbSerialPort.open(usbConnection);
			// The port is configured for 9600 baud, 8 data bits, 1 stop bit and no parity.
			usbSerialPort.setParameters(9600, 8, 1, UsbSerialPort.PARITY_NONE);

			SerialSocket socket = new SerialSocket(getBaseContext(), usbConnection, usbSerialPort);
			// The socket wraps both the connection and the port, and from here on the service owns
			// reading and writing.
			service.connect(socket);

			onSerialConnect();
		} catch (Exception e) {
			onSerialConnectError(e);
		}
	}

	private void disconnect() {
		connected = Connected.False;
		service.disconnect();
		usbSerialPort = null;
	}

	/**
	 * Refuses to write, with a toast, unless connected is True. Any exception during encoding or
	 * writing is reported as a write timeout status.
	 */
	public void send(int pos, String str) {
		if (connected != Connected.True) {
			Toast.makeText(this, "not connected", Toast.LENGTH_SHORT).show();
			return;
		}
		try {

			String msg = str;
			byte[] data = new byte[0];
			// In hex mode the input is parsed as hex, re-encoded, given the CR LF bytes as hex,
			// and parsed back to bytes. The data written is therefore the input bytes followed by
			// CR and LF.
			if (hexEnabled) {
				StringBuilder sb = new StringBuilder();
				TextUtil.toHexString(sb, TextUtil.fromHexString(msg));
				TextUtil.toHexString(sb, newline.getBytes());
				msg = sb.toString();
				data = TextUtil.fromHexString(msg);
			} else {
				// In plain mode the text plus CR LF is encoded with the platform's default
				// charset.
				data = (msg + newline).getBytes();
			}
			android.util.Log.d("A", msg);
			service.write(data);
		} catch (Exception e) {
			status("write timeout: " + e.getMessage());
		}
	}

	/**
	 * Decodes the bytes as US-ASCII. If decoding throws, the empty string it started with is
	 * returned.
	 */
	static String byteToString(byte[] bytes) {
		String s = "";
		try {
			s = new String(bytes, "US-ASCII");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

}
