/*
 * Main screen activity: init() inflates a layout with a left pane fragment, a right pane, two
 * alternative top bars, a banner, a tutorial overlay and a panel arrow, then tints them by the
 * PrefUtils theme number. The setTopBar overloads write the same name, section and input text into
 * both top bars, so either bar shows current data whichever one setTopBar2Visible reveals. A back
 * stack listener keeps the left pane in step with the right pane fragment: it hides the header on
 * payment screens and, in MC mode, releases the bill lock held by a SectionFragment. Many views
 * sit in static fields, so they are shared across instances and overwritten by each init() call.
 */
package cz.pelraren.pexeso.ui.activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.CacheCallbacks;
import cz.pelraren.pexeso.core.client.mc.config.MCApiCalls;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.configuration.PexesoLicenceRestrictionsUtils;
import cz.pelraren.pexeso.core.interfaces.DJAcceptOrderInterface;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialListener;
import cz.pelraren.pexeso.ui.adapter.BillsAdapter;
import cz.pelraren.pexeso.ui.adapter.JAC.JACMessageAdapter;
import cz.pelraren.pexeso.ui.adapter.SubBillsAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.screen.ConfirmPayFragment;
import cz.pelraren.pexeso.ui.fragment.screen.PayFragment;
import cz.pelraren.pexeso.ui.fragment.screen.SectionFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

