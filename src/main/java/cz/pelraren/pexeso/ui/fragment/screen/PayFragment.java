/*
 * Runs the payment screen for a bill. It works out the amount due, lays out payment, total,
 * change, split, VAT or EET and discount buttons around a numeric keypad, and keeps their texts in
 * step as digits are typed. The total lives in the static mActualBillPrice, which
 * setCorrectBillPrice fills before buttons are built or refreshed. Keypad digits build the static
 * mPaidPrice, and the change is derived from it, less any meal-ticket amount held by
 * LeftPaneFragment. solvePaymentRecord and setsOtherCurrencyHistoryForPrint turn the same static
 * state into OtherCurrencyHistory records, which are saved, parked for a down payment, or kept for
 * printing.
 */
package cz.pelraren.pexeso.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.DisplayPX.BillItemEntity;
import cz.pelraren.pexeso.core.Entity.DisplayPX.MessageEtity;
import cz.pelraren.pexeso.core.Entity.Ipos.IposTotal;
import cz.pelraren.pexeso.core.Entity.Ipos.Total;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.Comercial;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Stats.OtherCurrencyHistory;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.display.CustomDisplay;
import cz.pelraren.pexeso.core.print.display.CustomerDispleyUtils;
import cz.pelraren.pexeso.core.print.display.IPOS;
import cz.pelraren.pexeso.core.print.display.PX;
import cz.pelraren.pexeso.core.utils.IntentUtils;
import cz.pelraren.pexeso.core.utils.ToastManager;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.listener.view.KeyboardButtonListener;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;
import cz.pelraren.pexeso.ui.view.helper.PointO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Receives keypad presses through KeyboardButtonListener. Much of its state is static, so the
 * static record builders at the end can read the price and the typed amount without an instance.
 * Because that state is static, it carries over between instances until something resets it.
 */
public class PayFragment extends PexesoBaseFragment implements KeyboardButtonListener {

    public static final String TAG = "PayFragment";

    /**
     * The bill total in the main currency. setCorrectBillPrice sets it, and redrawWithNewPriceCust
     * can also set it. It is null until one of them has run, so the text-button builders and the
     * static record methods need such a call first.
     */
    public static BigDecimal mActualBillPrice;
    /**
     * The button showing the amount due. drawForFirstTimeTextButtons replaces it on each draw, and
     * the redraw methods and payWithMealTickets rewrite its text in place.
     */
    public PexesoButton mSumTxtButton;
    public static BigDecimal mGiven2 = BigDecimal.ZERO;


   /**
    * The total converted into the other currency. It stays null until drawForFirstTimeTextButtons
    * runs, which is why payWithMealTickets checks it before use.
    */
   private PexesoButton mSumOtherCurrencyTxtButton;
    /**
     * Passed to PexesoButtonFactory.getKeyboardLayout as the size of each keypad key.
     */
    public static final int KEYBOARD_BUTTON_SIZE = 3;
   private PexesoButton mVATButton;
    /**
     * The amount given, as typed: plain digits with no separator, or empty when nothing has been
     * typed. Several methods parse it with new BigDecimal, so it must stay a digit string or be
     * empty. redrawTextButtonsCurrency sets it to "0" rather than to empty.
     */
    public static String mPaidPrice = "";
   public static  String mPaidPrice2 = "";

    private PexesoButton backBtn;

    private PexesoButton reminderBtn;
    private static boolean sOtherCurrency = false;
    /**
     * A payment record parked by a down payment in solvePaymentRecord. The next call to
     * solvePaymentRecord saves it and clears it, and getParkedAccepted reads its accepted amount
     * while it is set.
     */
    static OtherCurrencyHistory sOtherCurrencyHistory = null;


    /**
     * The alpha used for dimmed buttons: 0.7 when the theme is 1 in shop mode, otherwise 0.15. It
     * is read once per instance, so a theme change only takes effect for a new fragment.
     */
    private final float mAlpha = PrefUtils.getTheme() == 1 && PrefUtils.isShop() ? 0.7f : 0.15f;


    /**
     * Returns the shared static total. This is null if setCorrectBillPrice has not run yet.
     */
    public static BigDecimal getPrice() {
        return mActualBillPrice;
    }

    private PexesoButton mCustomerButton;
    private PexesoButton mPredtisk;
    private PexesoButton mToReturnButton;
    /**
     * These negative ids tag the text buttons so mHierarchyOfButtons.update can locate each one
     * again. The discount percent buttons take mDiscountButtonId - 6 - i, which for i from 0 to 4
     * gives -10 to -14. Those values lie below -7, so they do not clash with the ids declared
     * here.
     */
    private final int mSumButtonId = -1;
    private final int mPaidButtonId = -2;
    private final int mSplitButtonId = -3;
    private final int mDiscountButtonId = -4;
    private final int mDiscountItemButtonId = -5;
    private final int mSumOtherButtonId = -6;
    private final int mVATButtonId = -7;
    /**
     * The percentages for the first four quick-discount buttons. Button i uses mDiscounts[i], and
     * setVisibilityDiscountButtons passes both the value and the index i to the action.
     */
    private final int[] mDiscounts = {5, 10, 15, 25};
    /**
     * Equals the length of mDiscounts. The build loops run from 0 to this value inclusive, which
     * makes five buttons: the four percentages plus an own-discount button at index 4.
     */
    private final int mDiscountButtonsCount = 4;
    /**
     * Rebuilt on every draw. drawForFirstTimeTextButtons clears it first, so
     * mDiscountButtons.get(i) in its loop is the button just added.
     */
    private List<PexesoButton> mDiscountButtons = new ArrayList<>();
    private PexesoButton mDiscountButton;
    private PexesoButton mSplitButton;
    private PexesoButton mDiscountItemButton;
    /**
     * True while the percent buttons carry live actions. setVisibilityDiscountButtons sets it, and
     * getVisibilityDiscountButtons reports it.
     */
    private boolean mPercentButtonsActive = false;
    private boolean mDiscountButtonActive = false;
    private boolean mDiscountItemButtonActive = false;
    private int selectedDiscount = 0;
    /**
     * The last record built by setsOtherCurrencyHistoryForPrint. This class only stores it and
     * never saves it.
     */
    public static OtherCurrencyHistory sOtherCurrencyHistoryForPrint =null;
    public boolean requestFocusDiscount = false;
    /**
     * The absolute VAT rates from storage in their stored order, plus the bill's rate if that rate
     * is missing from storage. It is static and rebuilt by setupVATs, and VATIndex points into it.
     */
    private static List<BigDecimal> VATsBigDecimal;
    private static int VATIndex;



