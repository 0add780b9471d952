/*
 * Hosts the main screen and links its top bar, right-hand pane and left-pane bill to hardware
 * scanner input, product search and customer selection. Key releases go to the barcode decoder
 * chosen by the fragment that currently fills the right pane. Two autocomplete bars swap into the
 * top bar on demand. The product bar turns a chosen price-list item into a button action. The
 * customer bar and the static setCustomer both append the found customer to the parallel lists in
 * IntentUtils, then recompute the static mBillPrice and ask the pay screen to redraw. The search
 * bars, the customer service and the bill price are static, so every instance and the static
 * helpers share them.
 */
package cz.pelraren.pexeso.ui.activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.CustomersEntity;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.ComercialList;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik_karta;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.utils.Customers.CustomersUtils;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import cz.pelraren.pexeso.core.utils.Scanner.BarcodeScanner;
import cz.pelraren.pexeso.core.utils.ToastManager;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.CustomerWhispererAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.adapter.spinner.WhispererAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.fragment.LoginFragment;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.OrdersFragment;
import cz.pelraren.pexeso.ui.fragment.screen.PayFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener,
        KeyEvent.Callback, APICallListener , DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay, JACMessageAdapter.OnItemClick, DJAcceptOrderInterface, ServiceConnection, SerialListener {

    /**
     * Bill price for loyal customers
     */
    public static BigDecimal mBillPrice = BigDecimal.ZERO;
    AppCompatTextView get;
    /**
     * One shared helper serves both customer lookups, by id in the customer bar and by card in
     * setCustomer; both return the customer fields as a list of strings.
     */
    protected static CustomersUtils AddService = new CustomersUtils();
    public ViewGroup mTopBar;
    public ViewGroup mTopBar2;
    public TextView mTxtSection;
    public static PexesoButtonProperties mButtonPropeties;
    /**
     * Search bar implemented with AutoCompleteTextView
     */
    private static AutoCompleteTextView mSearchBar;
    /**
     * Customer search bar; it is hidden again as soon as a suggestion is picked.
     */
    private static AutoCompleteTextView mSearchBar2;

    private static ComercialList list;

    /**
     * Its runtime type decides in onKeyUp which decoder receives key codes.
     */
    protected Fragment mRightPaneFragment;

    public static Context context;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (PrefUtils.isBarCodeScanner() && mRightPaneFragment instanceof OrdersFragment) {
            BarcodeScanner.decodeASCII(keyCode);
            return super.onKeyUp(keyCode, event);
        } else if (PrefUtils.getCustomersUsed() && mRightPaneFragment instanceof PayFragment) {
            BarcodeScanner.decodeASCIICustomers(keyCode, event, false);
            return super.onKeyUp(keyCode, event);
        } else if (mRightPaneFragment instanceof LoginFragment) {
            BarcodeScanner.decodeASCIICustomers(keyCode, true);
            return super.onKeyUp(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows or hides the top bar
     */
    public void setTopBarVisible(boolean visible) {
        mTopBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTopBarsGone() {
        mTopBar.setVisibility(View.GONE);
        mTopBar2.setVisibility(View.GONE);
    }

    /**
     * Returns the measured height of the top bar, or 0 when it is gone
     */
    public int getMeasuredHeightOfTopBar() {
        // INVISIBLE still takes layout space, so its measured height counts; only GONE gives 0.
        return mTopBar.getVisibility() == View.VISIBLE || mTopBar.getVisibility() == View.INVISIBLE ? mTopBar.getMeasuredHeight() : 0;
    }

    @SuppressWarnings("deprecation")
    public void showSearchBar() {
        // Skipping an already visible bar keeps it from rebuilding the adapter and listener on
        // every call.
        if (mSearchBar.getVisibility() != View.VISIBLE) {

            mTxtSection.setVisibility(View.GONE);
            mSearchBar.setVisibility(View.VISIBLE);
            // Vertical shop layouts get 12sp text so the bar fits the narrower top bar.
            if (PrefUtils.getAppType() == AppType.SHOP && PrefUtils.getScreenOrientation().equals("vertical")) {
                mSearchBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            mSearchBar.requestFocus();
            // suggest after three typed characters
            mSearchBar.setThreshold(3);
            // Java matches the listed cases first, whatever their order, so the default branch
            // only applies to themes other than 0, 2, 3, 4 and 5, for example 1.
            switch (PrefUtils.getTheme()) {
                case 0:
                    mSearchBar.setTextColor(Color.BLACK);
                    break;
                default:
                    mSearchBar.setTextColor(Color.WHITE);
                    if (PrefUtils.isShop()) {
                        mSearchBar.setTextColor(App.getColors(R.color.white));
                    }
                    break;
                case 2:
                    mSearchBar.setTextColor(Color.WHITE);
                    break;

                case 3:
                    mSearchBar.setTextColor(Color.BLACK);
                    break;
                case 4:
                    mSearchBar.setTextColor(Color.WHITE);
                    break;
                case 5: // lady park
                    mSearchBar.setTextColor(App.getColors(R.color.lady_park));
                    break;
            }


            // set the listener for item click from suggestions
            mSearchBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter holds PriceListItem objects, so the cast matches what
                    // WhispererAdapter was given below.
                    PriceListItem item = (PriceListItem) parent.getItemAtPosition(position);
                    final PexesoButton button = PexesoButtonFactory.newItemButton(App.getContext(),
                            ColorPalette.GROUP_TURQUOISE, -1, Coordinator.AUTO_COORDS,
                            PexesoButton.getButtonSizeNormal(), item);
                    // The text is cleared and the keyboard hidden before the action runs, so the
                    // bar is ready for the next search.
                    mSearchBar.setText("");

                    InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                   imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
                   processAction(button);
                }
            });

            List<PriceListItem> priceList = AppCache.PriceListItemHandler.getAllItems();
            // The price symbol comes from a locale built from the main currency language and the
            // country; Currency.getInstance throws IllegalArgumentException when that locale has
            // no supported country.
            Locale locale = new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry());
            Currency currency = Currency.getInstance(locale);
            // Suggestions are built from every cached price-list item each time the bar is shown.
            WhispererAdapter adapter = new WhispererAdapter(getApplicationContext(), priceList, currency.getSymbol(locale));
            mSearchBar.setAdapter(adapter);
        }
    }

    public void showSearchBarForCustomers(List<CustomersEntity> suggestions) {
        if (mSearchBar2.getVisibility() != View.VISIBLE) {
            mSearchBar2.setVisibility(View.VISIBLE);
            mSearchBar2.requestFocus();
            // suggest after three typed characters
            mSearchBar2.setThreshold(3);


            // Same theme-to-color rules as the product bar, so both bars look the same.
            switch (PrefUtils.getTheme()) {
                case 0:
                    mSearchBar2.setTextColor(Color.BLACK);
                    break;
                default:
                    mSearchBar2.setTextColor(Color.WHITE);
                    if (PrefUtils.isShop()) {
                        mSearchBar2.setTextColor(App.getColors(R.color.white));
                    }
                    break;
                case 2:
                    mSearchBar2.setTextColor(Color.WHITE);
                    break;

                case 3:
                    mSearchBar2.setTextColor(Color.BLACK);
                    break;
                case 4:
                    mSearchBar2.setTextColor(Color.WHITE);
                    break;
                case 5: // lady park
                    mSearchBar2.setTextColor(App.getColors(R.color.lady_park));
                    break;
            }

            // set the listener for item click from suggestions
            mSearchBar2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CustomersEntity suggestion = (CustomersEntity) parent.getItemAtPosition(position);

                    try {
                        String selectedID = suggestion.getCustomersId();
                        List<String> UserInfo = AddService.getCustomerById(selectedID);
                        // A first field equal to "nullik" means no customer was matched, and
                        // nothing is added.
                        if (!UserInfo.get(0).equals("nullik")) {

                            // The seven fields go into seven parallel lists at the same index, so
                            // any later change must append to all of them together or the lists
                            // fall out of step.
                            IntentUtils.idzakaznik.add(Integer.parseInt(UserInfo.get(0)));//id

                            IntentUtils.zakaznik_name.add(UserInfo.get(1));//name

                            IntentUtils.zakaznik_note.add(UserInfo.get(2));//note

                            IntentUtils.zakaznik_sale.add(UserInfo.get(3));//sale

                            IntentUtils.zakaznik_adress.add(UserInfo.get(4));//adress

                            IntentUtils.zakaznik_phone.add(UserInfo.get(5));//phone

                            IntentUtils.zakaznik_card.add(UserInfo.get(6));//card


                            // The new customer becomes the active one. For example, with two
                            // customers already stored the lists grow to size 3 and pos becomes 2.
                            IntentUtils.pos = IntentUtils.idzakaznik.size() - 1;
                            IntentUtils.active = true;

                            ToastManager.addToast(getRunningInstance(), "", UserInfo.get(1) + " " + App.getStr(R.string.have_been_add), -1, 5, true);
                        }
                    } catch (RemoteException e) {


                        // If the customer service call fails remotely, the user is sent to a store
                        // listing through ACTION_VIEW instead.
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.awis.pexeso.customers"));

                        PexesoActivity.this.startActivity(marketIntent);
                    }

                    // The price is cleared before the recount, so an old total never stays after a
                    // customer change.
                    mBillPrice = BigDecimal.ZERO;
                    List<Zakaznik_karta> kartaSale = AppStorage.getZakaznikCard(suggestion.getKarta());
                    if (kartaSale != null && kartaSale.size() > 0) {
                        // Any card records found for the suggestion's card make every bill item's
                        // discount zero before the bill is redrawn.
                        getRunningInstance().getLeftPaneFragment().setDiscountToAllBillItem(new BigDecimal(0));
                    }


                    getRunningInstance().getLeftPaneFragment().getAdapter().notifyDataSetChanged();

                    // Posting to the list view runs the recount after the pending refresh, so the
                    // adapter returns the updated items.
                    getRunningInstance().getLeftPaneFragment().getListView().post(new Runnable() {
                        @Override
                        public void run() {
                            List<BillItem> billItems = getRunningInstance().getLeftPaneFragment().getAdapter().getBillItems();
                            if (billItems != null && !billItems.isEmpty())
                                mBillPrice = BillingUtils.sumOfBill2(billItems.get(0).getBillID());
                            // The cast fails when the right pane is not the pay screen, and the
                            // exception is ignored, so only the price is updated.
                            try {
                                ((PayFragment) getRunningInstance().getRightPaneFragment()).redrawWithNewPriceCust();
                            } catch (Exception e) {
                            }
                        }
                    });

                    mSearchBar2.setText("");
                    InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchBar2.getWindowToken(), 0);
                    // Unlike the product bar, this bar is hidden after a pick, so
                    // showSearchBarForCustomers must be called again for the next customer.
                    mSearchBar2.setVisibility(View.GONE);
                }
            });

            // set adapter for suggestions
            CustomerWhispererAdapter adapter = new CustomerWhispererAdapter(getApplicationContext(), suggestions);
            mSearchBar2.setAdapter(adapter);
            mSearchBar2.onWindowFocusChanged(true);
        }
    }

    /**
     * Attaches a customer looked up by the card code in objednavka. It follows the same
     * append-and-recount steps as a pick in the customer bar. An unknown card or any exception
     * ends with a card_not_valid toast.
     */
    public static void setCustomer(String objednavka) {
        List<String> UserInfo = new ArrayList<>();
        try {
            // The raw code is shown before trimming; a failure in this block is ignored, and the
            // lookup still runs.
            Toast.makeText(App.getContext(), objednavka, Toast.LENGTH_LONG).show();
            objednavka = objednavka.trim();
        } catch (Exception e) {

        }
        try {

            UserInfo = AddService.getCustomersByCard(objednavka);
            // A null or empty result counts as an invalid card, the same as a "nullik" first
            // field.
            if (UserInfo != null && !UserInfo.isEmpty()) {

                if (!UserInfo.get(0).equals("nullik")) {

                    IntentUtils.idzakaznik.add(Integer.parseInt(UserInfo.get(0)));
                    IntentUtils.zakaznik_name.add(UserInfo.get(1));
                    IntentUtils.zakaznik_note.add(UserInfo.get(2));
                    IntentUtils.zakaznik_sale.add(UserInfo.get(3));
                    IntentUtils.zakaznik_adress.add(UserInfo.get(4));
                    IntentUtils.zakaznik_phone.add(UserInfo.get(5));
                    IntentUtils.zakaznik_card.add(UserInfo.get(6));

                    // Points the active customer at the entry just appended, as in the customer
                    // bar.
                    IntentUtils.pos = IntentUtils.idzakaznik.size() - 1;
                    IntentUtils.active = true;
                    ToastManager.addToast(getRunningInstance(), "", UserInfo.get(1) + " " + App.getStr(R.string.have_been_add), -1, 5, true);

                    mBillPrice = BigDecimal.ZERO;
                    getRunningInstance().getLeftPaneFragment().getAdapter().notifyDataSetChanged();
                    // Unlike the customer bar, the recount is queued with runOnUiThread, not
                    // posted to the list view.
                    getRunningInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<BillItem> billItems = getRunningInstance().getLeftPaneFragment().getAdapter().getBillItems();
                            if (billItems != null && !billItems.isEmpty())
                                mBillPrice = BillingUtils.sumOfBill2(billItems.get(0).getBillID());
                            try {
                                ((PayFragment) getRunningInstance().getRightPaneFragment()).redrawWithNewPriceCust();
                            } catch (Exception e) {
                            }
                        }
                    });


                } else
                    Toast.makeText(App.getContext(), App.getContext().getString(R.string.card_not_valid), Toast.LENGTH_SHORT).show();

            } else
                Toast.makeText(App.getContext(), App.getContext().getString(R.string.card_not_valid), Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
            // Any exception, such as a non-numeric id in Integer.parseInt, is logged and reported
            // as an invalid card.
            App.logE(e);
            Toast.makeText(App.getContext(), App.getContext().getString(R.string.card_not_valid), Toast.LENGTH_SHORT).show();
        }

    }

    public void showSearchButton() {
        // The left pane re-renders one of its buttons as a search button.
        getLeftPaneFragment().renderTransferOrRevenueButtonAsSearchmButton();

    }


    public void HideSearchBar() {
        try {
            // Only a visible bar is restored; the top bar text is reset to the logged-in user's
            // name, and a failure there is ignored.
            if (mSearchBar.getVisibility() == View.VISIBLE) {
                try {
                    setTopBarDate(PrefUtils.getLoggedUser().getName());
                } catch (Exception e) {
                }
                mTxtSection.setVisibility(View.VISIBLE);
                // Hiding the bar, clearing the selection and clearing the text reverse what
                // showSearchBar set up, so the next show starts empty.
                mSearchBar.setVisibility(View.GONE);
                mSearchBar.clearListSelection();
                mSearchBar.setText("");
                InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Holds the properties last passed to processAction(Action, PexesoButtonProperties).
     */
    private static PexesoButtonProperties billButtonProperties;

    /**
     * Puts the action on an existing button; if reading or setting its style throws, for example
     * on a null button, a fresh button is built through processAction(Action).
     */
    public void processAction(Action action, PexesoButton button) {
        try {
            button.getStyle().setAction(action);
        } catch (Exception e) {
            processAction(action);
            return;
        }


        processAction(button);
    }

    public void processAction(Action action) {
        // Default properties are enough when only the action matters.
        PexesoButton button = new PexesoButton(App.getContext(), new PexesoButtonProperties());
        button.getStyle().setAction(action);

        processAction(button);
    }

    public void processAction(Action action, PexesoButtonProperties b) {
        PexesoButton button = new PexesoButton(App.getContext(), b);
        button.getStyle().setAction(action);
        // The properties are kept in billButtonProperties before the button is processed.
        billButtonProperties = b;
        processAction(button);
    }

    public static PexesoButtonProperties getmButtonPropeties() {
        return mButtonPropeties;
    }

    public static void hideNavigationButtons() {

        View decorView = getRunningInstance().getWindow().getDecorView();

    }


    public boolean personal = false;

    /**
     * Reports the personal flag, which defaults to false.
     */
    public boolean getPersonal() {
        try {
            return personal;
        } catch (Exception e) {
            return false;
        }
    }

}
