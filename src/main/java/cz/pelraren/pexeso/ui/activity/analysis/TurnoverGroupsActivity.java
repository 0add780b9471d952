/*
 * Lists turnover groups from storage and lets the user add, rename or delete them through
 * MaterialDialogs input dialogs. The button opens an empty name dialog that saves a new group.
 * Tapping a row opens the same kind of dialog, prefilled with that group's name, and its negative
 * button deletes the group. After each change a new GroupTurnoverAdapter is built from
 * GroupTurnoverHandler.getAll() and set on the list, so the list is reloaded from storage rather
 * than edited in memory.
 */
package cz.pelraren.pexeso.ui.activity.analysis;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.GroupTurnover;
import cz.pelraren.pexeso.ui.adapter.GroupTurnoverAdapter;

public class TurnoverGroupsActivity extends AppCompatActivity {

	/**
	 * Fields, so the dialog callbacks can rebind the list without holding the view themselves.
	 */
	private ListView listview;
	private GroupTurnoverAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.PreferencesTheme);
		setContentView(R.layout.groupturnover_listview);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		ActionBar ab = getSupportActionBar();
	// Any exception from the action bar setup, such as a null bar, is swallowed, so the list and
	// button below are still set up.
	try{

		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayUseLogoEnabled(true);
		ab.setIcon(R.drawable.new_0017);
		ab.setTitle(" " + App.getStr(R.string.statistic));
		ab.setSubtitle(" " + App.getStr(R.string.turnover_group));
	}catch (Exception ex){}

		listview = (ListView) findViewById(R.id.waiter_speed_listview);

		Button btnName = (Button) findViewById(R.id.button_name);
		btnName.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				new MaterialDialog.Builder(TurnoverGroupsActivity.this)
						.title(R.string.new_group)
						.positiveText(R.string.ok)
						.input(App.getStr(R.string.name), "", false, new MaterialDialog.InputCallback() {
							@Override
							public void onInput(MaterialDialog dialog, CharSequence input) {
								// A fresh GroupTurnover with only its name set is handed to
								// createOrUpdate.
								GroupTurnover gt = new GroupTurnover();
								gt.setName(input.toString().trim());
								AppStorage.GroupTurnoverHandler.createOrUpdate(gt);
								adapter = new GroupTurnoverAdapter(TurnoverGroupsActivity.this, R.layout.groupturnover_item, AppStorage.GroupTurnoverHandler.getAll());
								listview.setAdapter(adapter);
							}
						}).show();
			}
		});

		adapter = new GroupTurnoverAdapter(TurnoverGroupsActivity.this, R.layout.groupturnover_item, AppStorage.GroupTurnoverHandler.getAll());
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The adapter field is read at click time, so the position maps to whichever
				// adapter was set last; a null item opens no dialog.
				final GroupTurnover gt = adapter.getItem(position);
				if (gt != null)
					new MaterialDialog.Builder(TurnoverGroupsActivity.this)
							.title(R.string.new_group)
							.positiveText(R.string.ok)
							.negativeText(R.string.delete)
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									// Delete only runs when no price-list item refers to this
									// group's id. Otherwise nothing is removed and a short toast
									// says the group is in use.
									if (AppStorage.PriceListItemHandler.getPLIByGroupTurnOver(gt.getId()).isEmpty()) {
										AppStorage.GroupTurnoverHandler.delete(gt);

										adapter = new GroupTurnoverAdapter(TurnoverGroupsActivity.this, R.layout.groupturnover_item, AppStorage.GroupTurnoverHandler.getAll());
										listview.setAdapter(adapter);

									} else {
										Toast.makeText(App.getContext(), R.string.group_is_used, Toast.LENGTH_SHORT).show();
									}
								}
							})
							.input(App.getStr(R.string.name), gt.getName(), false, new MaterialDialog.InputCallback() {
								@Override
								public void onInput(MaterialDialog dialog, CharSequence input) {
									gt.setName(input.toString().trim());
									AppStorage.GroupTurnoverHandler.createOrUpdate(gt);

									adapter = new GroupTurnoverAdapter(TurnoverGroupsActivity.this, R.layout.groupturnover_item, AppStorage.GroupTurnoverHandler.getAll());
									listview.setAdapter(adapter);

								}
							}).show();
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, the up arrow included, acts as a back press.
		onBackPressed();
		return true;
	}
}
