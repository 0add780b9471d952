/*
 * Hosts the main screen: a left pane, a swappable right pane and an overlay dialog that zooms out
 * of the view that opened it. The right-pane helpers record the fragment they show in
 * mRightPaneFragment, and back navigation and cache events read that field to decide what to do.
 * Back navigation closes a visible dialog first, then leaves transfer mode, then picks a screen
 * based on the current right-pane fragment and the gastro or shop setting. Cache events, which may
 * arrive on other threads, are applied on the UI thread. A background thread can also turn Wi-Fi
 * off and on at fixed intervals.
 */
package cz.pelraren.pexeso.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.cache.CacheEvent;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.utils.ToastManager;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.PexesoDialogBaseFragment;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.BillFragment;
import cz.pelraren.pexeso.ui.fragment.screen.EditGroupFragment;
import cz.pelraren.pexeso.ui.fragment.screen.NextFunctionsFragment;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener,
		KeyEvent.Callback, APICallListener,
		DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener,
		BillsAdapter.OnItemClick,
		SubBillsAdapter.OnItemClick,
		PurchasesUpdatedListener,
		JACAutorizationDialog.JACAutorization,
		JACWaiterCallDialog.JACWaiterCall,
		JACOrderDialog.JACOrder,
		JACPayDialog.JACPay,
		JACMessageAdapter.OnItemClick,
		DJAcceptOrderInterface,
		ServiceConnection,
		SerialListener {
	/**
	 * Static flag for UI edit mode; every back press resets it to false.
	 */
	public static boolean editUI;
	/**
	 * Reset to true on every back press, before any dialog or screen change happens.
	 */
	public boolean canClick = true;
	protected static LeftPaneFragment mLeftPaneFragment;
	/**
	 * Backdrop behind the dialog, faded from 0 to 0.5 alpha while a dialog is shown; taps on it
	 * either close the dialog or show a toast.
	 */
	protected View mBlankArea;
	protected PexesoDialogBaseFragment mDialogFragment;
	protected View mDialogView;
	protected Fragment mRightPaneFragment;
	public PexesoBaseFragment sSelectionFragment;
	public ViewGroup mTopBar;
	public ViewGroup mTopBar2;
	private static boolean sReloadRequired;
	private EditText mTopBarEditText;
	private static View mRelativeLayoutRightPanel;
	private static View mRelativeLayoutleftPaneFragment;
	private static View mRelativeLayoutTopBar;
	private static View mRelativeLayoutTopBar2;
	/**
	 * The dialog show or hide animation that is running, or null when none is; each new animation
	 * cancels the old one so two never drive the same views.
	 */
	private Animator mZoomAnimationForDialog;
	/**
	 * Setting this or sChangeColorSchemaRequired to true also sets sReloadRequired; setting them
	 * to false never clears it.
	 */
	private static boolean sRasterChanged;
	private static boolean sChangeColorSchemaRequired;

	private static PexesoActivity sInstance;
	private static boolean swipe = false;


	/**
	 * Cancels any running dialog animation first, then places the dialog and animates it from the
	 * bounds of viewToZoomToOrFrom to its final spot.
	 */
	private void zoomAnimation(View viewToZoomToOrFrom, boolean dissmisable) {
		if (mZoomAnimationForDialog != null) {
			mZoomAnimationForDialog.cancel();
		}

		mBlankArea.setAlpha(0F);
		mBlankArea.setVisibility(View.VISIBLE);

		mDialogView.setVisibility(View.VISIBLE);
		mDialogView.setAlpha(0F);
		// The pivot is the top-left corner, so a scaled dialog keeps its top-left at X/Y; this
		// lets the animation move X/Y to the start rectangle's corner.
		mDialogView.setPivotX(0F);
		mDialogView.setPivotY(0F);

		Point dialog = Coordinator.convertCoordsToPx(mDialogFragment.getSizeOfDialog());
		// Adds 6 px (3 on each side) around the dialog's content size; the "- 3" offsets below
		// keep the enlarged view centred.
		Point dialogInner = new Point(dialog.x + 6, dialog.y + 6);

		mDialogView.setLayoutParams(new RelativeLayout.LayoutParams(dialogInner.x, dialogInner.y));

		Point center = Coordinator.convertCoordsToPx(Coordinator.i().getCenter());
		mDialogView.setX(center.x - dialog.x / 2 - 3);
		// Places the dialog above the centre: with center.y = 600 and dialog.y = 500, y = 400 -
		// 250 - 3 = 147. If dialog.y = 900 the result would be -53, so the check below falls back
		// to true centring: 600 - 450 - 3 = 147.
		int y = (int) (center.y / 1.5) - dialog.y / 2 - 3;

		if (y < 0) {
			y = center.y - dialog.y / 2 - 3;
		}

		mDialogView.setY(y);

		Rect viewRect = new Rect(0, 0, viewToZoomToOrFrom.getWidth(), viewToZoomToOrFrom.getHeight());
		Rect dialogRect = new Rect(0, 0, dialogInner.x, dialogInner.y);

		viewRect.offset((int) viewToZoomToOrFrom.getX(), (int) viewToZoomToOrFrom.getY());
		dialogRect.offset((int) mDialogView.getX(), (int) mDialogView.getY());

		float scale;
		// Compares aspect ratios so the start rectangle takes the dialog's shape and fully covers
		// the source view on its tighter side. Example: a 100x100 view and a 400x200 dialog give 2
		// > 1, so scale = 100/200 = 0.5 and deltaX = (400*0.5 - 100)/2 = 50. The start rect grows
		// to 200x100, which is the scaled dialog, centred on the view.
		boolean heightDiffersLessThanWidth = (float) dialogRect.width() / dialogRect.height() > (float) viewRect.width() / viewRect.height();
		if (heightDiffersLessThanWidth) {
			scale = (float) viewRect.height() / dialogRect.height();
			float deltaX = (dialogRect.width() * scale - viewRect.width()) / 2.0F;
			viewRect.left = (int) (viewRect.left - deltaX);
			viewRect.right = (int) (viewRect.right + deltaX);
		} else {
			scale = (float) viewRect.width() / dialogRect.width();
			float deltaY = (dialogRect.height() * scale - viewRect.height()) / 2.0F;
			viewRect.top = (int) (viewRect.top - deltaY);
			viewRect.bottom = (int) (viewRect.bottom + deltaY);
		}

		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(mDialogView, View.X, viewRect.left, dialogRect.left))
				.with(ObjectAnimator.ofFloat(mDialogView, View.Y, viewRect.top, dialogRect.top))
				.with(ObjectAnimator.ofFloat(mBlankArea, View.ALPHA, 0, 0.5f))
				.with(ObjectAnimator.ofFloat(mDialogView, View.ALPHA, 0f, 1f))
				.with(ObjectAnimator.ofFloat(mDialogView, View.SCALE_X, scale, 1f))
				.with(ObjectAnimator.ofFloat(mDialogView, View.SCALE_Y, scale, 1f));

		set.setDuration(150);
		set.setInterpolator(new DecelerateInterpolator());
		// On end the dialog is forced fully visible at alpha 1, so a finished show never leaves it
		// partly transparent.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mZoomAnimationForDialog = null;
				mDialogView.setVisibility(View.VISIBLE);
				mDialogView.setAlpha(1);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mZoomAnimationForDialog = null;
			}
		});

		set.start();
		mZoomAnimationForDialog = set;

		// Cancelable dialogs close on a tap outside them; other dialogs stay open and only show a
		// toast asking the user to confirm.
		if (dissmisable) mBlankArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDialog();
			}
		});
		else mBlankArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(PexesoActivity.this, R.string.must_confirm, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fades the dialog and backdrop out over 150 ms and hides both views when the fade ends or is
	 * cancelled. It does nothing if the dialog is already hidden.
	 */
	public void hideDialog() {
		if (mDialogView.getVisibility() != View.VISIBLE) return;

		if (mZoomAnimationForDialog != null) {
			mZoomAnimationForDialog.cancel();
		}


		// Removed first so taps on the fading backdrop can't trigger hideDialog or the toast
		// again.
		mBlankArea.setOnClickListener(null);


		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(mDialogView, View.ALPHA, 1, 0))
				.with(ObjectAnimator.ofFloat(mBlankArea, View.ALPHA, 0.5f, 0));

		set.setDuration(150);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mDialogView.setVisibility(View.GONE);
				mZoomAnimationForDialog = null;
				mBlankArea.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mDialogView.setVisibility(View.GONE);
				mZoomAnimationForDialog = null;
				mBlankArea.setVisibility(View.GONE);
			}
		});

		set.start();
		// Calls the base class back handling, not this class's onBackPressed. The dialog view is
		// still VISIBLE until the fade ends, so the override would call hideDialog again and loop.
		super.onBackPressed();
		mZoomAnimationForDialog = set;

	}

	/**
	 * Shows a dialog in the dialog container, tagged with its class's simple name. Its
	 * isCancelable decides whether a backdrop tap closes it.
	 */
	public void setUpDialogFragment(PexesoDialogBaseFragment fragment, View viewToZoomToOrFrom) {
		mDialogFragment = fragment;
		super.addFragment(fragment, fragment.getClass().getSimpleName(), R.id.dialogPaneFragment);
		zoomAnimation(viewToZoomToOrFrom, fragment.isCancelable());
	}

	/**
	 * Same as the overload above, but with a tag supplied by the caller, so the fragment can be
	 * found by a tag other than its class name.
	 */
	public void setUpDialogFragment(PexesoDialogBaseFragment fragment, View viewToZoomToOrFrom, String tag) {
		mDialogFragment = fragment;
		super.addFragment(fragment, tag, R.id.dialogPaneFragment);
		zoomAnimation(viewToZoomToOrFrom, fragment.isCancelable());
	}

	/**
	 * Unlike the PexesoBaseFragment overload, this leaves mRightPaneFragment unchanged. The
	 * argument's static type decides which overload runs.
	 */
	public void clearAddFragment(Fragment fragment) {
		super.clearAddFragment(fragment, R.id.rightPaneFragment);
	}

	public void clearAddFragment(PexesoBaseFragment fragment) {
		mRightPaneFragment = fragment;
		super.clearAddFragment(fragment, R.id.rightPaneFragment);
	}

	public void addClearFragment(PexesoBaseFragment fragment) {
		mRightPaneFragment = fragment;
		super.addClearFragment(fragment, R.id.rightPaneFragment);
	}

	public void replaceFragment(Fragment fragment) {
		mRightPaneFragment = fragment;
		super.replaceFragment(fragment, fragment.getClass().getSimpleName(), R.id.rightPaneFragment);
	}

	public void setSwipe() {
		this.swipe = false;
	}

	@Override
	public void switchFragment(Fragment fragment) {
		mRightPaneFragment = fragment;
		super.switchFragment(fragment);
	}

	/**
	 * Creates the SectionFragment once and returns that same instance on later calls. Leaving
	 * transfer mode therefore goes back to the same section screen.
	 */
	public PexesoBaseFragment getSectionsFragment() {
		if (sSelectionFragment == null) {
			sSelectionFragment = new SectionFragment();
		}
		return sSelectionFragment;
	}

	public void addFragment(Fragment fragment, String tag) {
		mRightPaneFragment = fragment;
		super.addFragment(fragment, tag, R.id.rightPaneFragment);
	}

	public void setRightPaneFragment(PexesoBaseFragment fragment) {
		mRightPaneFragment = fragment;
	}

	/**
	 * Looked up by container id on the first call and kept in a static field after that.
	 */
	public LeftPaneFragment getLeftPaneFragment() {
		if (mLeftPaneFragment == null) {
			mLeftPaneFragment = (LeftPaneFragment) getSupportFragmentManager().findFragmentById(R.id.leftPaneFragment);
		}
		return mLeftPaneFragment;
	}

	/**
	 * The cast requires the tracked fragment to be a PexesoBaseFragment. A plain Fragment stored
	 * by replaceFragment, addFragment or switchFragment would throw ClassCastException here.
	 */
	public PexesoBaseFragment getRightPaneFragment() {
		if (mRightPaneFragment == null) {
			mRightPaneFragment = (PexesoBaseFragment) getSupportFragmentManager().findFragmentById(R.id.rightPaneFragment);
		}
		return (PexesoBaseFragment) mRightPaneFragment;
	}

	public View getRightPaneFragmentView() {
		return mRelativeLayoutRightPanel;
	}

	public View getLeftPanelFragmentView() {
		if (mRelativeLayoutleftPaneFragment == null) {
			mRelativeLayoutleftPaneFragment = getLeftPaneFragment().getView();
		}
		return mRelativeLayoutleftPaneFragment;
	}

	public View getTopPanel2FragmentView() {
		return mRelativeLayoutTopBar2;
	}

	public View getTopPanelFragmentView() {
		return mRelativeLayoutTopBar;
	}

	/**
	 * Order matters: a visible dialog is closed alone, without touching the screens under it.
	 * Transfer mode is ended before any screen-based handling runs.
	 */
	@Override
	public void onBackPressed() {
		this.canClick = true;

		// Zrusime edituju lista
		editUI = false;
		// Zastavime vsechny prebihajici toasty
		ToastManager.cancelAllToast();
		// Jestli je nejaký dialog, může být modální dialog, uzavřeme jen ten dialog a se zbytkem aplikace nehýbeme
		if (isDialogVisible()) {
			hideDialog();
			return;
		}

		// V případě transfer mode neskákat v backstacku, ale udělat na tlačítko zpátky, uzavření transferu
		if (LeftPaneFragment.sIsInTransferMode) {
			LeftPaneFragment.sIsInTransferMode = false;
			this.getLeftPaneFragment().setVisible(false);
			clearAddFragment(getSectionsFragment());
			return;
		}
		// EditGroupFragment shows the left pane again and then falls through to the normal back
		// handling below.
		if (this.mRightPaneFragment instanceof EditGroupFragment)
			getLeftPaneFragment().setVisible(true);

		// Jestli jsme v NextFunctionsFragmentu a aplikace je GASTRO jdeme do SectionFragmentu, jinak do OrdersFragmentu

		if (this.mRightPaneFragment instanceof NextFunctionsFragment) {
			if (PrefUtils.isGastro())
				getRunningInstance().addClearFragment(new SectionFragment());
			else
				getRunningInstance().addClearFragment(new OrdersFragment());
			return;
		} else if (this.mRightPaneFragment instanceof OrdersFragment && isGastro()) {
			processAction(ActionFactory.UI.back());
			return;
		} else if (this.mRightPaneFragment instanceof OrdersFragment && isShop() && PrefUtils.isLeftPanelLeft() && isShop()) {
			Group topgroup = AppStorage.GroupHandler.getTopGroup(OrdersFragment.getSuperGroup());

			if (topgroup == null) {
				this.getLeftPaneFragment().initPanelButtons(AppStorage.GroupHandler.getGroup(-1), OrdersFragment.getParkButton());
			} else {
				OrdersFragment.setSuperGroup(topgroup);
				this.getLeftPaneFragment().initPanelButtons(topgroup, OrdersFragment.getParkButton());
			}
		}

		super.onBackPressed();

	}

	/**
	 * Returns false instead of throwing if mDialogView is not yet set or its check fails in any
	 * other way.
	 */
	public boolean isDialogVisible() {
		try {
			return mDialogView.getVisibility() == View.VISIBLE;
		} catch (Exception e) {
			return false;
		}
	}

	public EditText getTopBarEditText() {
		return mTopBarEditText;
	}


	public static boolean isRasterChanged() {
		return sRasterChanged;
	}

	public static void setRasterChanged(boolean rasterChanged) {
		if (rasterChanged) sReloadRequired = true;
		sRasterChanged = rasterChanged;
	}

	public static void setChangeColorSchemaRequired(boolean colorSchemaRequired) {
		if (colorSchemaRequired) sReloadRequired = true;
		sChangeColorSchemaRequired = colorSchemaRequired;
	}

	public void hideTopBars() {
		mTopBar.setVisibility(View.GONE);
		mTopBar2.setVisibility(View.GONE);
	}

	/**
	 * Returns the static sInstance reference, which is null if it was never assigned.
	 */
	public static PexesoActivity getRunningInstance() {
		return sInstance;
	}

	@Override
	public void onCacheEvent(final CacheEvent e) {
		switch (e) {
			case BILL_CREATED:
				if (mRightPaneFragment instanceof SectionFragment) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							SectionFragment frag = ((SectionFragment) mRightPaneFragment);
							BillFragment frag2 = frag.getBillsFragment();
							// Gets the new bill's id from the action of the button's style, then
							// loads the bill from the cache to read its section.
							int sectionId = AppCache.BillHandler.getBill(((PexesoButton) e.getData()).getStyle().getAction().getInt("bill_id")).getSectionID();
							if (frag2.getSectionId() == sectionId) {
								PexesoButton b = (PexesoButton) e.getData();
								// Only a button that has no parent yet is added, so the same view
								// is never attached twice. The list is redrawn either way.
								if (b.getParent() == null)
									frag2.add(b);
							}
							frag2.redraw();

						}

					});

				}
				break;
			case BILL_CHANGED:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PexesoBaseFragment frag = ((PexesoBaseFragment) mRightPaneFragment);
						Integer billid = (Integer) e.getData();

						// The left pane is drawn again only when the orders screen shows the bill
						// that changed. Events with a null id are ignored.
						if (billid != null && mRightPaneFragment instanceof OrdersFragment &&
								frag.getActualBillId() == billid) {
							getLeftPaneFragment().renderBill(AppCache.BillHandler.getBill(billid));
						}

					}

				});
				break;
			default:
				break;

		}
	}

	public static void setReloadRequired() {
		sReloadRequired = true;
	}


	/**
	 * The first sleep and the first loop sleep both wait 120000 ms, so the first toggle comes
	 * about four minutes after start. The thread never ends, and an interrupt only skips to the
	 * next wait.
	 */
	private void AsyWifiChanger() {
		Thread wifiChangerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean enabled = false;
				try {
					Thread.sleep(120000);
					enabled = true;
				} catch (InterruptedException e) {
				}
				// Every two minutes switch Wi-Fi off and on again
				while (true) {
					try {
						Thread.sleep(120000);
						enabled = true;
						toggleWiFi(false);
						toggleWiFi(true);
					} catch (InterruptedException e) {
						enabled = true;
					}
				}
			}
		});
		wifiChangerThread.start();
	}

	/**
	 * Gets the WifiManager through the application context and turns Wi-Fi on for true and off for
	 * false.
	 */
	public void toggleWiFi(boolean status) {
		WifiManager wifiManager = null;
		try {
			wifiManager = (WifiManager) App.getContext().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (status == true) {
			wifiManager.setWifiEnabled(true);
		} else {
			wifiManager.setWifiEnabled(false);
		}
	}
}
