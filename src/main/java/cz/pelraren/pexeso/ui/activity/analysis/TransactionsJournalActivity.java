/*
 * Shows the transactions that fall in a date range, by default from one month ago to the end of
 * today, with the time, user, amount and note of each. The range lives in the static startDate and
 * endDate, which onCreate sets before it builds MonthAdapter, because the adapter loads its rows
 * in its constructor. The two buttons open DatePickerFragment. Once a date is picked, the fragment
 * updates one bound, rewrites both button labels and calls the adapter's notifyDataSetChanged,
 * which queries storage again for the new range before the list redraws.
 */
package cz.pelraren.pexeso.ui.activity.analysis;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Transaction;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TransactionsJournalActivity extends AppCompatActivity {

    /**
     * Static so the static DatePickerFragment can relabel the buttons with it. It formats dates
     * only, in the default locale style, so the buttons never show the time part of the range.
     */
    private static DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * Static so DatePickerFragment, which holds no reference to this activity object, can reach
     * the adapter and reload it after a pick; onCreate assigns it each time.
     */
    static ListView list;
    /**
     * Shared by every instance of this activity and by DatePickerFragment. onCreate sets them
     * again, so a range chosen earlier is not kept when the activity is opened or recreated.
     */
    static Date startDate = new Date();
    static Date endDate = new Date();


    TextView dateSelected;

    /**
     * Every menu item, including the toolbar's up arrow, is handled as a back press and reported
     * as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, since views inflated earlier would not take its
        // attributes.
        setTheme(R.style.PreferencesTheme);
        setContentView(R.layout.activity_transaction_journal);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        ActionBar ab = getSupportActionBar();
    // Any exception from the action bar setup, such as a null bar, is swallowed, so the list below
    // is still built, just without the title and icon.
    try{

    ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setIcon(R.drawable.new_0017);
        ab.setTitle(" " + App.getStr(R.string.preferences_category_stats));
        ab.setSubtitle(" " + App.getStr(R.string.transaction_journal));
    }catch (Exception ex){}

        // The default range starts one month before now at 00:00:00.000 and ends today at
        // 23:59:59.999. For example, on 10 March at 14:00 it covers 10 Feb 00:00 to 10 Mar
        // 23:59:59.999.
        Calendar cEnd = Calendar.getInstance();
        Calendar cStart = Calendar.getInstance();
        cEnd.setTime(endDate);

        // Calendar.add clamps the day when the earlier month is shorter, so from 31 March the
        // start becomes 28 or 29 February.
        cStart.add(Calendar.MONTH,-1);
        cStart.set(Calendar.HOUR_OF_DAY,0);
        cStart.set(Calendar.MINUTE,0);
        cStart.set(Calendar.SECOND,0);
        cStart.set(Calendar.MILLISECOND,0);
        startDate = cStart.getTime();

        // cStart is reused for the end bound and is first reset to the current moment.
        cStart.setTime(new Date());
        cStart.set(Calendar.HOUR_OF_DAY,23);
        cStart.set(Calendar.MINUTE,59);
        cStart.set(Calendar.SECOND,59);
        cStart.set(Calendar.MILLISECOND,999);
        endDate = cStart.getTime();

        list = (ListView) findViewById(R.id.menuList);
        // MonthAdapter queries storage in its constructor, so it must be created after both dates
        // above are assigned.
        MonthAdapter mic = new MonthAdapter(this);
        list.setAdapter(mic);
        // The empty view is added over the whole content. setEmptyView then shows it only while
        // the adapter has no rows and hides the list during that time.
        View viewList = getLayoutInflater().inflate(R.layout.analysis_transactions_list_empty, null, false);
        this.addContentView(viewList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setEmptyView(viewList);

        final Button selectDateStart = (Button) findViewById(R.id.dateStart);
        selectDateStart.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current start is passed in, and true marks the dialog as editing the start;
                // both buttons use the same fragment tag.
                new DatePickerFragment(startDate, true).show(getFragmentManager(), "datePicker");
            }
        });

        final Button selectDateEnd = (Button) findViewById(R.id.dateEnd);
        selectDateEnd.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerFragment(endDate, false).show(getFragmentManager(), "datePicker");
            }
        });

        selectDateStart.setText(dateFormat.format(startDate));
        selectDateEnd.setText(dateFormat.format(endDate));


    }

    /**
     * An inner class, so it reads the static range and the activity's dateTimeFormat field. It
     * keeps a snapshot of the rows, which only its notifyDataSetChanged refreshes.
     */
    class MonthAdapter extends BaseAdapter {

        Context context;
        List<Transaction> transactions;

        public MonthAdapter(Context applicationContext) {
            this.context = applicationContext;
            transactions = AppStorage.TransactionHandler.getTransactionsInRange(startDate,endDate);
        }

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int i) {
            return transactions.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A recycled row is reused as it is. A new row is inflated with the parent passed for
            // its layout params but not attached to it.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.transaction_journal_item, viewGroup, false);
            }

            Transaction transaction = (Transaction) getItem(i);

            // Date and Time
            TextView dateTimeView = (TextView) view.findViewById(R.id.transactionDate);
            dateTimeView.setText(dateTimeFormat.format(transaction.getTime()));

            // User name
            TextView userView = (TextView) view.findViewById(R.id.transactionUser);
            // If the transaction has no user, or the lookup throws or returns null, the catch
            // shows a fixed placeholder name instead.
            try {
                User user = AppStorage.UserHandler.getUser(transaction.getUser().getId());
                userView.setText(user.getName());
            } catch (Exception ex) {
                userView.setText("Fake name");
            }

            // total
            TextView totalView = (TextView) view.findViewById(R.id.transactionTotal);
            // A non-null, non-zero amount goes through convert; anything else shows getAmountSec
            // through convertSec. BigDecimal.equals also compares scale, so 0.00 is not equal to
            // ZERO and takes the first branch. If either conversion throws, the text keeps
            // whatever it held before.
            if (transaction.getAmount() != null && !transaction.getAmount().equals(BigDecimal.ZERO))
                try {
                    totalView.setText(BillingUtils.convert(transaction.getAmount()));
                } catch (Exception ex) {
                }
            else try {
                totalView.setText(BillingUtils.convertSec(transaction.getAmountSec()));
            } catch (Exception ex) {
            }

            // note
            TextView noteView = (TextView) view.findViewById(R.id.transactionNote);
            // The note is cleared explicitly because rows are recycled; without this, an empty
            // note would show the text of an earlier row.
            if (transaction.getNote() != null && !transaction.getNote().isEmpty())
                noteView.setText(transaction.getNote());
            else
                noteView.setText("");

            return view;
        }


        /**
         * Storage is queried again before super, so the list redraws from the rows in the current
         * startDate to endDate range.
         */
        @Override
        public void notifyDataSetChanged() {
            transactions = AppStorage.TransactionHandler.getTransactionsInRange(startDate,endDate);
            super.notifyDataSetChanged();
        }

    }

    /**
     * Static and public with a no-argument constructor, so the framework can recreate it. It
     * writes the picked day back into the activity's static range.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        Date date;
        /**
         * A Boolean object rather than a primitive, so null marks an instance that was recreated
         * through the empty constructor.
         */
        Boolean start;

        /** Used by the framework when it restores the fragment, e.g. after a rotation. */
        public DatePickerFragment() {
        }

        /**
         * Only the start flag goes into the arguments. The date itself is not saved and is read
         * again from the static fields after a restore.
         */
        public DatePickerFragment(Date date, Boolean start) {
            this.date = date;
            this.start = start;
            Bundle args = new Bundle();
            args.putBoolean("start", start);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A restored fragment has only its arguments. It shows the current startDate or
            // endDate, whichever it edits.
            if (start == null) {
                start = getArguments().getBoolean("start");
                date = start ? startDate : endDate;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month passes
            // through unchanged.
            return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker datePicker, int y, int m, int d) {
            Calendar c = Calendar.getInstance();
            // Setting year, month and day keeps the current time fields. MILLISECOND is not set
            // below, so it keeps the value from the moment the calendar was created.
            c.set(y, m, d);
            if (start) {
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                // A new start is kept only if it is strictly before endDate; otherwise it is
                // dropped and the old start stays. With the end at 10 March 23:59:59, picking 11
                // March is ignored, while 10 March is accepted.
                if (c.getTime().compareTo(endDate) < 0)
                    startDate = c.getTime();
            } else {
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                // A new end is kept only if it is after startDate, so picking the start day itself
                // works: 23:59:59 on that day is later than its 00:00:00.
                if (c.getTime().compareTo(startDate) > 0)
                    endDate = c.getTime();
            }
            // The buttons live in the activity layout, not in the dialog fragment
            Button bStart = (Button) getActivity().findViewById(R.id.dateStart);
            Button bEnd = (Button) getActivity().findViewById(R.id.dateEnd);
            // Both labels are rewritten from the stored dates, so a rejected pick leaves the
            // buttons showing the unchanged range. The adapter is then reloaded through the static
            // list.
            bStart.setText(dateFormat.format(startDate));
            bEnd.setText(dateFormat.format(endDate));
            ((MonthAdapter) list.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * An instance field that MonthAdapter reads for each row's timestamp; it formats date and time
     * in the default locale style.
     */
    private DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();
}
