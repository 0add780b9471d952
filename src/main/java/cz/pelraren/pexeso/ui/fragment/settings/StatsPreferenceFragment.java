/*
 * Builds the statistics section of the settings screen. onCreate loads the preference layout,
 * styles the action bar by theme, links each entry to the analysis screen it opens and removes
 * entries the current user lacks permission for. setSummary computes the entry summaries on a
 * worker thread, started from both onCreate and onResume. It fills static fields with counts and
 * sums read from storage, then posts the text back through the settings activity's UI thread. The
 * preference references, the progress dialog and the computed values are all static, so they are
 * shared between instances of this fragment and read by the posted runnable.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.transaction.TransactionUtils;
import cz.pelraren.pexeso.ui.activity.analysis.StatTimeActivity;
import cz.pelraren.pexeso.ui.activity.analysis.StatisticsOverviewActivity;
import cz.pelraren.pexeso.ui.activity.analysis.StatsSellsItemsActivity;
import cz.pelraren.pexeso.ui.activity.analysis.StatsWorkshiftActivity;
import cz.pelraren.pexeso.ui.activity.analysis.TransactionDictionaryActivity;
import cz.pelraren.pexeso.ui.activity.analysis.TransactionsJournalActivity;
import cz.pelraren.pexeso.ui.activity.analysis.TurnoverGroupsActivity;
import cz.pelraren.pexeso.ui.activity.analysis.WaiterSpeedActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.fragment.dialog.TurnoverDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.emailDialog;

import java.math.BigDecimal;
import java.util.List;

public class StatsPreferenceFragment extends PreferenceFragment
{
	private static CheckBoxPreference email;
	private static Context context;
	/**
	 * Progress dialog shown when the current shift entry is tapped. onCreate cancels any dialog
	 * still left from an earlier creation, and getMat returns it.
	 */
	private static MaterialDialog mat;
	static List<WorkShift> workshifts;
	static List<Reservation> reservationList;
	static List<PriceListItem> itemList;
	static List<User> data;
	private static FragmentManager fragmentManager;
	private static MaterialDialog.Builder matDialog;
	private static Preference deposit;
	private static Preference speed;
	private static Preference trzby;
	private static Preference items;
	private static Preference tran;
	private static Preference reservations;
	/**
	 * Written by setSummary on a worker thread and read on the UI thread. Each keeps its previous
	 * value when its lookup fails, because those failures are caught and ignored.
	 */
	static BigDecimal cashTotal;
	static int activeReservations;
	static BigDecimal currentShiftSum;
	static BigDecimal turnover;
	/**
	 * Fastest average in whole seconds, taken from long division of time before widening, e.g.
	 * 3700 gives 3.0.
	 */
	static double times;
	static String name;
	private static emailDialog emailDialogRef;
	/**
	 * Starting value for the fastest average order time. A summary is shown only if some user
	 * beats it. The value is reset at the start of each setSummary call.
	 */
	static long time = 5000;

    @Override
    public void onResume() {
       // Recomputes the summaries every time the screen comes back, so values changed in the
       // opened analysis screens show up. Errors in the worker are swallowed.
       new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					setSummary();
				} catch (Exception e) {
					
				}
			}
		}).start();
		// Clears the padding the parent container puts around the preference list; it is skipped
		// while the view is not created yet.
		if (getView() != null) {
			View parent = (View) getView().getParent();
			if (parent != null)
				parent.setPadding(0, 0, 0, 0);
		}
        super.onResume();

    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_stats);
		// Settings activity kept as the static context, used later to build the progress dialog.
		context = SettingsOldActivity.getContext();
		try {
			getActivity().getActionBar().setIcon(R.drawable.new_0017);
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

			// Theme numbers 1 to 5 each pick a toolbar background, and any other value falls back
			// to the same one as 1. The whole block sits in one try, so a missing action bar does
			// not stop the rest of onCreate.
			switch (PrefUtils.getTheme())
			{
				case 1:
					getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources()
							.getDrawable(R.drawable.tool_bar));
					break;
				case 2:
					getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources()
							.getDrawable(R.drawable.tool_bar_awis));
					break;
				case 3:
					getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources()
							.getDrawable(R.drawable.tool_bar_fresh));
					break;
				case 4:
					getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources()
							.getDrawable(R.drawable.tool_bar_coffe));
					break;
				case 5:
					getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources()
							.getDrawable(R.drawable.tool_bar_lady));
					break;
				default:
					getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources()
							.getDrawable(R.drawable.tool_bar));
					break;
			}
			getActivity().getActionBar().setTitle(getString(R.string.preferences_category_stats));
			getActivity().setTheme(R.style.PreferencesThemeOld);
		} catch (Exception e) {
		}

		// Cancels a progress dialog still open from the last time the current shift entry was
		// tapped.
		if(mat != null){ mat.cancel(); }

		setPreferenceAction("pref_statistics_time", StatTimeActivity.class);
		setPreferenceAction(PrefUtils.PREF_STATISTICS_OLD, StatisticsOverviewActivity.class);
		// With the invoicing module on, the transactions entry opens the dictionary screen instead
		// of the journal.
		if (PrefUtils.isModulFakturace()) {
			setPreferenceAction(PrefUtils.PREF_STATISTICS_TRANSACTIONS, TransactionDictionaryActivity.class);
		}else {
			setPreferenceAction(PrefUtils.PREF_STATISTICS_TRANSACTIONS, TransactionsJournalActivity.class);
		}
		setPreferenceAction(PrefUtils.CLICK_STAT, WaiterSpeedActivity.class);
		setPreferenceAction("pref_statistics_turnover_groups", TurnoverGroupsActivity.class);

		final Preference turnoverGroupsPref = findPreference("pref_statistics_turnover_groups");

		// The summary is the groups_count text followed by the group count, e.g. three groups
		// append 3.
		if (AppStorage.GroupTurnoverHandler.getAll()!=null)
			turnoverGroupsPref.setSummary(getString(R.string.groups_count)+AppStorage.GroupTurnoverHandler.getAll().size());
		setPreferenceAction("pref_statistics_items", StatsSellsItemsActivity.class);

		final Preference turnoverConfigPref = findPreference("pref_statistics_turnover_config");
		turnoverConfigPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				TurnoverDialog.newInstance().show(((SettingsOldActivity)SettingsOldActivity.getContext()).getFragmentManager(),TurnoverDialog.TAG);
				return true;
			}
		});
		email = (CheckBoxPreference) findPreference(PrefUtils.SEND_EMAIL_STAT);

		// A last-send value of 00.00.0000 marks that no statistics email has been sent yet.
		if (PrefUtils.getLastEmailSend().equals("00.00.0000")) {
			try {
				email.setSummary(App.getStr(R.string.email_didnt));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				email.setSummary("Email:"+PrefUtils.getSendEmailStatEmail() + " poslední email odeslán: "
						+ PrefUtils.getLastEmailSend());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		tran = (Preference) findPreference(PrefUtils.PREF_STATISTICS_CURRENT);

		tran.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
			@Override
			public boolean onPreferenceClick(Preference arg0)
			{
				// An indeterminate progress dialog is shown before the shift screen starts. It
				// stays up until cancelled, which onCreate does the next time this fragment is
				// created.
				matDialog = new MaterialDialog.Builder(context);
				matDialog.title(R.string.please_wait).content(R.string.working).progress(true, 0);
				matDialog.progressIndeterminateStyle(false);
				mat = matDialog.build();
				mat.show();
				Intent i = new Intent(getActivity(), StatsWorkshiftActivity.class);
				startActivity(i);
				return true;
			}
		});

		items = (Preference) findPreference("pref_statistics_items");
		trzby = (Preference) findPreference(PrefUtils.PREF_STATISTICS_OLD);
		deposit = (Preference) findPreference(PrefUtils.PREF_STATISTICS_TRANSACTIONS);
		speed = (Preference) findPreference(PrefUtils.CLICK_STAT);
		reservations = (Preference) findPreference("pref_statistics_reservations");

		email.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
            {
				// Turning the box on asks for the target address through makeDialog. That dialog
				// does not block, so the flag and the check mark are already set while it is open.
				if((Boolean) newValue == true) {
					PrefUtils.setSendEmailStat(true);
					makeDialog();
					PrefUtils.setSendEmailStat(true);
					email.setChecked(true);
					return true;
				} else
                {
					PrefUtils.setSendEmailStat(false);
					email.setChecked(false);
					// Returning false keeps the framework from applying the change itself; the box
					// and the stored flag were already cleared above.
					return false;
				}
			}
		});


		// Permission 5 decides the shift email option and, below, the current shift entry.
		// Permission 6 decides the time stats, reservations, overview and email address entries.
		if(!User.hasPermission(5)){
			getPreferenceScreen().removePreference(findPreference(PrefUtils.SEND_EMAIL_WITH_SHIFT));
		}
		
		if(!User.hasPermission(6))
		{
			getPreferenceScreen().removePreference(findPreference("pref_statistics_time"));

			try
			{
				// Failures here and when removing the email address entry are ignored, so the
				// remaining removals still run.
				getPreferenceScreen().removePreference(reservations);
			} catch(Exception ex)
			{
			}

			getPreferenceScreen().removePreference(findPreference(PrefUtils.PREF_STATISTICS_OLD));
			email.setShouldDisableView(false);
			try {
				getPreferenceScreen().removePreference(findPreference(PrefUtils.SEND_EMAIL_STAT_EMAIL));
			} catch (Exception e) {
				
			}
		}
		
		if(!User.hasPermission(5)){
			getPreferenceScreen().removePreference(findPreference(PrefUtils.PREF_STATISTICS_CURRENT));
		}

        // Summaries are filled in on a worker thread so the storage reads don't block creation.
        new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					setSummary();
				} catch (Exception e) {
				}
			}
		}).start();

		// The turnover configuration entry stays only when the EET module is on.
		if (!PrefUtils.isEetModul()){
			getPreferenceScreen().removePreference(turnoverConfigPref);
		}

	}
	
	/**
	 * Synchronized on the class, so the threads started from onCreate and onResume don't
	 * interleave their writes to the shared static fields. Results reach the screen only through
	 * the runnable posted at the end.
	 */
	private static synchronized void setSummary() throws Exception{
		 	itemList = AppStorage.PriceListItemHandler.getAll();
		 	reservationList = AppStorage.ReservationHandler.getAll();
		 	activeReservations = 0;
		if (reservationList !=null) {
			if (!reservationList.isEmpty()) {
				
			
		 	// Counts the reservations that are not yet past, e.g. five reservations with two past
		 	// give 3.
		 	for (Reservation reservation : reservationList) {
				if (!reservation.isPast()) {
					activeReservations++;
				}
			}
		}
		}
		// Reset so the best time from an earlier run does not carry over.
		time = 5000;
		data = AppStorage.UserHandler.getAllOrderSpeed();
		if (data != null){
		if(!data.isEmpty()) {

			for (User user : data) {
				// Keeps the lowest nonzero average below 5000 and skips zeros. E.g. averages 0,
				// 4200 and 3100 pick 3100 and that user's name; on a tie the earlier user wins.
				if (user.getAvarageTime() < time && user.getAvarageTime() != 0) {
					time = user.getAvarageTime();
					name = user.getName();
				}
			}

			times = (time / 1000);

		}
		}
		try {
			cashTotal = TransactionUtils.getTransactionsTotalPaymentMethod(BillItem.PaymentMethod.CASH);
		} catch (Exception e) {
		}
		try {
			workshifts = AppStorage.WorkShiftHandler.getAllByType();
		} catch (Exception e) {
		}
		if (workshifts != null){
			turnover = BigDecimal.ZERO;
			for(WorkShift o : workshifts )
			{
				try {
					// Adds up the turnover of every shift except the latest one, which is reported
					// on its own as currentShiftSum. A shift whose lookup fails is skipped.
					if (BillingUtils.getWorkShiftLast().getId() != o.getId()){
						turnover = turnover.add(TransactionUtils.getSumForShiftNew(o.getId()));
					}
				} catch (Exception e) {
				}
				
			}
		}
		try {
			currentShiftSum = TransactionUtils.getSumForShiftNew(BillingUtils.getWorkShiftLast().getId());
		} catch (Exception e) {
		}

		try {
			// Averages over the past shifts, e.g. four shifts whose three past ones sum to 900
			// give 300. With one shift the divisor is zero, the exception is printed and turnover
			// stays the plain sum.
			turnover = turnover.divide(new BigDecimal(workshifts.size()-1), PrefUtils.getRoundingMode());

		} catch (Exception e) {
			e.printStackTrace();
		}

		((SettingsOldActivity) SettingsOldActivity.getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Each summary is set only when its value was computed, so a failed lookup leaves
				// the text from before.
				if (itemList != null) {
					try {
						items.setSummary(	itemList.size() + " " + App.getStr(R.string.items_sumary));
					} catch (Exception e) {
					}
				}
				
				
				if (currentShiftSum != null) {
					tran.setSummary(BillingUtils.convert(currentShiftSum, false));
				}
				
				if (turnover != null) {
					try {
						// Shows the number of past shifts, the trzeb text and the average
						// turnover.
						trzby.setSummary(String.valueOf((workshifts
								.size() - 1) )+ " " + App.getStr(R.string.trzeb) + " " + BillingUtils.convert(turnover, false));
						
					} catch (Exception e) {
					}
				}
				
				if (cashTotal != null) {
					try {
						deposit.setSummary(  BillingUtils.convert(cashTotal, false));
					} catch (Exception e) {
					}
				}
				
				// A time still at 5000 means no user beat the starting value, so no fastest user
				// is shown.
				if (time != 5000) {

					try {
						speed.setSummary(App.getStr(R.string.fasttest) + " " + name);
					} catch (Exception e) {
					}
				}

				try
				{
					reservations.setSummary(activeReservations + " " + App.getStr(R.string.active_reservations));
				}catch (Exception e) {
				}

			}
		});
		
	}
	
	/**
	 * Asks for the address to send statistics to, prefilled with the stored one, and does not
	 * accept empty input. An address of a single space turns the email option off again.
	 */
	private void makeDialog() {
		new MaterialDialog.Builder(SettingsOldActivity.getContext())
				.inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS).input(App.getStr(R.string.email), PrefUtils.getSendEmailStatEmail(), false, new MaterialDialog.InputCallback() {

					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						PrefUtils.setSendEmailStatEmail(input.toString());
						if (PrefUtils.getSendEmailStatEmail().equals(" ")){
							PrefUtils.setSendEmailStat(false);
							email.setChecked(false);
						}
					}
				}).title(R.string.write_email).show();
	}
	
	public User.UserRole getUserRole() {
		// Returns the role of a newly built User; which role that is depends on User's defaults.
		return new User().getRole();
	}


	/**
	 * Returns the progress dialog from the current shift entry, or null if that entry was never
	 * tapped.
	 */
	public static MaterialDialog getMat() {
		return mat;
	}
	
	/**
	 * Makes the entry with the given key open the given activity. A key missing from the layout
	 * makes findPreference return null, and the call then throws NullPointerException.
	 */
	private void setPreferenceAction(final String tag, final Class<? extends Activity> actClass) {
		findPreference(tag).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(getActivity(), actClass);
				startActivity(i);
				return true;
			}
		});
	}
}