    /**
     * Prepares the screen for a fresh payment: it clears the typed amount and the meal-ticket
     * amount, sets up the left pane for shop or other mode, loads the total and the VAT list, and
     * paints the background for the theme. setupVATs must run before any code that reads
     * VATsBigDecimal.get(VATIndex).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
new PexesoActivity().getTopPanel2FragmentView().setVisibility(View.VISIBLE);


        // Activity.runOnUiThread runs the block at once on the UI thread and otherwise posts it.
        // In either case it blanks both the typed amount and the input field.
        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPaidPrice = "";
                PexesoActivity.getRunningInstance().setTextToInput("");
            }
        });

        // Starts the meal-ticket amount at zero, so that the subtractions of getPaidWithTickets in
        // the price and change calculations begin clean for this bill.
        LeftPaneFragment.setPaidWithTickets(BigDecimal.ZERO);

        if (PrefUtils.isShop()) {
            getLeftPaneFragment().showPanel();
            getLeftPaneFragment().setHeaderVisible(true);
        } else {
            getLeftPaneFragment().setVisible(true);
            getLeftPaneFragment().hideLeftPanelButtons();
        }

        if (isPersonal()) {
            getPexesoActivity().setTopBar("", "", "");
        }

        setCorrectBillPrice();
        setupVATs();
        // If formatting the amount throws, the exception is ignored and the screen still opens. In
        // personal mode the input field is simply blanked.
        try {
            getPexesoActivity().setTextToInput(!isPersonal() ? BillingUtils.convert2(mPaidPrice) : "");
        } catch (Exception ignore) {
        }

        // Theme 1 and unknown themes share one branch, in which shop mode replaces the background
        // set just before. The cases written after default are still matched by their value.
        switch (PrefUtils.getTheme()) {
            case 0:
                view.setBackgroundResource(android.R.color.white);
                break;
            case 1:
            default:
                view.setBackgroundResource(R.color.bg_global);
                if (PrefUtils.isShop()) {
                    view.setBackgroundResource(R.color.mdtp_done_disabled_dark);
                }
                break;

            case 2:
                view.setBackgroundResource(R.color.awis_background);
                break;

            case 3:
                view.setBackgroundResource(R.color.fresh_background);
                break;

            case 4:
                view.setBackgroundResource(R.color.coffe_background);
                break;
            case 5:
                view.setBackgroundResource(R.color.lady_background);
                break;

        }

        return view;
    }


    @Override
    protected void loadDefaults() {

    }

    @Override
    public int getScreenConfigId() {
        return -1;
    }

    /**
     * Fills mHierarchyOfButtons with the screen's buttons. Gastro, shop and MC modes get the
     * motto, back, payment, text and discount buttons and the keypad, while personal mode gets a
     * shorter set. The two mode checks are independent of each other.
     */
    @Override
    protected void loadCenter() {
     // Coordinator.reinit runs while the top panel view is visible, and the panel is hidden right
     // after it. The reinit therefore measures the layout with the panel shown.
     new  PexesoActivity().getTopPanelFragmentView().setVisibility(View.VISIBLE);
     Coordinator.reinit(getPexesoActivity());
        new  PexesoActivity().getTopPanelFragmentView().setVisibility(View.GONE);

        if (isGastro() || isShop() || isMC()) {

            // The motto button spans from (-9,-4) with a size of (9,4). redrawMotoButton later
            // refreshes its text from the preferences.
            reminderBtn = PexesoButtonFactory.newMoto(getPexesoActivity(),ColorPalette.LR_GREEN_LIGHT, new Point(-9,-4), new Point( 9, 4), PrefUtils.getMotto(), " ");

            reminderBtn.getStyle().setButtonVisualType(9);

            backBtn = PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(0, 0), new Point(4, 4));

            add(reminderBtn);
            add(backBtn);


            // When payment confirmation is off, the fast variants of the payment buttons are
            // added, and otherwise the regular variants. Each one gets both the actual bill's id
            // and the virtual bill's id. Card, meal-ticket and invoice payment appear only when
            // their own preference is on.
            if (!PrefUtils.isConfirmPayment()) {
                add(PexesoButtonFactory.newPayCashButtonFast(getPexesoActivity(), getmActualBill().getBillID(), getLeftPaneFragment().getVirtualBill().getBillID()));
                if (PrefUtils.isPlatbaKartou()) {
                    add(PexesoButtonFactory.newPayByCardButtonFast(getPexesoActivity(), getmActualBill().getBillID(), getLeftPaneFragment().getVirtualBill().getBillID()));
                }
                if (PrefUtils.isPlatbaStravenkami()) {
                    add(PexesoButtonFactory.newPayByTicketButtonFast(getPexesoActivity(), getmActualBill().getBillID(), getLeftPaneFragment().getVirtualBill().getBillID()));
                }
                if (PrefUtils.isModulFakturace()) {

                    add(PexesoButtonFactory.newPayInvoiceButtonFast(getActivity(), getmActualBill().getBillID(), getLeftPaneFragment().getVirtualBill().getBillID()));
                }
            } else {
                add(PexesoButtonFactory.newPayCashButton(getPexesoActivity(), getmActualBill().getBillID(), getLeftPaneFragment().getVirtualBill().getBillID()));
                if (PrefUtils.isPlatbaKartou()) {
                    add(PexesoButtonFactory.newPayByCardButton(getPexesoActivity(), getmActualBill().getBillID(), getLeftPaneFragment().getVirtualBill().getBillID()));
                }
                if (PrefUtils.isPlatbaStravenkami()) {
                    add(PexesoButtonFactory.newPayByTicketButton(getPexesoActivity(), getmActualBill().getBillID(), getLeftPaneFragment().getVirtualBill().getBillID()));
                }
                if (PrefUtils.isModulFakturace()) {
                    add(PexesoButtonFactory.newPayInvoiceButton(getActivity(), getmActualBill().getBillID(), getLeftPaneFragment().getVirtualBill().getBillID()));
                }
            }

            // Must come before the adds below, because it is what creates mVATButton,
            // mSumTxtButton and the other text and discount buttons that those adds put on screen.
            drawForFirstTimeTextButtons(new Point(0, 0));
            // In MC mode the VAT button is built but not added.
            if (!isMC()) {
                add(mVATButton);
            }

            // The customer and pre-print buttons are built every time, but they are added only
            // when customers are in use or when EET is both used and licensed.
            if (PrefUtils.getCustomersUsed()) {
                add(mCustomerButton);
            }
            if (PrefUtils.isEetUse()&&PrefUtils.isEetModul()) {
                add(mPredtisk);
            }
            add(mSumTxtButton);
            add(mToReturnButton);
            add(mSplitButton);
            add(mSumOtherCurrencyTxtButton);
            // 9 = discount permission
            if (User.hasPermission(9)) {

                add(mDiscountButton);
                add(mDiscountItemButton);
                for (PexesoButton b : mDiscountButtons) {
                    add(b);
                }

                // The discount buttons start out with no action and dimmed.
                // setDiscountButtonActive or setDiscountItemButtonActive enables them later.
                setVisibilityDiscountButtons(false);

            }

            ColorPalette panel;
            switch (PrefUtils.getTheme()) {
                case 2:
                    panel = ColorPalette.AWIS_PANEL;
                    break;
                case 3:
                    panel = ColorPalette.FRESH_GROUP;
                    break;
                case 4:
                    panel = ColorPalette.COFFE_GROUP;
                    break;
                case 5:
                    panel = ColorPalette.LADY_ITEM5;
                    break;

                default:
                    if (PrefUtils.isShop()) {
                        panel = ColorPalette.DARK_GRAY;
                    } else {
                        panel = ColorPalette.WHITE;
                    }
            }
            // Adds the keypad with its origin at (-9,0), dimmed by mAlpha, using gray keys on a
            // white base.
            addAll(PexesoButtonFactory.getKeyboardLayout(getPexesoActivity(), new Point(-9, 0), KEYBOARD_BUTTON_SIZE, true, mAlpha, ColorPalette.LR_GRAY, ColorPalette.WHITE));

        }


        // Personal mode adds back, cash and the optional card and ticket buttons. After drawing
        // the text buttons it adds only the split button, although the others are still built.
        if (isPersonal()) {
            add(PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(0, 0), new Point(4, 4)));

            add(PexesoButtonFactory.newPayCashButton(getPexesoActivity(), getmActualBill().getBillID(), getLeftPaneFragment().getVirtualBill().getBillID()));
            if (PrefUtils.isPlatbaKartou()) {
                add(PexesoButtonFactory.newPayByCardButton(getPexesoActivity(), getmActualBill().getBillID(), getLeftPaneFragment().getVirtualBill().getBillID()));
            }
            if (PrefUtils.isPlatbaStravenkami()) {
                add(PexesoButtonFactory.newPayByTicketButton(getPexesoActivity(), getmActualBill().getBillID(), getLeftPaneFragment().getVirtualBill().getBillID()));
            }