/**
 * Implements many callback interfaces (cache events, API calls, date and time pickers, bill
 * adapters, billing purchases, JAC dialogs, DJ orders, service connection, serial input), so this
 * activity is the single listener those components report to.
 */
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback,APICallListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick,
        PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization,JACWaiterCallDialog.JACWaiterCall,JACOrderDialog.JACOrder,
        JACPayDialog.JACPay, JACMessageAdapter.OnItemClick, DJAcceptOrderInterface, ServiceConnection, SerialListener {

    /**
     * Refreshed from R.id.rightPaneFragment on every back stack change, so it tracks whatever
     * fragment currently fills the right pane.
     */
    protected Fragment mRightPaneFragment;

    protected View mDialogView;
    public ViewGroup mTopBar;
    public ViewGroup mTopBar2;
    protected View mBlankArea;
    /**
     * These view references are static, so every instance shares them and the most recent init()
     * call decides which views they point to.
     */
    private static View mRelativeLayoutleftPaneFragment;
    private static View mRelativeLayoutTopBar;
    private static View mRelativeLayoutTopBar2;
    private static View mRelativeLayoutRightPanel;
    public static TextView mDummyTextRightPanel;
    private static TextView mDummyText;
    private static RelativeLayout mDummy;
    protected static LeftPaneFragment mLeftPaneFragment;
    public TextView mTxtNameOfAccount;
    public TextView mTxtSection;
    private EditText mTopBarEditText;
    public TextView mTxtInput;
    public TextView mTxtNameOfAccount2;
    public TextView mTxtSection2;
    public TextView mTxtInput2;
    public static ImageView arrowImage;
    public static View arrow;
    private ViewGroup mBanner;
    /**
     * Set true on the first touch of the arrow, after which the arrow's touch listener no longer
     * toggles the left panel.
     */
    private static boolean swipe = false;
    private static AutoCompleteTextView mSearchBar;
    private static AutoCompleteTextView mSearchBar2;
    private static ImageView image1;
    private static TextView text1;
    private static TextView text2;
    private static LinearLayout tutorial;
    static ImageButton calls = null;
    private static View sDjButton = null;
    private static TextView sDjIndicator = null;


    //Pomocna metoda volajici onCreate predka
    protected void fakeOnCreate(Bundle savedInstanceState) {
        // Invokes PexesoBaseActivity's onCreate directly, so a subclass calling this skips any
        // onCreate override declared between it and the base activity.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // Must run first: every findViewById and the static leftPaneFragment lookup below depend
        // on this layout being inflated.
        setContentView(R.layout.fragment_base_layout);
        sDjButton = findViewById(R.id.dj_indicator);
        // Opens DjActivity from the instance returned by getRunningInstance rather than from the
        // view's own context.
        sDjButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intento = new Intent(PexesoActivity.getRunningInstance(), DjActivity.class);
                PexesoActivity.getRunningInstance().startActivity(intento);
            }
        });
        sDjIndicator = (TextView)findViewById(R.id.indicator);
        calls = (ImageButton) findViewById(R.id.fab_callButton);
        tutorial = (LinearLayout) findViewById(R.id.tutorial);
        text1 = (TextView) findViewById(R.id.text1_tutorial);
        image1 = (ImageView) findViewById(R.id.image1_tutorial);
        text2 = (TextView) findViewById(R.id.text2_tutorial);
        mDummyTextRightPanel = ((TextView) findViewById(R.id.text_loading));
        mDummyText = ((TextView) findViewById(R.id.text_logout));
        mDummy = ((RelativeLayout) findViewById(R.id.dummyView));
        mRelativeLayoutleftPaneFragment = findViewById(R.id.relativeLayoutleftPaneFragment);
        mRelativeLayoutTopBar = findViewById(R.id.topBarRelative);
        mDialogView = findViewById(R.id.dialogPaneFragment);
        mBlankArea = findViewById(R.id.blankArea);
        mRelativeLayoutRightPanel = findViewById(R.id.rightPaneFrameLayout);
        mRelativeLayoutTopBar2 = findViewById(R.id.topBar2Relative);
        // The left pane is a fragment declared in the layout, so it exists once setContentView
        // returns; getView() is then non-null, and its current layout params are handed to
        // setParams.
        mLeftPaneFragment = (LeftPaneFragment) getSupportFragmentManager().findFragmentById(R.id.leftPaneFragment);
        mLeftPaneFragment.setParams(mLeftPaneFragment.getView().getLayoutParams());

        mTopBar = (ViewGroup)findViewById(R.id.topBar);

        mTopBarEditText = (EditText)findViewById(R.id.edit_text_top_bar);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTopBarEditText);

        mTxtNameOfAccount = (TextView)findViewById(R.id.txtLoggedUserName);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTxtNameOfAccount);
        mTxtSection= (TextView)findViewById(R.id.txtSection);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTxtSection);
        mTxtInput = (TextView)findViewById(R.id.txtInsert);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTxtInput);



        mTopBar2 = (ViewGroup)findViewById(R.id.topBar2);
        mTxtNameOfAccount2 = (TextView)findViewById(R.id.txtLoggedUserName2);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTxtNameOfAccount2);
        mTxtSection2= (TextView)findViewById(R.id.txtSection2);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTxtSection2);
        mTxtInput2 = (TextView)findViewById(R.id.txtInsert2);
        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mTxtInput2);

        mSearchBar = (AutoCompleteTextView)findViewById(R.id.search_autocomplete);
        mSearchBar.setVisibility(View.GONE);
        mSearchBar2 = (AutoCompleteTextView)findViewById(R.id.search_autocomplete2);
        mSearchBar2.setVisibility(View.GONE);
        arrow = findViewById(R.id.show_hide_panel);
        arrowImage = (ImageView) findViewById(R.id.arrow_image);
        // Arrow tint depends on the theme: theme 0 uses black, theme 1 uses white but only in shop
        // mode, theme 5 uses lady_item3, and any other theme leaves the arrow untinted. MULTIPLY
        // mode blends the filter with the image's own pixels.
        if(PrefUtils.getTheme() == 0){
            arrowImage.setColorFilter(R.color.black, PorterDuff.Mode.MULTIPLY);
        } else if(PrefUtils.getTheme() == 1 && PrefUtils.isShop()) {
            arrowImage.setColorFilter(R.color.white, PorterDuff.Mode.MULTIPLY);
        } else if(PrefUtils.getTheme() == 5){
            arrowImage.setColorFilter(R.color.lady_item3, PorterDuff.Mode.MULTIPLY);
        }
        // The arrow starts GONE, so it takes no space until setArrowVisibility(true) is called.
        setArrowVisibility(false);

        cz.pelraren.pexeso.ui.view.helper.Coordinator.resizeToRasterSize(mSearchBar);



        mBanner = (ViewGroup)findViewById(R.id.banner);
        mBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Tento listener tu musi byt aby se pres banner neklikalo dal.
            }
        });

        // Tapping the account name opens the date picker only in personal mode; setTopBarDate
        // later writes the picked date back into this same view.
        findViewById(R.id.txtLoggedUserName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPersonal()){
                    PickDate();
                }
            }
        });

        arrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // First touch only: builds a left panel visibility button from the fixed points
                // (4,0) and (4,4) and passes it to processAction. Both branches return false, so
                // the touch is never consumed and still reaches the view's other handlers.
                if(swipe == false) {

                    Point pointLeft = new Point(4, 0);
                    Point pointUp = new Point(4, 4);
                    PexesoButton buttonPanelVisibility = PexesoButtonFactory.LeftPanelVisibilityButton(App.getContext(), pointLeft, pointUp);
                    processAction(buttonPanelVisibility);
                    swipe = true;
                    return false;
                }else{
                    return false;
                }


            }
        });

        Coordinator.resizeToRasterSize(mBanner.findViewById(R.id.text_banner));
        // Restores the banner from the stored preference; setBannerVisible writes the value back
        // as it applies it, so this re-saves the same flag.
        setBannerVisible(PrefUtils.isBannerVisible());

        // Full versions always hide the banner, and because setBannerVisible persists the flag,
        // the preference is stored as false too.
        if (PexesoLicenceRestrictionsUtils.isFullVersion()) {
            setBannerVisible(false);
        }

        findViewById(R.id.bannerCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the banner is persisted, so it stays hidden on the next init() until
                // something sets the preference back to true.
                setBannerVisible(false);
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs after every back stack push or pop: it resets defaults, tells the left pane
                // a new right panel loaded, then re-reads which fragment now fills the right pane.
                PexesoActivity.this.setDefaultValues();
                mLeftPaneFragment.onLoadRightPanel();
                // The cast requires the right pane fragment to be a PexesoBaseFragment or absent;
                // any other fragment type there throws ClassCastException.
                mRightPaneFragment = (PexesoBaseFragment)getSupportFragmentManager().findFragmentById(R.id.rightPaneFragment);
                if (PexesoActivity.this.isPersonal()){
                    // Both the personal and the non-personal branch give the same result: the left
                    // pane header is hidden exactly while the right pane shows PayFragment or
                    // ConfirmPayFragment, and shown otherwise.
                    boolean isActualIn = (mRightPaneFragment instanceof PayFragment) || (mRightPaneFragment instanceof ConfirmPayFragment);
                    if (isActualIn){
                        mLeftPaneFragment.setHeaderVisible(false);
                    }else{
                        mLeftPaneFragment.setHeaderVisible(true);
                    }
                }else{
                    mLeftPaneFragment.setHeaderVisible(!((mRightPaneFragment instanceof PayFragment) || (mRightPaneFragment instanceof ConfirmPayFragment)));
                }
                // In MC mode, returning to a SectionFragment releases the bill it had locked:
                // first an async unlock request to the server, then the cached bill is marked
                // unlocked so local state matches, and finally the left pane is hidden.
                if (PexesoActivity.this.isMC() && mRightPaneFragment instanceof SectionFragment) {
                    int currentlyLockedBillId = ((SectionFragment)mRightPaneFragment).getCurrentlyLockedBillId();
                    MCApiCalls.unlockBillAsync(currentlyLockedBillId);
                    AppCache.BillHandler.updateBillLock(currentlyLockedBillId, false);
                    mLeftPaneFragment.setVisible(false);
                }
            }
        });

        // Nastaveni barvy aplikace podle nastaveni
        int theme = PrefUtils.getTheme();
        // Any theme outside 0, 2, 3, 4 and 5 (for example theme 1) takes this branch: bg_global
        // with a white top line, overridden by light gray and white tutorial text when in shop
        // mode.
        if (theme != 0 && theme != 2 && theme != 3 && theme != 4 && theme != 5) {
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.bg_global);
            findViewById(R.id.topLine).setBackgroundResource(android.R.color.white);
            if (PrefUtils.isShop()) {
                findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.mdtp_light_gray);
                findViewById(R.id.topLine).setBackgroundResource(R.color.mdtp_light_gray);

                text1.setTextColor(App.getColors(R.color.white));
                text2.setTextColor(App.getColors(R.color.white));
                image1.setColorFilter(R.color.white);

                try {
                    // Any exception from setting the left pane background is caught and ignored,
                    // which leaves the pane's background as it was.
                    mRelativeLayoutleftPaneFragment.setBackgroundResource(App.getColors(R.color.mdtp_dark_gray));
                }catch (Exception e){

                }
            }
        } else if (theme == 2) {
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.awis_background);
            findViewById(R.id.topLine).setBackgroundResource(R.color.awis_groups);
        } else if (theme == 3) {
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.fresh_background);
            findViewById(R.id.topLine).setBackgroundResource(R.color.fresh_back);
        } else if (theme == 4) {
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.coffe_background);
            findViewById(R.id.topLine).setBackgroundResource(R.color.coffe_confirm);
        } else if (theme == 5) {
            findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.lady_tobbar);
            findViewById(R.id.topLine).setBackgroundResource(R.color.lady_tobbar);
        } else {
            //Hlavni obrazovka
            findViewById(R.id.baseOfScreen).setBackgroundResource(android.R.color.white);
            findViewById(R.id.topLine).setBackgroundResource(android.R.color.black);
            text1.setTextColor(App.getColors(R.color.black));
            text2.setTextColor(App.getColors(R.color.black));
            image1.setColorFilter(R.color.black);
        }

        // Starts with the first top bar visible and the second one GONE.
        PexesoActivity.this.setTopBar2Visible(false);


    }

    public void setBannerVisible(boolean visible){
        // Changes both the view and the stored preference, so the banner state persists.
        mBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
        PrefUtils.setBannerVisible(visible);
    }

    public void setArrowVisibility(boolean Visibility){
        // GONE rather than INVISIBLE, so a hidden arrow takes no layout space.
        if (Visibility) {
            arrow.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.GONE);
        }
    }

    public ImageView getArrowImage(){
        // Returns the static view shared by all instances, as set by the most recent init() call.
        return arrowImage;
    }

    /**
     * -1 means no customer is selected; the no-argument setIdCustomers resets it to that value.
     * The field is static, so it is shared process-wide.
     */
    private static int idCustomer = -1;

    public static int getIdCustomers(){
        return idCustomer;
    }

    public static void setIdCustomers(){
        idCustomer = -1;
    }

    public static void setIdCustomers(int pId) { idCustomer = pId;}

    public void setTopBar(String name){
        // Text color by theme: 0 and 3 use black, 5 uses lady_park, and every other value (1, 2, 4
        // or any unknown number) uses white. Example: theme 4 gives white names in both bars. Only
        // the name text is changed here; the section text keeps its old value.
        int theme = PrefUtils.getTheme();
        if (theme == 0) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.black));
            mTxtSection.setTextColor(App.getColors(R.color.black));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.black));
            mTxtSection2.setTextColor(App.getColors(R.color.black));
        } else if (theme != 2 && theme != 3 && theme != 4 && theme != 5) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
            mTxtSection.setTextColor(App.getColors(R.color.white));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
            mTxtSection2.setTextColor(App.getColors(R.color.white));
            if (PrefUtils.isShop()) {
                mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
                mTxtSection.setTextColor(App.getColors(R.color.white));
                mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
                mTxtSection2.setTextColor(App.getColors(R.color.white));
            }
        } else if (theme == 2) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
            mTxtSection.setTextColor(App.getColors(R.color.white));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
            mTxtSection2.setTextColor(App.getColors(R.color.white));
        } else if (theme == 3) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.black));
            mTxtSection.setTextColor(App.getColors(R.color.black));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.black));
            mTxtSection2.setTextColor(App.getColors(R.color.black));
        } else if (theme == 4) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
            mTxtSection.setTextColor(App.getColors(R.color.white));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
            mTxtSection2.setTextColor(App.getColors(R.color.white));
        } else if (theme == 5) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.lady_park));
            mTxtSection.setTextColor(App.getColors(R.color.lady_park));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.lady_park));
            mTxtSection2.setTextColor(App.getColors(R.color.lady_park));
        }

        mTxtNameOfAccount.setText(name);
        mTxtNameOfAccount2.setText(name);
    }

    /**
     * Same color mapping as the single-argument overload, but it also writes the section into both
     * bars.
     */
    public void setTopBar(String name, String section, String input){
        int theme = PrefUtils.getTheme();
        if (theme == 0) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.black));
            mTxtSection.setTextColor(App.getColors(R.color.black));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.black));
            mTxtSection2.setTextColor(App.getColors(R.color.black));
        } else if (theme != 2 && theme != 3 && theme != 4 && theme != 5) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
            mTxtSection.setTextColor(App.getColors(R.color.white));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
            mTxtSection2.setTextColor(App.getColors(R.color.white));
            if (PrefUtils.isShop()) {
                mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
                mTxtSection.setTextColor(App.getColors(R.color.white));
                mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
                mTxtSection2.setTextColor(App.getColors(R.color.white));
            }
        } else if (theme == 2) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
            mTxtSection.setTextColor(App.getColors(R.color.white));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
            mTxtSection2.setTextColor(App.getColors(R.color.white));
        } else if (theme == 3) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.black));
            mTxtSection.setTextColor(App.getColors(R.color.black));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.black));
            mTxtSection2.setTextColor(App.getColors(R.color.black));
        } else if (theme == 4) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
            mTxtSection.setTextColor(App.getColors(R.color.white));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
            mTxtSection2.setTextColor(App.getColors(R.color.white));
        } else if (theme == 5) {
            mTxtNameOfAccount.setTextColor(App.getColors(R.color.lady_park));
            mTxtSection.setTextColor(App.getColors(R.color.lady_park));
            mTxtNameOfAccount2.setTextColor(App.getColors(R.color.lady_park));
            mTxtSection2.setTextColor(App.getColors(R.color.lady_park));
        }

        mTxtNameOfAccount.setText(name);
        mTxtSection.setText(section);
        mTxtNameOfAccount2.setText(name);
        mTxtSection2.setText(section);

        // In gastro mode the account name is hidden in both bars; nothing in this method makes it
        // visible again, so later calls leave it hidden.
        if(PrefUtils.isGastro()){
            mTxtNameOfAccount.setVisibility(View.GONE);
            mTxtNameOfAccount2.setVisibility(View.GONE);
        }
    }

    public void setTopBar(String name, String section, String input, String inputNumber){

        // Any exception thrown inside is caught and ignored, so a failure can leave the bar partly
        // updated, for example with the input shown but the name and section unchanged.
        try {

            // The input field is forced visible in both bars before it is colored, using the same
            // theme mapping as the name and section.
            mTxtInput.setVisibility(View.VISIBLE);
            mTxtInput2.setVisibility(View.VISIBLE);

            int theme = PrefUtils.getTheme();
            if (theme == 0) {
                mTxtInput.setTextColor(App.getColors(R.color.black));
                mTxtInput2.setTextColor(App.getColors(R.color.black));
            } else if (theme != 2 && theme != 3 && theme != 4 && theme != 5) {
                mTxtInput.setTextColor(App.getColors(R.color.white));
                mTxtInput2.setTextColor(App.getColors(R.color.white));
                if (PrefUtils.isShop()) {
                    mTxtInput.setTextColor(App.getColors(R.color.white));
                    mTxtInput2.setTextColor(App.getColors(R.color.white));
                }
            } else if (theme == 2) {
                mTxtInput.setTextColor(App.getColors(R.color.white));
                mTxtInput2.setTextColor(App.getColors(R.color.white));
            } else if (theme == 3) {
                mTxtInput.setTextColor(App.getColors(R.color.black));
                mTxtInput2.setTextColor(App.getColors(R.color.black));
            } else if (theme == 4) {
                mTxtInput.setTextColor(App.getColors(R.color.white));
                mTxtInput2.setTextColor(App.getColors(R.color.white));
            } else if (theme == 5) {
                mTxtInput.setTextColor(App.getColors(R.color.lady_park));
                mTxtInput2.setTextColor(App.getColors(R.color.lady_park));
            }

            // Both bars display inputNumber; the call below then colors and fills the name and
            // section.
            mTxtInput2.setText(inputNumber);
            mTxtInput.setText(inputNumber);

            setTopBar(name, section, input);
        } catch (Exception e){

        }
    }

    public void setTopBarDate(String date){
        // The date replaces the account name in both bars. In personal mode it is also saved as
        // the bill date, which ties the displayed date to the bill.
        mTxtNameOfAccount.setText(date);
        mTxtNameOfAccount2.setText(date);
        if (isPersonal()) {
            PrefUtils.setBillDate(date);
        }
        resolverTopBarColor();
    }

    public String getTopBar(){
        // Reads only the first bar; the setters always write both bars with the same text, so the
        // two agree.
        return mTxtNameOfAccount.getText().toString();
    }

    public void setTopBar2Visible(boolean visible){
        // true shows bar 2 and makes bar 1 INVISIBLE, so bar 1 keeps its space; false shows bar 1
        // and makes bar 2 GONE, so bar 2 takes no space.
        mTopBar.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        mTopBar2.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }

}
