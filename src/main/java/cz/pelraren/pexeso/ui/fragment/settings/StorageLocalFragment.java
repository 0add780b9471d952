/*
 * Builds the local storage settings screen. It loads the layout and disables the storage entries
 * when storage is off in the preferences. It links entries to the storage screens, confirms and
 * performs the deletion of storage, and keeps the margin-by-last-price and margin-by-average-price
 * checkboxes mutually exclusive. The action bar icon, background and title are set last, by theme.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StorageHistoryActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StorageInventoryActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StorageItemsActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StorageOdpisActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StoragePrijemkaActivity;
import cz.pelraren.pexeso.ui.activity.settings.storage.StorageSupplierActivity;

public class StorageLocalFragment extends PreferenceFragment {
	private static Context context;
	/**
	 * Margin price mode checkboxes; exactly one is checked, and a checked average box matches the
	 * stored average price flag being true.
	 */
	CheckBoxPreference avarage;
	CheckBoxPreference last;

	@Override
	public void onResume() {
		// Clears the padding the parent container adds around the list; it is skipped while the
		// view is not created yet.
		if (getView() != null) {
			View parent = (View) getView().getParent();
			if (parent != null)
				parent.setPadding(0, 0, 0, 0);
		}
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_loacal_storage);
		context = SettingsOldActivity.getContext();
		
		if (!PrefUtils.getStorage()) {
			// All the calls share one try, so a key missing from the layout stops the keys after
			// it from being disabled.
			try {
				findPreference("storage_items").setEnabled(false);
				findPreference("storage_supplier").setEnabled(false);
				findPreference("storage_depreciation").setEnabled(false);
				findPreference("storage_receipt").setEnabled(false);
				findPreference("storage_inventura").setEnabled(false);
				findPreference("storage_history").setEnabled(false);
				findPreference("Storage_delete").setEnabled(false);
				findPreference("storage_marze_last").setEnabled(false);
				findPreference("storage_marze_avarage").setEnabled(false);
				findPreference("expiration_reminder").setEnabled(false);
				findPreference("maturity_reminder").setEnabled(false);
				findPreference("reflekt_storno").setEnabled(false);
			} catch (Exception e) {
			}
		}
		setPreferenceAction("storage_items", StorageItemsActivity.class);
		setPreferenceAction("storage_supplier", StorageSupplierActivity.class);
		setPreferenceAction("storage_depreciation", StorageOdpisActivity.class);
		setPreferenceAction("storage_receipt", StoragePrijemkaActivity.class);
		setPreferenceAction("storage_inventura", StorageInventoryActivity.class);
		setPreferenceAction("storage_history", StorageHistoryActivity.class);
		findPreference("Storage_delete").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Deletion runs only on the positive button; No or dismissing the dialog does
				// nothing.
				new MaterialDialog.Builder(SettingsOldActivity.getContext())
						.title(R.string.preferences_storage_delete)
						.content(R.string.preferences_storage_delete_content)
						.positiveText(R.string.yes)
						.negativeText(R.string.no)
						.onPositive(new MaterialDialog.SingleButtonCallback() {

							@Override
							public void onClick(MaterialDialog dialog, DialogAction action) {
								// After storage is deleted, the install screen is opened from the
								// settings activity.
								AppStorage.deleteStorage();
								Intent i = new Intent(((SettingsOldActivity) SettingsOldActivity.getContext()), InstallActivity.class);
								((SettingsOldActivity) SettingsOldActivity.getContext()).startActivity(i);
							}
						})
						.show();
				return true;
			}
		});
		
		 last = (CheckBoxPreference) findPreference("storage_marze_last");
		 avarage = (CheckBoxPreference) findPreference("storage_marze_avarage");
		 // The initial check state comes from the stored flag, not from the checkboxes' own saved
		 // values.
		 if (PrefUtils.isAvaragePrice()) {
			 last.setChecked(false);
			 avarage.setChecked(true);
		}else {
			 last.setChecked(true);
			 avarage.setChecked(false);
		}
		last.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The framework toggles the clicked box before this listener runs, so its state is
				// kept and the other box is flipped. The stored flag follows the average box. E.g.
				// tapping last while average is checked ends with last checked, average unchecked
				// and the flag false.
				last.setChecked(last.isChecked());
				avarage.setChecked(!avarage.isChecked());
				PrefUtils.setAvaragePrice(avarage.isChecked());
				return true;
			}
		});
		
		avarage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Mirror of the listener above: the last box is flipped, and the average box keeps
				// the state the click gave it.
				last.setChecked(!last.isChecked());
				avarage.setChecked(avarage.isChecked());
				PrefUtils.setAvaragePrice(avarage.isChecked());
				return true;
			}
		});
		
		try {
			getActivity().getActionBar().setIcon(R.drawable.ic_icons_pexeso_sklad_nastaveni);
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
			// Theme numbers 1 to 5 each pick a toolbar background, and any other value uses the
			// same one as 1. The try lets a missing action bar pass without stopping the fragment.
			switch (PrefUtils.getTheme()) {
			case 1:
				getActivity().getActionBar().setBackgroundDrawable(
						App.getContext().getResources().getDrawable(R.drawable.tool_bar));
				break;
					case 2:
						getActivity().getActionBar().setBackgroundDrawable(
								App.getContext().getResources().getDrawable(R.drawable.tool_bar_awis));
						break;
					case 3:
				getActivity().getActionBar().setBackgroundDrawable(
						App.getContext().getResources().getDrawable(R.drawable.tool_bar_fresh));
				break;
					case 4:
						getActivity().getActionBar().setBackgroundDrawable(
								App.getContext().getResources().getDrawable(R.drawable.tool_bar_coffe));
						break;
					case 5:
						getActivity().getActionBar().setBackgroundDrawable(
								App.getContext().getResources().getDrawable(R.drawable.tool_bar_lady));
						break;
					default:
						getActivity().getActionBar().setBackgroundDrawable(
								App.getContext().getResources().getDrawable(R.drawable.tool_bar));
						break;
			}
			getActivity().getActionBar().setTitle(getString(R.string.preferences_local_storage));
			getActivity().setTheme(R.style.PreferencesThemeOld);
		} catch (Exception e) {
		}

	}

	/**
	 * Unlike the statistics fragment, the activity is started from the settings activity rather
	 * than from this fragment. A key missing from the layout makes findPreference return null, and
	 * the call then throws NullPointerException.
	 */
	private void setPreferenceAction(final String tag, final Class<? extends Activity> actClass) {
		findPreference(tag).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(getActivity(), actClass);
				((SettingsOldActivity) SettingsOldActivity.getContext()).startActivity(i);
				return true;
			}
		});
	}

}