            drawForFirstTimeTextButtons(new Point(0, 0));
            add(mSplitButton);
        }

    }

    /**
     * Builds the list of VAT rates and selects the bill's rate, matching with compareTo so that
     * scale is ignored (21 and 21.00 count as equal). For example, stored rates 21, 15 and 10 with
     * a bill rate of 15.00 give VATIndex 1, while a bill rate of 12 is appended, giving [21, 15,
     * 10, 12] and VATIndex 3. The bill rate is compared without abs, so -21 does not match 21 and
     * is appended.
     */
    private void setupVATs() {
        VATsBigDecimal = new ArrayList<>();
        List<VAT> vAT = AppStorage.VATHandler.getAll();
        for (int i = 0; i < vAT.size(); i++) {
            VAT vat = vAT.get(i);
            VATsBigDecimal.add(vat.getVat().abs());
        }

        BigDecimal billVat = getLeftPaneFragment().getCurrentSelectedVat();

        // find the correct VAT
        for (int i = 0; i < VATsBigDecimal.size(); i++) {
            if (billVat.compareTo(VATsBigDecimal.get(i)) == 0) {
                VATIndex = i;
                return;
            }
        }

        // if we didn't find correct it in our list then add it
        VATsBigDecimal.add(billVat);
        VATIndex = VATsBigDecimal.size() - 1;
    }

    /**
     * Sets mActualBillPrice and pushes the total to a customer display when one is configured.
     * Split mode sums the virtual bill, and otherwise the actual bill is summed. Any exception is
     * logged, and the price keeps whatever was assigned before the failure.
     */
    public void setCorrectBillPrice() {
        try {
            if (PexesoActivity.getRunningInstance().getLeftPaneFragment().isSplitMode()) {
                mActualBillPrice = BillingUtils.sumOfBill2(PexesoActivity.getRunningInstance().getLeftPaneFragment().getVirtualBill().getBillID());

            } else {
                mActualBillPrice = BillingUtils.sumOfBill2(getmActualBill().getBillID());
                // Falls back to the left-pane adapter's total only when the sum prints exactly as
                // "0.00". A zero with a different scale, such as plain 0, prints differently and
                // keeps the summed value.
                if (String.valueOf(mActualBillPrice).equals("0.00")) {
                    mActualBillPrice = PexesoActivity.getRunningInstance().getLeftPaneFragment().getAdapter().getTotalPrice();
                }



            }
            if (PrefUtils.isCustumDisplay()) {
                CustomDisplay cd = new CustomerDispleyUtils().resolveType();

                // An IPOS display gets the due amount less meal tickets through its template, and
                // a PX display gets the item list and the bill total. Any other display gets a
                // label and the due amount less meal tickets.
                if (cd instanceof IPOS) {
                    IposTotal it = new IposTotal();
                    it.setTemplate("pexesoTotal");
                    Total total = new Total();
                    total.setTotal(BillingUtils.convert2(mActualBillPrice.subtract(LeftPaneFragment.getPaidWithTickets())));
                    it.setData(total);

                    cd.showSmart("", it);

                } else if (cd instanceof PX) {
                    MessageEtity me = new MessageEtity();
                    me.setType(1);

                  // Picks the virtual bill in split mode, the same bill the price above was summed
                  // from.
                  int billId = getmActualBill().getBillID();
                    if (PexesoActivity.getRunningInstance().getLeftPaneFragment().isSplitMode()) {
                        billId = PexesoActivity.getRunningInstance().getLeftPaneFragment().getVirtualBill().getBillID();
                    }

                    // If listing the items fails, the exception is swallowed, so the display still
                    // receives the total with whatever items were added before the failure.
                    try {
                        List<BillItem> list = AppStorage.BillItemHandler.allItemsByBillActive(billId);
                        for (BillItem i : list) {
                            BillItemEntity bie = new BillItemEntity();
                            bie.setAmount(i.getAmount().toPlainString());
                            bie.setDiscount(i.getDiscount().toEngineeringString());
                            bie.setId(i.getPriceListItemID());
                            bie.setName(i.getPriceListItem().getNameOnBill());
                            bie.setPrice(BillingUtils.convert2(BillingUtils.getSumOfItem2(i)));

                            me.getList().add(bie);

                        }


                    } catch (Exception e) {
                    }
                    // The PX total comes from sumOfBill rather than sumOfBill2, and meal tickets
                    // are not subtracted from it.
                    me.setTotalPrice(BillingUtils.convert2(BillingUtils.sumOfBill(billId)));
                    cd.showSmart("", me);



                } else {
                    cd.show(App.getStr(R.string.total_price), BillingUtils.convert2(mActualBillPrice.subtract(LeftPaneFragment.getPaidWithTickets())));
                }
            }
        } catch (Exception e1) {
            App.log(e1);
        }

    }

    /**
     * Recalculates the bill price and redraws the text buttons
     */
    public void redrawWithNewPrice() {
        // Updates the existing buttons in place rather than rebuilding them.
        // drawForFirstTimeTextButtons must have run first, because redrawTextButtons dereferences
        // mVATButton outside its try block.
        setCorrectBillPrice();
        redrawTextButtons();
        getLeftPaneFragment().renderCurrentSum(getActualBillId());

        getLeftPaneFragment().hideLeftPanelButtons();
    }

    /**
     * Recomputes the price, then empties the hierarchy and runs loadCenter again. Every button is
     * rebuilt, so colors that depend on the price, such as red for a negative total, are set
     * afresh.
     */
    public void redrawWithNewPriceNew() {
        setCorrectBillPrice();
        mHierarchyOfButtons.removeAll();
        loadCenter();
       getLeftPaneFragment().renderCurrentSum(getActualBillId());

        getLeftPaneFragment().hideLeftPanelButtons();
    }


    /**
     * Takes the total from PexesoActivity.mBillPrice instead of summing the bill, then refreshes
     * the buttons and the customer display. The IPOS display and the generic display show this
     * total without subtracting meal tickets. The generic display's label is the last entry of
     * IntentUtils.zakaznik_name, so that list must not be empty.
     */
    public void redrawWithNewPriceCust() throws Exception {

        try{ mActualBillPrice=PexesoActivity.mBillPrice;

        }catch (Exception e){

        }
            redrawTextButtons();
            getLeftPaneFragment().renderCurrentSum(getActualBillId());

            getLeftPaneFragment().hideLeftPanelButtons();


        if (PrefUtils.isCustumDisplay()) {
            CustomDisplay cd = new CustomerDispleyUtils().resolveType();
            if (cd instanceof IPOS) {
                IposTotal it = new IposTotal();
                it.setTemplate("pexesoTotal");
                Total total = new Total();
                total.setTotal(BillingUtils.convert2(mActualBillPrice));
                it.setData(total);

                cd.showSmart("", it);

            } else if (cd instanceof PX) {
                MessageEtity me = new MessageEtity();
                me.setType(1);
                int billId = getmActualBill().getBillID();
                if (PexesoActivity.getRunningInstance().getLeftPaneFragment().isSplitMode()) {
                    billId = PexesoActivity.getRunningInstance().getLeftPaneFragment().getVirtualBill().getBillID();
                }

                // If listing the items fails, the exception is swallowed and the display still
                // gets the total.
                try {
                    List<BillItem> list = AppStorage.BillItemHandler.allItemsByBillActive(billId);
                    for (BillItem i : list) {
                        BillItemEntity bie = new BillItemEntity();
                        bie.setAmount(i.getAmount().toPlainString());
                        bie.setDiscount(i.getDiscount().toEngineeringString());
                        bie.setId(i.getPriceListItemID());
                        bie.setName(i.getPriceListItem().getNameOnBill());
                        bie.setPrice(BillingUtils.convert2(BillingUtils.getSumOfItem2(i)));

                        me.getList().add(bie);

                    }


                } catch (Exception e) {
                }
                me.setTotalPrice(BillingUtils.convert2(BillingUtils.sumOfBill(billId)));
                cd.showSmart("", me);


            } else {
                cd.show(IntentUtils.zakaznik_name.get(IntentUtils.zakaznik_name.size()-1), BillingUtils.convert2(mActualBillPrice));
            }
        }


    }

    /**
     * draws text buttons based on last values
     *
     * @param point
     */



    private void drawForFirstTimeTextButtons(Point point) {
        // a redraw builds the discount buttons anew
        mDiscountButtons.clear();

        // The background for secondary buttons. Themes 3 and 5 have their own colors, and every
        // other theme uses dark gray in shop mode and white otherwise.
        ColorPalette secondButtonsBackground;
        switch (PrefUtils.getTheme()) {
            case 1:
            default:
                secondButtonsBackground = PrefUtils.isShop() ? ColorPalette.DARK_GRAY : ColorPalette.WHITE;
                break;

            case 3:
                secondButtonsBackground = ColorPalette.FRESH_GROUP;
                break;
            case 5:
                secondButtonsBackground = ColorPalette.LADY_ITEM10;
                break;
        }


        // Shop mode in vertical orientation stacks the buttons in a column starting at x = -9. Any
        // other case uses the layout based at x = -17. Both branches build the same set of
        // buttons.
        if (PrefUtils.getAppType() == AppType.SHOP&&PrefUtils. getScreenOrientation().equals("vertical")){


            // The VAT button has three modes. With EET in use it toggles EET inclusion; for a VAT
            // payer it shows the selected rate with the insertVAT action; otherwise it shows a
            // fixed "0 %" and does nothing when tapped.
            if (PrefUtils.isEetUse()) {

                mVATButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), secondButtonsBackground, new Point(-9, 12),new Point(9, 4), App.getStr(R.string.eet_include), getString(R.string.eet_in));
                mVATButton.getStyle().setId(mVATButtonId);
                mVATButton.getStyle().setButtonVisualType(10);
                mVATButton.getStyle().setAction(ActionFactory.BillAction.EETResolver());

                mHierarchyOfButtons.update(mVATButton);

            } else if (PrefUtils.getVatPayer()) {
                mVATButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), secondButtonsBackground, new Point(-9,12), new Point( 9, 4), VATsBigDecimal.get(VATIndex).toString() + " %", getString(R.string.print_vat));
                mVATButton.getStyle().setId(mVATButtonId);
                mVATButton.getStyle().setButtonVisualType(10);
                mVATButton.getStyle().setAction(ActionFactory.BillAction.insertVAT());

                mHierarchyOfButtons.update(mVATButton);
            } else {
                mVATButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), secondButtonsBackground, new Point(-9, 12),new Point(9, 4), "0 %", getString(R.string.vatless));
                mVATButton.getStyle().setId(mVATButtonId);
                mVATButton.getStyle().setButtonVisualType(10);
                mVATButton.getStyle().setAction(ActionFactory.noAction());

              mHierarchyOfButtons.update(mVATButton);
            }



            // Red marks a negative total, and soft gray is used otherwise. The sum button formats
            // with convert4, while the pre-print button uses convert2.
            ColorPalette color = mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY;
            mSumTxtButton = PexesoButtonFactory.maincurrencySumButton(getPexesoActivity(),color, new Point(-9, -8), new Point(17, 4), BillingUtils.convert4(mActualBillPrice), getString(R.string.sum_to_pay));



            // The customer and pre-print buttons are built here, but loadCenter decides whether to
            // add them.
            mCustomerButton = PexesoButtonFactory.getOneCustomers(getPexesoActivity(), color, PointO.add(point, new Point(-9,-12)), new Point( 8, 4), BillingUtils.convert4(mActualBillPrice), getString(R.string.sum_to_pay));

           mPredtisk = PexesoButtonFactory.getPredtisk(getPexesoActivity(), color, PointO.add(point, new Point( 0,-12)), new Point( 8, 4), BillingUtils.convert2(mActualBillPrice), getString(R.string.prePrint)
                    , getmActualBill().getBillID(), getLeftPaneFragment().getVirtualBill().getBillID());



            mSumTxtButton.getStyle().setId(mSumButtonId);
            mSumTxtButton.getStyle().setButtonVisualType(10);

            mHierarchyOfButtons.update(mSumTxtButton);

            ColorPalette currencyButtonPalette;

            switch (PrefUtils.getTheme()) {
                case 3:
                    currencyButtonPalette = ColorPalette.FRESH_GROUP;
                    break;

                case 5:
                    currencyButtonPalette = ColorPalette.LADY_HIDE;
                    break;

                case 1:
                default:
                    currencyButtonPalette = PrefUtils.isShop() ? ColorPalette.SOFT_GRAY : ColorPalette.WHITE;
                    break;
            }

            // The other-currency figure is the price divided by the rate, to 2 decimals, rounded
            // with the preference's rounding mode. For example, 250 at a rate of 25 gives 10.00. A
            // rate of zero makes divide throw ArithmeticException.
            mSumOtherCurrencyTxtButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : currencyButtonPalette, PointO.add(point, new Point(0,16)), new Point( 8, 4), 5, BillingUtils.convertOther(mActualBillPrice.divide(PrefUtils.getOtherCurrencyRate(), 2, PrefUtils.getRoundingMode())), getString(R.string.preferences_other_currency), ActionFactory.BillAction.helpCurrency());
            mSumOtherCurrencyTxtButton.getStyle().setId(mSumOtherButtonId);
            mSumOtherCurrencyTxtButton.getStyle().setButtonVisualType(10);
            mSumOtherCurrencyTxtButton.getStyle().setAlpha(mAlpha);

            mHierarchyOfButtons.update(mSumOtherCurrencyTxtButton);

            if (!mPaidPrice.isEmpty()) {
                mActualBillPrice.subtract(new BigDecimal(mPaidPrice)).compareTo(BigDecimal.ZERO);
            }
            // The change is the typed amount minus the price, or zero when nothing is typed. For
            // example, "300" against 250 gives 50. Meal tickets are not counted here, unlike in
            // redrawTextButtons.
            mToReturnButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.SOFT_GRAY, PointO.add(point, new Point(0,-4)), new Point( 8, 4), BillingUtils.convert2(mPaidPrice.isEmpty() ? BigDecimal.ZERO : new BigDecimal(mPaidPrice).subtract(mActualBillPrice)), getString(R.string.to_return));
            mToReturnButton.getStyle().setId(mPaidButtonId);
            mToReturnButton.getStyle().setButtonVisualType(10);

            mHierarchyOfButtons.update(mToReturnButton);

            ColorPalette splitButtonPalette;
            switch (PrefUtils.getTheme()) {
                case 5:
                    splitButtonPalette = ColorPalette.LADY_ITEM5;
                    break;
                default:
                    splitButtonPalette = ColorPalette.BLUE_DARK;
            }

            String text = "";

            // The split button shows its caption only when hints are on; otherwise it shows just
            // its icon.
            if (PrefUtils.getShowHints()) {
                text = App.getStr(R.string.split_bill);

            }

            // The split button is red while split mode is on, and uses the theme color otherwise.
            // Its action is bound to the actual bill's id.
            mSplitButton = PexesoButtonFactory.newRawButton(getPexesoActivity(), getLeftPaneFragment().isSplitMode() ? ColorPalette.RED : splitButtonPalette,PointO.add(point,new Point(4,0)),new Point(4, 4) , R.drawable.new_0007, text, ActionFactory.BillAction.splitBill(getmActualBill().getBillID()));
            mSplitButton.getStyle().setId(mSplitButtonId);

            mHierarchyOfButtons.update(mSplitButton);

            // The action passed to the factory is replaced two lines later by discountButton(), so
            // a tap runs discountButton().
            mDiscountButton = PexesoButtonFactory.newTextButtonWithAlpha(getPexesoActivity(), ColorPalette.LR_GREEN_LIGHT, getString(R.string.discount), PointO.add(point,new Point( -9,16)), new Point(5, 4), 1, ActionFactory.BillAction.discount());
            mDiscountButton.getStyle().setId(mDiscountButtonId);
            mDiscountButton.getStyle().setAction(ActionFactory.BillAction.discountButton());
            mHierarchyOfButtons.update(mDiscountButton);

            mDiscountItemButton = PexesoButtonFactory.newTextButtonWithAlpha(getPexesoActivity(), ColorPalette.LR_GREEN_LIGHT, getString(R.string.discount_item), PointO.add(point,new Point(-4,16)), new Point(4, 4), 1, ActionFactory.BillAction.discountItem());
            mDiscountItemButton.getStyle().setId(mDiscountItemButtonId);
            mHierarchyOfButtons.update(mDiscountItemButton);

            // Places five 3x3 buttons at y = 20, with x = 3i - 9: -9, -6, -3, 0 and 3. The four
            // percentage buttons use the secondary background, and the own-discount button at i =
            // 4 is green. Their ids run from -10 to -14.
            for (int i = 0; i <= mDiscountButtonsCount; i++) {
                if (i == mDiscountButtonsCount) {
                    PexesoButton b = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.LR_GREEN_LIGHT, new Point((3 * i) - 9, 20), new Point(3, 3), 12, getString(R.string.own_discount), "", ColorPalette.LR_GRAY);
                    b.getStyle().setId(mDiscountButtonId - 6 - i);
                    mDiscountButtons.add(b);
                    mHierarchyOfButtons.update(mDiscountButtons.get(i));
                    continue;
                }
                PexesoButton b = PexesoButtonFactory.newTextButton(getPexesoActivity(), secondButtonsBackground, new Point((3 * i) - 9, 20), new Point(3, 3), 12, String.valueOf(mDiscounts[i]) + " %", "", ColorPalette.LR_GRAY);
                b.getStyle().setId(mDiscountButtonId - 6 - i);
                mDiscountButtons.add(b);
                mHierarchyOfButtons.update(mDiscountButtons.get(i));
            }

            getLeftPaneFragment().hideLeftPanelButtons();



        }

        else {

     // This layout builds the same buttons further left, at x = -17. Unlike the vertical layout,
     // it also pushes the total to the customer display. A single update after the if/else
     // registers whichever VAT button was built.
     if (PrefUtils.isEetUse()) {

     mVATButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), secondButtonsBackground, new Point(-17, 4), new Point(8, 4), App.getStr(R.string.eet_include), getString(R.string.eet_in));
     mVATButton.getStyle().setId(mVATButtonId);
     mVATButton.getStyle().setButtonVisualType(10);
     mVATButton.getStyle().setAction(ActionFactory.BillAction.EETResolver());

     } else if (PrefUtils.getVatPayer()) {
     mVATButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), secondButtonsBackground, new Point(-17, 4), new Point(8, 4), VATsBigDecimal.get(VATIndex).toString() + " %", getString(R.string.print_vat));
     mVATButton.getStyle().setId(mVATButtonId);
     mVATButton.getStyle().setButtonVisualType(10);
     mVATButton.getStyle().setAction(ActionFactory.BillAction.insertVAT());

     } else {
     // In this layout the button for a non-payer uses soft gray instead of the secondary
     // background.
     mVATButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.SOFT_GRAY, new Point(-17, 4), new Point(8, 4), "0 %", getString(R.string.vatless));
     mVATButton.getStyle().setId(mVATButtonId);
     mVATButton.getStyle().setButtonVisualType(10);

     mVATButton.getStyle().setAction(ActionFactory.noAction());
     }

     mHierarchyOfButtons.update(mVATButton);

     ColorPalette color = mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY;

     mSumTxtButton = PexesoButtonFactory.maincurrencySumButton(getPexesoActivity(), color, PointO.add(point, new Point(-17, -4)), new Point(8, 4), BillingUtils.convert4(mActualBillPrice), getString(R.string.sum_to_pay));
     // The total is pushed here without subtracting meal tickets. For a PX display, the items come
     // from the bill that split mode selects.
     if (PrefUtils.isCustumDisplay()) {
     CustomDisplay cd = new CustomerDispleyUtils().resolveType();

     if (cd instanceof IPOS) {
     IposTotal it = new IposTotal();
     it.setTemplate("pexesoTotal");
     Total total = new Total();
     total.setTotal(BillingUtils.convert2(mActualBillPrice));
     it.setData(total);

     cd.showSmart("", it);

     } else if (cd instanceof PX) {
     MessageEtity me = new MessageEtity();
     me.setType(1);
     int billId = getmActualBill().getBillID();
     if (PexesoActivity.getRunningInstance().getLeftPaneFragment().isSplitMode()) {
     billId = PexesoActivity.getRunningInstance().getLeftPaneFragment().getVirtualBill().getBillID();
     }

     try {
     List<BillItem> list = AppStorage.BillItemHandler.allItemsByBillActive(billId);
     for (BillItem i : list) {
     BillItemEntity bie = new BillItemEntity();
     bie.setAmount(i.getAmount().toPlainString());
     bie.setDiscount(i.getDiscount().toEngineeringString());
     bie.setId(i.getPriceListItemID());
     bie.setName(i.getPriceListItem().getNameOnBill());
     bie.setPrice(BillingUtils.convert2(BillingUtils.getSumOfItem2(i)));

     me.getList().add(bie);

     }


     } catch (Exception e) {
     }
     me.setTotalPrice(BillingUtils.convert2(BillingUtils.sumOfBill(billId)));
     cd.showSmart("", me);


     } else {
     cd.show(App.getStr(R.string.total_price), BillingUtils.convert2(mActualBillPrice));
     }
     }
     // In this layout the customer button is a tall 4x8 cell at (-21,-4), with the pre-print
     // button below it at (-21,4).
     mCustomerButton = PexesoButtonFactory.getOneCustomers(getPexesoActivity(), color, PointO.add(point, new Point(-21, -4)), new Point(4, 8), BillingUtils.convert4(mActualBillPrice), getString(R.string.sum_to_pay));
     mPredtisk = PexesoButtonFactory.getPredtisk(getPexesoActivity(), color, PointO.add(point, new Point(-21, 4)), new Point(4, 4), BillingUtils.convert2(mActualBillPrice)
     , getString(R.string.prePrint), getmActualBill().getBillID(), getLeftPaneFragment().getVirtualBill().getBillID());



     mSumTxtButton.getStyle().setId(mSumButtonId);
     mSumTxtButton.getStyle().setButtonVisualType(10);

     mHierarchyOfButtons.update(mSumTxtButton);

     ColorPalette currencyButtonPalette;

     switch (PrefUtils.getTheme()) {
     case 3:
     currencyButtonPalette = ColorPalette.FRESH_GROUP;
     break;

     case 5:
     currencyButtonPalette = ColorPalette.LADY_ITEM8;
     break;

     case 1:
     default:
     currencyButtonPalette = PrefUtils.isShop() ? ColorPalette.SOFT_GRAY : ColorPalette.WHITE;
     break;
     }


     mSumOtherCurrencyTxtButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : currencyButtonPalette, PointO.add(point, new Point(-17, 0)), new Point(8, 4), 5, BillingUtils.convertOther(mActualBillPrice.divide(PrefUtils.getOtherCurrencyRate(), 2, PrefUtils.getRoundingMode())), getString(R.string.preferences_other_currency), ActionFactory.BillAction.helpCurrency());
     mSumOtherCurrencyTxtButton.getStyle().setId(mSumOtherButtonId);
     mSumOtherCurrencyTxtButton.getStyle().setButtonVisualType(10);
     mSumOtherCurrencyTxtButton.getStyle().setAlpha(mAlpha);

     mHierarchyOfButtons.update(mSumOtherCurrencyTxtButton);

     if (!mPaidPrice.isEmpty()) {
     mActualBillPrice.subtract(new BigDecimal(mPaidPrice)).compareTo(BigDecimal.ZERO);
     }
     mToReturnButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.SOFT_GRAY, PointO.add(point, new Point(0, -4)), new Point(8, 4), BillingUtils.convert2(mPaidPrice.isEmpty() ? BigDecimal.ZERO : new BigDecimal(mPaidPrice).subtract(mActualBillPrice)), getString(R.string.to_return));
     mToReturnButton.getStyle().setId(mPaidButtonId);
     mToReturnButton.getStyle().setButtonVisualType(10);

     mHierarchyOfButtons.update(mToReturnButton);


     ColorPalette splitButtonPalette;
     switch (PrefUtils.getTheme()) {
     case 5:
     splitButtonPalette = ColorPalette.LADY_ITEM5;
     break;
     default:
     splitButtonPalette = ColorPalette.BLUE_DARK;
     }

     String text = "";

     if (PrefUtils.getShowHints()) {
     text = App.getStr(R.string.split_bill);

     }

     mSplitButton = PexesoButtonFactory.newRawButton(getPexesoActivity(), getLeftPaneFragment().isSplitMode() ? ColorPalette.RED : splitButtonPalette, PointO.add(point, new Point(4, 0)), new Point(4, 4), R.drawable.new_0007, text, ActionFactory.BillAction.splitBill(getmActualBill().getBillID()));
     mSplitButton.getStyle().setId(mSplitButtonId);

     mHierarchyOfButtons.update(mSplitButton);

     mDiscountButton = PexesoButtonFactory.newTextButtonWithAlpha(getPexesoActivity(), ColorPalette.LR_GREEN_LIGHT, getString(R.string.discount), PointO.add(point, new Point(-17, 8)), new Point(4, 4), 1, ActionFactory.BillAction.discount());
     mDiscountButton.getStyle().setId(mDiscountButtonId);
     mDiscountButton.getStyle().setAction(ActionFactory.BillAction.discountButton());
     mHierarchyOfButtons.update(mDiscountButton);

     mDiscountItemButton = PexesoButtonFactory.newTextButtonWithAlpha(getPexesoActivity(), ColorPalette.LR_GREEN_LIGHT, getString(R.string.discount_item), PointO.add(point, new Point(-13, 8)), new Point(4, 4), 1, ActionFactory.BillAction.discountItem());
     mDiscountItemButton.getStyle().setId(mDiscountItemButtonId);
     mHierarchyOfButtons.update(mDiscountItemButton);

     // The same five 3x3 buttons at y = 12, with x = 3i - 17: -17, -14, -11, -8 and -5. All of
     // them are soft gray here, including the own-discount button.
     for (int i = 0; i <= mDiscountButtonsCount; i++) {
     if (i == mDiscountButtonsCount) {
     PexesoButton b = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.SOFT_GRAY, new Point((3 * i) - 17, 12), new Point(3, 3), 12, getString(R.string.own_discount), "", ColorPalette.LR_GRAY);
     b.getStyle().setId(mDiscountButtonId - 6 - i);
     mDiscountButtons.add(b);
     mHierarchyOfButtons.update(mDiscountButtons.get(i));
     continue;
     }
     PexesoButton b = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.SOFT_GRAY, new Point((3 * i) - 17, 12), new Point(3, 3), 12, String.valueOf(mDiscounts[i]) + " %", "", ColorPalette.LR_GRAY);
     b.getStyle().setId(mDiscountButtonId - 6 - i);
     mDiscountButtons.add(b);
     mHierarchyOfButtons.update(mDiscountButtons.get(i));
     }

     getLeftPaneFragment().hideLeftPanelButtons();

     }

        // In gastro mode, when the lower-cased bill name contains the given text, EET inclusion is
        // set from the takeaway preference. The buttons are then refreshed, which also resets the
        // typed amount to "0".
        if (PrefUtils.getAppType()==AppType.GASTRO) {

        if (mActualBill.getName().toLowerCase().contains("sebou")) {
            PrefUtils.setEetInclude(PrefUtils.isEetTakeaway());
            redrawTextButtonsCurrency();
        }
    }

        }

    /**
     * Swaps emphasis between the two sum buttons. When active, the other-currency sum becomes
     * opaque and is labelled as the sum to pay, and the main sum is dimmed. When inactive, the
     * reverse happens. setDiscountItemButtonActive(false) hides the percent buttons, so the call
     * after it must follow it to leave them in the state given by active.
     */
    public void setHelpCurrenyButtonActive(boolean active) {
        ColorPalette colorBackground;
        switch (PrefUtils.getTheme()) {
            case 3:
                colorBackground = ColorPalette.FRESH_GROUP;
                break;

            case 5:
                colorBackground = ColorPalette.LADY_ITEM9;
                break;
            case 1:
            default:
                colorBackground = PrefUtils.isShop() ? ColorPalette.DARK_GRAY : ColorPalette.WHITE;
                break;
        }

        if (active) {
            mSumOtherCurrencyTxtButton.getStyle().setBackgroundColor(ColorPalette.SOFT_GRAY);
            mSumOtherCurrencyTxtButton.getStyle().setAlpha(1);
            mSumOtherCurrencyTxtButton.getStyle().setDescription(App.getStr(R.string.sum_to_pay));
            mHierarchyOfButtons.update(mSumOtherCurrencyTxtButton);
            setDiscountItemButtonActive(false);
            setVisibilityDiscountButtons(true);
            mSumTxtButton.getStyle().setBackgroundColor(colorBackground);
            mSumTxtButton.getStyle().setAlpha(mAlpha);
            mSumTxtButton.getStyle().setDescription(App.getStr(R.string.primary_currancy));
            mHierarchyOfButtons.update(mSumTxtButton);
        } else {
            mSumOtherCurrencyTxtButton.getStyle().setBackgroundColor(colorBackground);
            mSumOtherCurrencyTxtButton.getStyle().setAlpha(mAlpha);
            mSumOtherCurrencyTxtButton.getStyle().setDescription(App.getStr(R.string.preferences_other_currency));
            mHierarchyOfButtons.update(mSumOtherCurrencyTxtButton);
            setDiscountItemButtonActive(false);
            setVisibilityDiscountButtons(false);
            mSumTxtButton.getStyle().setBackgroundColor(ColorPalette.SOFT_GRAY);
            mSumTxtButton.getStyle().setAlpha(1);
            mSumTxtButton.getStyle().setDescription(App.getStr(R.string.sum_to_pay));
            mHierarchyOfButtons.update(mSumTxtButton);
        }
        // Also resets the typed amount to "0" and refreshes the VAT, sum, change and input texts
        // for the new currency.
        redrawTextButtonsCurrency();
    }

    /**
     * Turns whole-bill discount mode on or off. The two discount modes exclude each other: turning
     * this one on turns item mode off, and that call hides the percent buttons.
     * setVisibilityDiscountButtons(true) must therefore follow it. The recursion ends because the
     * false branch does not call back.
     */
    public void setDiscountButtonActive(boolean active) {
        ColorPalette color;
        switch (PrefUtils.getTheme()) {
            case 3:
                color = ColorPalette.FRESH_GROUP;
                break;

            case 4:
                color = ColorPalette.COFFE_GROUP;
                break;

            case 5:
                color = ColorPalette.LADY_ITEM2;
                break;
            case 1:
            default:
                color = PrefUtils.isShop() ? ColorPalette.AWIS_PANEL : ColorPalette.WHITE;
                break;
        }
        mDiscountButtonActive = active;
        if (active) {
            mDiscountButton.getStyle().setBackgroundColor(ColorPalette.GREEN);
            mDiscountButton.getStyle().setAlpha(1);
            mHierarchyOfButtons.update(mDiscountButton);
            setDiscountItemButtonActive(false);
            setVisibilityDiscountButtons(true);
        } else {
            mDiscountButton.getStyle().setBackgroundColor(color);
            mDiscountButton.getStyle().setAlpha(mAlpha);
            mHierarchyOfButtons.update(mDiscountButton);
            setVisibilityDiscountButtons(false);
        }
    }

    /**
     * Turns item discount mode on or off. It mirrors setDiscountButtonActive, and on deactivation
     * it also tells the left pane to leave item-discount mode.
     */
    public void setDiscountItemButtonActive(boolean active) {
        ColorPalette color;
        switch (PrefUtils.getTheme()) {
            case 3:
                color = ColorPalette.FRESH_GROUP;
                break;
            case 4:
                color = ColorPalette.COFFE_GROUP;
                break;

            case 5:
                color = ColorPalette.LADY_ITEM2;
                break;
            case 1:
            default:
                color = PrefUtils.isShop() ? ColorPalette.AWIS_PANEL : ColorPalette.WHITE;
                break;
        }

        mDiscountItemButtonActive = active;
        if (active) {
            mDiscountItemButton.getStyle().setBackgroundColor(ColorPalette.GREEN);
            mDiscountItemButton.getStyle().setAlpha(1);
            mHierarchyOfButtons.update(mDiscountItemButton);
            setDiscountButtonActive(false);
            setVisibilityDiscountButtons(true);
        } else {
            mDiscountItemButton.getStyle().setBackgroundColor(color);
            mDiscountItemButton.getStyle().setAlpha(mAlpha);
            mHierarchyOfButtons.update(mDiscountItemButton);
            setVisibilityDiscountButtons(false);
            getLeftPaneFragment().setDiscountItem(false);
        }
    }

    public int getSelectedDiscount() {
        return selectedDiscount;
    }

    public void setSelectedDiscount(int selectedDiscount) {
        this.selectedDiscount = selectedDiscount;
    }

    public boolean getDiscountButtonActive() {
        return mDiscountButtonActive;
    }

    public boolean getDiscountItemButtonActive() {
        return mDiscountItemButtonActive;
    }

    public boolean getVisibilityDiscountButtons() {
        return mPercentButtonsActive;
    }

    /**
     * Enabling gives the last button the generic discount() action and each other button
     * discountButtonNumber with its percentage and index, so index 2 gets 15 and 2. Disabling sets
     * noAction and an alpha of 0.3. In both cases the buttons stay in the hierarchy. With an empty
     * list, only the flag changes.
     */
    public void setVisibilityDiscountButtons(boolean visibility) {
        mPercentButtonsActive = visibility;
        if (mPercentButtonsActive) {
            for (int i = 0; i < mDiscountButtons.size(); i++) {
                if (i + 1 == mDiscountButtons.size()) {
                    mDiscountButtons.get(i).getStyle().setAction(ActionFactory.BillAction.discount());
                    mDiscountButtons.get(i).getStyle().setAlpha(1);
                } else {

                    mDiscountButtons.get(i).getStyle().setAction(ActionFactory.BillAction.discountButtonNumber(mDiscounts[i], i));
                    mDiscountButtons.get(i).getStyle().setAlpha(1);
                }
                mHierarchyOfButtons.update(mDiscountButtons.get(i));
            }
        } else {
            for (int i = 0; i < mDiscountButtons.size(); i++) {
                mDiscountButtons.get(i).getStyle().setAction(ActionFactory.noAction());
                mDiscountButtons.get(i).getStyle().setAlpha(0.3);
                mHierarchyOfButtons.update(mDiscountButtons.get(i));
            }
        }
    }

/**
 * Refreshes the motto text through update2. reminderBtn exists only after loadCenter has run in
 * gastro, shop or MC mode, and any exception is swallowed.
 */
public void redrawMotoButton(){
    try {
        reminderBtn.getStyle().setText(PrefUtils.getMotto());
        reminderBtn.getStyle().setButtonVisualType(9);
        mHierarchyOfButtons.update2(reminderBtn);
    }catch (Exception e){}
}

    /**
     * Refreshes the texts after a currency or EET change. The typed amount becomes "0" rather than
     * empty, so onKeyboardClicked then appends digits after the zero: pressing 5 gives "05", which
     * parses as 5.
     */
    public void redrawTextButtonsCurrency() throws NullPointerException {
        mPaidPrice=BigDecimal.ZERO.toString();
        if (PrefUtils.isEetUse()) {
            if (PrefUtils.isEETInclude()) {

                mVATButton.getStyle().setDescription(App.getStr(R.string.eet_in));
                mVATButton.getStyle().setBackgroundColor(ColorPalette.SOFT_GRAY);
                mVATButton.getStyle().setAlpha(1);
            } else {
                mVATButton.getStyle().setDescription(App.getStr(R.string.nezahrnuje));
                mVATButton.getStyle().setBackgroundColor(ColorPalette.WHITE);
                mVATButton.getStyle().setAlpha(0.3);
            }

        } else {
            if (PrefUtils.getVatPayer()) {
                mVATButton.getStyle().setText(VATsBigDecimal.get(VATIndex).toString() + " %");
            } else {
                mVATButton.getStyle().setText("0 %");
            }
        }

        mHierarchyOfButtons.update(mVATButton);


        try {
            // If updating the sum button throws, for example because it was never built, a
            // replacement sum button is created at (0,8) and registered with the same id.
            mSumTxtButton.getStyle().setBackgroundColor(mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY);
            mSumTxtButton.getStyle().setText(BillingUtils.convert4(mActualBillPrice.subtract(LeftPaneFragment.getPaidWithTickets())));
            mHierarchyOfButtons.update(mSumTxtButton);
        } catch (Exception e) {
            mSumTxtButton = PexesoButtonFactory.maincurrencySumButton(getPexesoActivity(), mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY, PointO.add(new Point(0,0), new Point(0, 8)), new Point(8, 4), BillingUtils.convert4(mActualBillPrice.subtract(LeftPaneFragment.getPaidWithTickets())), getString(R.string.sum_to_pay));
            mSumTxtButton.getStyle().setId(mSumButtonId);
            mSumTxtButton.getStyle().setButtonVisualType(10);
            mSumTxtButton.getStyle().setBackgroundColor(mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY);
            mSumTxtButton.getStyle().setText(BillingUtils.convertDecRelevant(mActualBillPrice.subtract(LeftPaneFragment.getPaidWithTickets()), false));
            mHierarchyOfButtons.update(mSumTxtButton);
        }
        try {
            mSumOtherCurrencyTxtButton.getStyle().setBackgroundColor(mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY);
            mSumOtherCurrencyTxtButton.getStyle().setText(BillingUtils.convertOther(mActualBillPrice.subtract(LeftPaneFragment.getPaidWithTickets()).divide(PrefUtils.getOtherCurrencyRate(), 2, PrefUtils.getRoundingMode())));
            mHierarchyOfButtons.update(mSumOtherCurrencyTxtButton);
            // The change shows zero in both currency modes after this reset.
            BigDecimal toReturn=BigDecimal.ZERO;
            if (PexesoActivity.isHelpCurrency()){
                mToReturnButton.getStyle().setText(BillingUtils.convert3(toReturn, false));
                mToReturnButton.getStyle().setButtonVisualType(10); }
            else {
                mToReturnButton.getStyle().setText(BillingUtils.convert3(toReturn, false));
                mToReturnButton.getStyle().setButtonVisualType(10);
            }
            mHierarchyOfButtons.update(mToReturnButton);



            mSplitButton.getStyle().setBackgroundColor(getLeftPaneFragment().isSplitMode() ? ColorPalette.RED : ColorPalette.BLUE_DARK);
            mHierarchyOfButtons.update(mSplitButton);
            mHierarchyOfButtons.update(mDiscountButton);
            if (PexesoActivity.isHelpCurrency()){
                // In the other currency the input field is formatted with convert, and otherwise
                // with convert2. Any failure in this block is ignored.
                getPexesoActivity().setTextToInput(!isPersonal() ? BillingUtils.convert(mPaidPrice) : "");}
            else{getPexesoActivity().setTextToInput(!isPersonal() ? BillingUtils.convert2(mPaidPrice) : "");}
            getLeftPaneFragment().hideLeftPanelButtons();
        } catch (Exception ignore) {
        }
    }
    /**
     * Recomputes every text from the price, the meal tickets and the typed amount. The VAT part
     * runs outside the try block, so a missing mVATButton throws, as the declaration says. The
     * remaining updates are wrapped in the try block, where failures are ignored.
     */
    public void redrawTextButtons() throws NullPointerException {

        if (PrefUtils.isEetUse()) {
            if (PrefUtils.isEETInclude()) {

                mVATButton.getStyle().setDescription(App.getStr(R.string.eet_in));
                mVATButton.getStyle().setBackgroundColor(ColorPalette.SOFT_GRAY);
                mVATButton.getStyle().setAlpha(1);
            } else {
                mVATButton.getStyle().setDescription(App.getStr(R.string.nezahrnuje));
                mVATButton.getStyle().setBackgroundColor(ColorPalette.WHITE);
                mVATButton.getStyle().setAlpha(0.3);
            }

        } else {
            if (PrefUtils.getVatPayer()) {
                mVATButton.getStyle().setText(VATsBigDecimal.get(VATIndex).toString() + " %");
            } else {
                mVATButton.getStyle().setText("0 %");
            }
        }

        mHierarchyOfButtons.update(mVATButton);
            /*
             * balik uprav tlacidiel PAY CASH/CARD/etc
             */

        ColorPalette color = mActualBillPrice.subtract(LeftPaneFragment.getPaidWithTickets()).compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY;
        // update3 and update4 receive the due amount less meal tickets, formatted with convert2,
        // together with the color, which turns red when that amount is negative.
        mHierarchyOfButtons.update3(BillingUtils.convert2(mActualBillPrice.subtract(LeftPaneFragment.getPaidWithTickets())), color);


        try {
            mHierarchyOfButtons.update4(BillingUtils.convert2(mActualBillPrice.subtract(LeftPaneFragment.getPaidWithTickets())), color);

            BigDecimal toReturn;

            // In the other currency, the due amount less meal tickets is divided by the rate. The
            // change in that currency is converted back to the main currency. For example, a price
            // of 260 with 10 in tickets at a rate of 25 gives 10.00 due; typing 12 gives 2.00,
            // shown as 50.00.
            if (PexesoActivity.isHelpCurrency()) {
                BigDecimal total = mActualBillPrice.subtract(LeftPaneFragment.getPaidWithTickets())
                        .divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingMode());

                toReturn = mPaidPrice.isEmpty() ? BigDecimal.ZERO : new BigDecimal(mPaidPrice).subtract(total);

                toReturn = toReturn.multiply(PrefUtils.getOtherCurrencyRate());

                mToReturnButton.getStyle().setText(BillingUtils.convertDecRelevant(toReturn, false));
                mToReturnButton.getStyle().setButtonVisualType(10);
            } else {
                // In the main currency the change is typed minus price plus tickets. For example,
                // typing 300 against a price of 260 with 10 in tickets gives 50.
                toReturn = mPaidPrice.isEmpty() ? BigDecimal.ZERO
                        : new BigDecimal(mPaidPrice).subtract(mActualBillPrice).add(LeftPaneFragment.getPaidWithTickets());

                mToReturnButton.getStyle().setText(BillingUtils.convertDecRelevant(toReturn, false));
                mToReturnButton.getStyle().setButtonVisualType(10);
            }

            mHierarchyOfButtons.update(mToReturnButton);

            mSumTxtButton.getStyle().setText(BillingUtils.convert4(mActualBillPrice.subtract(LeftPaneFragment.getPaidWithTickets())));
            mHierarchyOfButtons.update(mSumTxtButton);


            mSplitButton.getStyle().setBackgroundColor(getLeftPaneFragment().isSplitMode() ? ColorPalette.RED : ColorPalette.BLUE_DARK);
            mHierarchyOfButtons.update(mSplitButton);
            mHierarchyOfButtons.update(mDiscountButton);

            if (PexesoActivity.isHelpCurrency()) {
                getPexesoActivity().setTextToInput(!isPersonal() ? BillingUtils.convert(mPaidPrice) : "");
            } else {
                getPexesoActivity().setTextToInput(!isPersonal() ? BillingUtils.convert2(mPaidPrice) : "");
            }
            getLeftPaneFragment().hideLeftPanelButtons();

        } catch (Exception ignore) {
        }
    }

    /**
     * Key -1 deletes the last typed character and does nothing when the amount is empty. Any other
     * key is appended as its decimal text, except that a 0 is dropped while the amount is empty.
     * For example, keys 0, 2, 5, 0 build "250", and -1 then leaves "25".
     */
    @Override
    public void onKeyboardClicked(int key) {

        if (key == -1) {
            if (!"".equals(mPaidPrice)) {
                mPaidPrice = mPaidPrice.substring(0, mPaidPrice.length() - 1);
            }
        } else {
            if (!"".equals(mPaidPrice) || key != 0) {
                mPaidPrice += String.valueOf(key);
            }
        }

        redrawTextButtons();
    }

    /**
     * Advances the selected VAT rate and wraps to the start: with three rates, index 2 moves to 0.
     * It only changes what the screen shows, and getCurrentVAT then returns the new rate.
     */
    public void insertNextVAT() {
        if (VATIndex >= VATsBigDecimal.size() - 1) {
            VATIndex = 0;
        } else {
            VATIndex++;
        }

     redrawTextButtons();


    }

    /**
     * Needs setupVATs to have run, or the list is null.
     */
    public BigDecimal getCurrentVAT() {
        return VATsBigDecimal.get(VATIndex);
    }







    /**
     * On each resume it hides the left number pad in shop mode and sets EET inclusion back to
     * true. Outside personal mode with hints on, it shows one of three hint toasts at random. With
     * hints and the unlimited module, it hides the tutorial. Otherwise it shows the first
     * commercial banner, and any failure, such as an empty list, is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PrefUtils.isShop()) {
            PexesoActivity.getRunningInstance().getLeftPaneFragment().setVisibilityNumberPad(false);
        }
        PrefUtils.setEetInclude(true);

        if (PrefUtils.getShowHints() && PrefUtils.getAppType() != AppType.PERSONAL) {

            char[] availableButtons = {'1', '2', '3'};

            Random rand = new Random();

            switch (availableButtons[rand.nextInt(availableButtons.length)]) {
                case '1':
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.click_button), App.getStr(R.string.separate_items_hint), R.drawable.new_0007, 5, true);
                    break;

                case '2':
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.keyboard_hint), null, -1, 5, true);
                    break;

                case '3':
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.vat_hint), null, -1, 5, true);
                    break;
                default:
                    // fallback
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.click_button), App.getStr(R.string.separate_items_hint), R.drawable.new_0007, 5, true);
            }


        } else if (PrefUtils.getShowHints() && PrefUtils.getModulUnlimited()) {

            PexesoActivity.getTutorial().setVisibility(View.GONE);

        } else {

            try {
                ToastManager.addToastComercial(getPexesoActivity(), ((Comercial) PexesoActivity.getList().getData().get(0)).getUrl(), ((Comercial) PexesoActivity.getList().getData().get(0)).getBanner(), true);
            } catch (Exception ex) {

            }

        }


    }

    /**
     * Resets EET inclusion and the other-currency flag before handing off to the superclass.
     */
    @Override
    public void onStop() {
        PrefUtils.setEetInclude(true);
        sOtherCurrency = false;
        super.onStop();
    }

    /** The amount given of the record parked for the confirm screen, else {@code typed}. */
    public static String getParkedAccepted(String typed) {
        return sOtherCurrencyHistory != null ? sOtherCurrencyHistory.getAccepted().toPlainString() : typed;
    }

    public static OtherCurrencyHistory getsOtherCurrencyHistoryForPrint() {
        return sOtherCurrencyHistoryForPrint;
    }

    /**
     * Builds a payment record for printing only. It uses the full price without subtracting meal
     * tickets and negates the paid figures when item returns are active. The accepted amount is
     * the typed amount if it is non-zero, otherwise the other-currency figure in the other
     * currency, otherwise the main-currency price. For example, a price of 250 with "300" typed
     * records 50 returned.
     */
    public static void setsOtherCurrencyHistoryForPrint() {
        OtherCurrencyHistory history = new OtherCurrencyHistory();
        BigDecimal Paid=null;
        history.setManual(false);
        if (PrefUtils.getItemsReturnActive()){

            Paid=mActualBillPrice.negate();
        } else {
            Paid=mActualBillPrice;
        }
        history.setPaid(Paid);

        BigDecimal PaidOther2= null;
        try {
            // If the division fails, PaidOther2 stays null, the negate or set below throws, and
            // the record keeps no other-currency figure.
            PaidOther2 = mActualBillPrice.divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(),PrefUtils.getRoundingModeSec());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (PrefUtils.getItemsReturnActive()) {
                history.setPaidOther(PaidOther2.negate());
            } else {
                history.setPaidOther(PaidOther2);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        history.setTime(new Date());
        history.setOtherCurrency(PexesoActivity.isHelpCurrency());

        BigDecimal accepted;
        if (!mPaidPrice.isEmpty() && new BigDecimal(mPaidPrice).compareTo(BigDecimal.ZERO) != 0) {
            accepted = new BigDecimal(mPaidPrice);
        } else if (history.isOtherCurrency()) {
            accepted = history.getPaidOther();
        } else {
            accepted = history.getPaid();
        }
        history.setAccepted(accepted);
        history.setCourse(PrefUtils.getOtherCurrencyRate());
        // IntentUtils.pos of -1, or a failed lookup in IntentUtils.idzakaznik, stores -1 as the
        // customer.
        if (IntentUtils.pos != -1) {
            try {
                history.setCustomer(IntentUtils.idzakaznik.get(IntentUtils.pos).intValue());
            } catch (Exception e) {
                history.setCustomer(-1);
            }
        } else {
            history.setCustomer(-1);
        }

        // Unlike in solvePaymentRecord, this shift lookup has no fallback.
        history.setShift(AppStorage.WorkShiftHandler.getLast().getId());
        history.setUser(PrefUtils.getLoggedUserId());

        if (PexesoActivity.isHelpCurrency()) {

            history.setReturned((accepted.subtract(history.getPaidOther())).multiply(PrefUtils.getOtherCurrencyRate()));

        } else {
            history.setReturned(accepted.subtract(mActualBillPrice));
        }
        sOtherCurrencyHistoryForPrint=history;
    }
    /**
     * Stores one payment record per call. A record left pending by an earlier call is saved,
     * cleared, and returned without building a new one. A down payment only parks the new record
     * as pending. Any other payment saves it at once.
     */
    public static void solvePaymentRecord(boolean isDownPayment) {
        if (sOtherCurrencyHistory != null) {
            AppStorage.PaidDictionary.createOrUpdate(sOtherCurrencyHistory);
            sOtherCurrencyHistory = null;
            return;
        }

        // The saved record uses the amount net of meal tickets. For example, a price of 300 with
        // 100 in tickets records 200 paid, and at a rate of 25 with two decimals, 8.00 in the
        // other currency.
        OtherCurrencyHistory history = new OtherCurrencyHistory();
        // the cash taken: what meal tickets paid of the bill is no cash
        BigDecimal mActualBillPrice = PayFragment.mActualBillPrice.subtract(LeftPaneFragment.getPaidWithTickets());

        history.setOtherCurrency(PexesoActivity.isHelpCurrency());
        history.setTime(new Date());

        if (PrefUtils.getItemsReturnActive()){
            history.setPaid(mActualBillPrice.negate());}else {
            history.setPaid(mActualBillPrice);
        }
        BigDecimal PaidOther2= null;
        try {
            PaidOther2 = mActualBillPrice.divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(),PrefUtils.getRoundingModeSec());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (PrefUtils.getItemsReturnActive()) {
                history.setPaidOther(PaidOther2.negate());
            } else {
                history.setPaidOther(PaidOther2);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        BigDecimal accepted;
        // A typed amount of "0", as left by redrawTextButtonsCurrency, compares equal to zero, so
        // accepted falls back to the paid figure of the selected currency.
        if (!mPaidPrice.isEmpty() && new BigDecimal(mPaidPrice).compareTo(BigDecimal.ZERO) != 0) {
            accepted = new BigDecimal(mPaidPrice);
        } else if (history.isOtherCurrency()) {
            accepted = history.getPaidOther();
        } else {

            accepted = history.getPaid();
        }
        history.setAccepted(accepted);
        history.setUser(PrefUtils.getLoggedUserId());
        try {
            // If the last work shift cannot be read, the record gets shift -1 instead of failing.
            history.setShift(AppStorage.WorkShiftHandler.getLast().getId());
        } catch (Exception e) {
            history.setShift(-1);
        }

        //zapis ze sa nejedna o rucne zapisanu zaznam
        history.setManual(false);

        if (IntentUtils.pos != -1) {
            try {
                history.setCustomer(IntentUtils.idzakaznik.get(IntentUtils.pos).intValue());
            } catch (Exception e) {
                history.setCustomer(-1);
            }
        } else {
            history.setCustomer(-1);
        }


        history.setCourse(PrefUtils.getOtherCurrencyRate());

        // In the other currency the change is taken there and then multiplied back by the rate.
        // For example, accepting 10 against 8.00 due at a rate of 25 records 50.00 returned.
        if (PexesoActivity.isHelpCurrency()) {

            history.setReturned((accepted.subtract(PaidOther2)).multiply(PrefUtils.getOtherCurrencyRate()));

        } else {
            history.setReturned(accepted.subtract(mActualBillPrice));
        }

        if (isDownPayment) {
            sOtherCurrencyHistory = history;
        } else {
            AppStorage.PaidDictionary.createOrUpdate(history);

        }

        // The typed amount is cleared through runOnUiThread, which runs at once on the UI thread
        // and is otherwise posted. The early return for a parked record skips this clearing.
        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPaidPrice = "";
                PexesoActivity.getRunningInstance().setTextToInput("");
            }
        });
    }



    /**
     * Records the meal-ticket amount and shows what remains to pay. It returns true when the
     * tickets cover the whole price. The remainder is computed from this argument against the full
     * price, not added to an earlier ticket amount. For example, a price of 250 with 300 in
     * tickets shows 0 and returns true, while 100 in tickets shows 150 and returns false.
     */
    public boolean payWithMealTickets(final BigDecimal mealtickets) {

        BigDecimal result;

        LeftPaneFragment.setPaidWithTickets(mealtickets);

        result = mActualBillPrice.subtract(mealtickets);
        if (mSumOtherCurrencyTxtButton != null) {   // the confirm screen has no other-currency sum
            // The other-currency sum is clamped at zero, so overpaying with tickets shows 0 rather
            // than a negative amount.
            mSumOtherCurrencyTxtButton.getStyle().setText(BillingUtils.convertOther(result.max(BigDecimal.ZERO).divide(PrefUtils.getOtherCurrencyRate(), 2, PrefUtils.getRoundingMode())));
            mHierarchyOfButtons.update(mSumOtherCurrencyTxtButton);
        }

        if (result.compareTo(BigDecimal.ZERO) > 0) {
            mSumTxtButton.getStyle().setText(BillingUtils.convertDecRelevant(result, false));
            mHierarchyOfButtons.update(mSumTxtButton);
            return false;

        } else {
            mSumTxtButton.getStyle().setText(BillingUtils.convertDecRelevant(BigDecimal.ZERO, false));
            mHierarchyOfButtons.update(mSumTxtButton);
            return true;

        }

    }


}
