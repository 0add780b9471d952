/*
 * Builds the screen of extra functions: a grid of extra action buttons, a grid of today's
 * reservations, a horizontal history of JAC entries and an optional buy button. It also reacts to
 * taps on history entries and to answers from the CyberDog listener. onCreateView inflates the
 * layout, keeps the grids and panels in static fields along with a static Context, and fills them
 * through setList and setList2; onResume calls both again so the panels follow the current
 * preferences. Because these fields are static, the static methods always act on the views of the
 * most recently created instance. A history tap reaches onPayClick, which parses the entry's JSON
 * detail with Gson, resolves the matching Bill from AppStorage and opens a dialog. CyberDog
 * answers are parsed into wine entries and shown in WineDialog on the UI thread.
 */
package cz.pelraren.pexeso.ui.fragment.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.AutorizationEntity;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.OrderJACEntity;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PayJACEntity;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.WaiterCallEntity;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.Comercial;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.bill.Reservation;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.NotificationUtils.NotificationUtils;
import cz.pelraren.pexeso.core.utils.ToastManager;
import cz.pelraren.pexeso.core.utils.api.AndroidApiUtils;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.cyberDog.CyberDogListener;
import cz.pelraren.pexeso.core.utils.cyberDog.CyberDogWineEntity;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import cz.pelraren.pexeso.ui.activity.settings.SettingsOldActivity;
import cz.pelraren.pexeso.ui.adapter.JAC.JACHistoryAdapter;
import cz.pelraren.pexeso.ui.adapter.NextFunkctionAdapter;
import cz.pelraren.pexeso.ui.adapter.ReservationAdapter;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACPayDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.WineDialog;
import cz.pelraren.pexeso.ui.fragment.dialog.WineRefilDialog;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the click target for JACHistoryAdapter (onPayClick) and as a CyberDogListener
 * (answareForOrder, makeWineRefile), so both the history list and the wine device report back into
 * this fragment.
 */
public class NextFunctionsFragment extends PexesoBaseFragment implements JACHistoryAdapter.OnItemClickHistory, CyberDogListener {

    /**
     * Static like the fields below, so its value is shared by every instance of the fragment
     * rather than owned by one.
     */
    private static List<PexesoButton> list;
    /**
     * Set in onCreateView from getPexesoActivity(); the static list builders use it for strings
     * and button creation, so they depend on onCreateView having run at least once.
     */
    private static Context context;
    /**
     * Filled only by the "pay" branch of onPayClick (cash 24, card 23, anything else 79) and then
     * used there to choose the notification text.
     */
    int paymentMethod;
    /**
     * Written by the waiterCall/cartCall branch; being a field, it is read when the posted
     * Runnable runs on the UI thread, not when the Runnable is created.
     */
    Bill billJac;

    /**
     * Reservation grid, shown only when the device is not handheld and the app type is not SHOP.
     */
    private static GridView mList;
    /**
     * Grid of extra function buttons built by makeList.
     */
    private static GridView mList2;
    /**
     * Container of the reservation grid; setList toggles its visibility on top of the choice made
     * in onCreateView and onResume.
     */
    private static RelativeLayout layout;

    /**
     * Container of the function grid; setList2 hides it when makeList returns nothing and uses it
     * as its readiness check.
     */
    private static LinearLayout layout2;
    private RecyclerView mJacList;


    @Override
    protected void loadDefaults() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment builds the common frame; this screen's layout is attached inside it.
        ViewGroup face = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // With attachToRoot true, inflate returns the root it was given, so view is the same
        // object as face, and the returned view is the base frame with this layout inside.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_next_function, face, true);
        context = getPexesoActivity();

        mList = (GridView) view.findViewById(R.id.reservation_grid);
        mJacList = (RecyclerView)view.findViewById(R.id.jac_history) ;
        // The history strip appears when JAC is either used or merely set to be shown; otherwise
        // it is removed from layout with GONE.
        if (PrefUtils.isJacUsed() || PrefUtils.isJacShow()){
            setJacHistory();
        } else
            mJacList.setVisibility(View.GONE);


        View tlacitko = view.findViewById(R.id.buy_button);
        // With the unlimited module the buy button is hidden; otherwise it is drawn from the style
        // of the factory buy button so it matches the other tiles.
        if (PrefUtils.getModulUnlimited()){
            tlacitko.setVisibility(View.GONE);
        } else {
            tlacitko.setVisibility(View.VISIBLE);

            PexesoButton button = PexesoButtonFactory.newPexesoButtonBuy(PexesoActivity.getRunningInstance());

            ((AppCompatImageView) view.findViewById(R.id.image_nf)).setImageDrawable(App.getContext().getResources().getDrawable(button.getStyle().getImage()));
            ((TextView) view.findViewById(R.id.text_nf)).setText(button.getStyle().getText());

            // Rounded background: the fill uses the palette colour, the 3 dp stroke its lighter
            // shade; setCornerRadius takes pixels, so the radius is 5 px, not 5 dp.
            GradientDrawable gradient = new GradientDrawable();
            ColorPalette backgroundColorResource = button.getStyle().getBackgroundColorRAW();
            gradient.setColor(backgroundColorResource.getColor());
            gradient.setCornerRadius(5);
            gradient.setStroke(Coordinator.convertDpToPixel(3), backgroundColorResource.getLighterColor());

            // The tap is routed to the running activity's processAction with the same factory
            // button, so the buy flow is whatever that button's action is.
            tlacitko.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PexesoActivity.getRunningInstance().processAction(button);
                }
            });

            AndroidApiUtils.setBackground(tlacitko, gradient);



        }

        mList.setColumnWidth(Coordinator.i().convertDpToPixel2(30));

        mList2 = (GridView) view.findViewById(R.id.funkcion_grid);
        layout = (RelativeLayout) view.findViewById(R.id.reservation_lazout);
        layout2 = (LinearLayout) view.findViewById(R.id.funkcion_lazout);
        // Reservations are offered only on non-handheld, non-SHOP installs; setList may still set
        // the panel to INVISIBLE when there is nothing to show.
        if(!App.isHandheld() && PrefUtils.getAppType() != AppType.SHOP){
            layout.setVisibility(View.VISIBLE);
            setList();

            mList2.setColumnWidth( Coordinator.i().convertDpToPixel2(45));

            // For GASTRO the function panel gets weight 0.8 inside its LinearLayout parent,
            // sharing the width with the reservation panel.
            if(PrefUtils.getAppType() == AppType.GASTRO){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 0.8f;
                layout2.setLayoutParams(params);
            }
        } else {

            layout.setVisibility(View.GONE);
        }
        // Runs for every app type, unlike setList, because the function buttons are relevant
        // everywhere.
        setList2();
        // The left pane is hidden while this screen is shown.
        getLeftPaneFragment().setVisible(false);
        int theme = PrefUtils.getTheme();

        // Themes 0 and 2 to 5 have fixed backgrounds; any other value, 1 included, falls to
        // bg_global, which a shop install then replaces with the darker shop colour.
        switch (theme){
            case 0:
                face.setBackgroundResource(android.R.color.white);
                break;
            case 2:
                face.setBackgroundResource(R.color.awis_background);
                break;
            case 3:
                face.setBackgroundResource(R.color.fresh_background);
                break;
            case 4:
                face.setBackgroundResource(R.color.coffe_background);
                break;
            case 5:
                face.setBackgroundResource(R.color.lady_background);
                break;
            default:
                face.setBackgroundResource(R.color.bg_global);
                if (PrefUtils.isShop())
                    face.setBackgroundResource(R.color.mdtp_done_disabled_dark);
                break;
        }
        return view;
    }

    /**
     * Rebuilds the horizontal JAC history from every stored entry except those typed "GJE"; a null
     * result from storage leaves an empty list.
     */
    public void setJacHistory(){
        List<GeneralJACEntity> dataAll = AppStorage.JACHandler.getAll();
        List<GeneralJACEntity> data = new ArrayList<>();
        if (dataAll != null) {
            for (GeneralJACEntity jac:dataAll) {
                if(!"GJE".equals(jac.getType()))
                    data.add(jac);
            }
        }

        // Reverses the order returned by getAll before the adapter sees it, so the last stored
        // entries come first.
        Collections.reverse(data);
        final JACHistoryAdapter adapter = new JACHistoryAdapter(data, this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(PexesoActivity.getRunningInstance(), LinearLayoutManager.HORIZONTAL, false);
        // Any exception while attaching the manager or adapter is swallowed, leaving the strip
        // empty instead of failing onCreateView.
        try {
            mJacList.setLayoutManager(layoutManager);
            mJacList.setAdapter(adapter);
        } catch (Exception e){
        }

    }

    /**
     * Static so other code can refresh the reservation grid without a fragment reference; it uses
     * the static views and context of the last onCreateView.
     */
    public static void setList(){
        final List<Reservation> reservationList = AppStorage.ReservationHandler.getAllToday();
        if(reservationList != null && !reservationList.isEmpty()){
            // Only GASTRO shows reservations; other types, and days with none, hide the panel with
            // INVISIBLE, which still keeps its space.
            if(PrefUtils.getAppType() != AppType.GASTRO){
                layout.setVisibility(View.INVISIBLE);

            } else {
                List<ColorPalette> rr = new ArrayList<>();
                layout.setVisibility(View.VISIBLE);
                if(PrefUtils.getTheme() == 5){

                    // Adds three colours per pass while i < size+3, so there are always more
                    // colours than reservations; for 4 reservations i runs 0, 3, 6 and gives 9
                    // colours.
                    for (int i = 0; i < reservationList.size()+3; i+=3){
                        rr.add(ColorPalette.ITEMS_LADY[0]);
                        rr.add(ColorPalette.ITEMS_LADY[1]);
                        rr.add(ColorPalette.ITEMS_LADY[2]);
                    }

                } else
                    for (int i = 0; i < reservationList.size()+3; i+=3){
                        rr.add(ColorPalette.ITEMS_LIME[0]);
                        rr.add(ColorPalette.ITEMS_LIME[1]);
                        rr.add(ColorPalette.ITEMS_LIME[2]);
                    }
                // The adapter gets today's reservations, a column value of 4 and the colour list
                // built above, one colour per row in order.
                mList.setAdapter(new ReservationAdapter(context, R.layout.item_reservation, reservationList, 4, rr));
                // thread.start() executes the loop on a new background thread, so setList returns
                // without waiting for it.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Goes over all reservations, not just today's, and links each to the
                            // button properties of its bill so the properties id is stored with
                            // it.
                            List<Reservation> allReservation = AppStorage.ReservationHandler.getAll();
                            for(Reservation reservation: allReservation){
                                PexesoButtonProperties btn = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(reservation.getBillID());
                               // Reservations whose bill has no button properties are left
                               // unchanged.
                               if (btn != null){
                                   reservation.setPropertiesID(btn.getId());
                                   AppStorage.ReservationHandler.createOrUpdateReservation(reservation);
                               }
                            }
                        } catch (Exception e ){
                            // Any failure, including a null list from getAll, is logged and ends
                            // the loop; the adapter set above is not refreshed from here.
                            App.logE(e);
                        }
                    }
                });
                thread.start();


            }


        } else {
            layout.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Refills the function grid from makeList; it is static for the same reason as setList and can
     * be called from onResume or elsewhere.
     */
    public static void setList2(){
        if (layout2 == null) return; // the panel was never shown: nothing to redraw
        List<PexesoButton> reservationList = makeList();
        if(reservationList != null && !reservationList.isEmpty()){
            layout2.setVisibility(View.VISIBLE);
            mList2.setAdapter(new NextFunkctionAdapter(context, R.layout.item_next_funkction, reservationList, 4));
        } else{
            layout2.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the buttons in the display order below. Three are always added (licence, items
     * return, price list), so the result is never empty; the others depend on app type,
     * permissions, the logged user and JAC or CyberDog settings.
     */
    private static List<PexesoButton> makeList() {
        List<PexesoButton> list3 = new ArrayList<>();
        User loger = PrefUtils.getLoggedUser();
        // Wine status button, only when CyberDog is used; its action is built directly from
        // Action(83) instead of through ActionFactory.
        if(PrefUtils.isCyberDogUsed()) {
            list3.add(PexesoButtonFactory.newRawButton(context, ColorPalette.ITEM_LAVENDER_3, Coordinator.AUTO_COORDS,
                    new Point(4, 4), R.drawable.ic_zakaznici,  context.getString(R.string.wine_status) , "", new Action(83)));
        }
        // Both branches add the same licence button and differ only in the icon, which shows
        // whether the unlimited module is on.
        if (PrefUtils.getModulUnlimited()){
            list3.add(PexesoButtonFactory.Lock(context, ColorPalette.LR_RED,
                    Coordinator.AUTO_COORDS, new Point(4, 4),
                    R.drawable.ic_licence,
                    context.getString(R.string.licence_word), ""));
        } else {
            list3.add(PexesoButtonFactory.Lock(context, ColorPalette.LR_RED,
                    Coordinator.AUTO_COORDS, new Point(4, 4),
                    R.drawable.icon_licence_neoveno,
                    context.getString(R.string.licence_word), ""));
        }

        // GASTRO gets a new-reservation button and, in the next block, a button listing
        // reservations.
        if(PrefUtils.getAppType() == AppType.GASTRO) {
            list3.add(PexesoButtonFactory.Customers(context, ColorPalette.LR_YELLOW,
                    Coordinator.AUTO_COORDS, new Point(4, 4),
                    R.drawable.ic_rezervace,
                    context.getString(R.string.new_reservation), "", ActionFactory.new_reservation()));
        }

        if(PrefUtils.getAppType() == AppType.GASTRO) {
            list3.add(PexesoButtonFactory.Customers(context, ColorPalette.ITEM_ORANGE_2,
                    Coordinator.AUTO_COORDS, new Point(4, 4),
                    R.drawable.icon_rezervace,
                    context.getString(R.string.reservations), "", ActionFactory.show_reservations()));
        }
        // Customers are available to both GASTRO and SHOP.
        if(PrefUtils.getAppType() == AppType.GASTRO || PrefUtils.getAppType() == AppType.SHOP) {
            list3.add(PexesoButtonFactory.Customers(context, ColorPalette.LR_PURPLE,
                    Coordinator.AUTO_COORDS, new Point(4, 4),
                    R.drawable.ic_user,
                    context.getString(R.string.preferences_customers), "", ActionFactory.noveToCustomers()));
        }
        // With no logged user loger is null; the NullPointerException from getPerm is caught and
        // logged so building the list goes on.
        try {
            loger.getPerm(8);
        } catch (NullPointerException e){
            App.logE(e);
        }


        // The scan button appears only for SHOP on a device whose Build brand and model match the
        // checked strings.
        if(PrefUtils.getAppType() == AppType.SHOP && (Build.BRAND.equals("poynt") && Build.MODEL.contains("Poynt"))) {
            list3.add(PexesoButtonFactory.newRawButton(context,  ColorPalette.GROUP_TURQUOISE, Coordinator.AUTO_COORDS,
                    new Point(4, 4),  R.drawable.search, context.getString(R.string.scan), "", ActionFactory.setScan()));
        }
        list3.add(PexesoButtonFactory.newRawButton(context, ColorPalette.LR_BLUE_DARK,   Coordinator.AUTO_COORDS,
                new Point(4, 4),  R.drawable.ic_vratka, context.getString(R.string.items_return), "", ActionFactory.setItemsReturn()));
        if (PrefUtils.getAppType() == AppType.GASTRO)
            list3.add(PexesoButtonFactory.newRawButton(context,  ColorPalette.LR_CYAN,   Coordinator.AUTO_COORDS,
                    new Point(4, 4),  R.drawable.ic_dokument, context.getString(R.string.correct), "", ActionFactory.setCorrcer()));
        // Printing the last bill and last order needs GASTRO or SHOP together with
        // User.hasPermission(8).
        if ((PrefUtils.getAppType() == AppType.GASTRO || PrefUtils.getAppType() == AppType.SHOP) && User.hasPermission(8)){
            list3.add(PexesoButtonFactory.newRawButton(context,  ColorPalette.ORANGE,   Coordinator.AUTO_COORDS,
                    new Point(4, 4),  R.drawable.ic_uctenka, context.getString(R.string.print_last_bill), "", ActionFactory.printLastBill()));
            list3.add(PexesoButtonFactory.newRawButton(context,  ColorPalette.LR_BLUE_LIGHT,   Coordinator.AUTO_COORDS,
                    new Point(4, 4),  R.drawable.ic_objednavka, context.getString(R.string.last_order), "", ActionFactory.printLastOrder()));
        }
        list3.add(PexesoButtonFactory.newRawButton(context,  ColorPalette.LR_GREEN,   Coordinator.AUTO_COORDS,
                new Point(4, 4), R.drawable.icon_cenk, context.getString(R.string.pricelist), "", ActionFactory.settingsPriceListItems2()));

        // Statistics need GASTRO or SHOP together with User.hasPermission(6).
        if((PrefUtils.getAppType() == AppType.SHOP || PrefUtils.getAppType() == AppType.GASTRO) && User.hasPermission(6))
            list3.add(PexesoButtonFactory.newRawButton(context,  ColorPalette.LR_RED_LIGHT,   Coordinator.AUTO_COORDS,
                    new Point(4, 4), R.drawable.ic_statistika, context.getString(R.string.statistics), "", ActionFactory.settingsStats2()));

        // Storage access depends on the logged user's own flag, with a null check since there may
        // be no user.
        if (loger != null && loger.isStorage()){

            list3.add(PexesoButtonFactory.newRawButton(context,  ColorPalette.YELLOW,   Coordinator.AUTO_COORDS,
                    new Point(4, 4),  R.drawable.ic_icons_pexeso_sklad, context.getString(R.string.storage), "", ActionFactory.settingsStorage()));

        }
        if (PrefUtils.isJacUsed() ){
            list3.add(PexesoButtonFactory.newRawButton(context,  ColorPalette.JAC,   Coordinator.AUTO_COORDS,
                    new Point(4, 4), R.drawable.ic_logodva, context.getString(R.string.jac), "" ,ActionFactory.setJac()));
        }


        return list3;
    }


    @Override
    public void onResume() {
        super.onResume();
        // With DJ in use, its floating button is hidden while this screen is in front.
        if(PrefUtils.isDJUsed()){
            PexesoActivity.djButtonVisibilitysVisibility(false);
        }
        // After a settings change, the flag is cleared and InstallActivity is started; the early
        // return skips refreshing panels that are about to be replaced.
        if (SettingsOldActivity.isChanges()) {
            SettingsOldActivity.setChanges(false);
            PexesoActivity.getRunningInstance().startActivity(new Intent(PexesoActivity.getRunningInstance(), InstallActivity.class));
            return;
        }

        // The null checks keep onResume from touching panels that were never inflated.
        if(mList2 != null)
            setList2();
        if(layout != null)
        if(!App.isHandheld() && PrefUtils.getAppType() != AppType.SHOP){
            layout.setVisibility(View.VISIBLE);
            setList();
        } else {
            layout.setVisibility(View.GONE);
        }
        // Earlier toasts are cleared before the promotional one may be added.
        ToastManager.cancelAllToast();
        // The promo toast shows whenever hints are off; with hints on it shows only for PERSONAL
        // without the unlimited module. Example: hints on, PERSONAL, unlimited gives true &&
        // false, so it is skipped.
        if((PrefUtils.getShowHints() == false || PrefUtils.getAppType() == AppType.PERSONAL) && !(PrefUtils.getShowHints() && PrefUtils.getModulUnlimited())) {
            try {
                // Uses the first item of the activity's list as a Comercial; an empty list, a
                // failed cast or any other exception just leaves the toast out.
                ToastManager.addToastComercial(getPexesoActivity(),((Comercial) PexesoActivity.getList().getData().get(0)).getUrl(),((Comercial)   PexesoActivity.getList().getData().get(0)).getBanner(), true);
            } catch (Exception e){
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back from this screen goes to sections for gastro and to orders otherwise, through
        // addClearFragment.
        if(PrefUtils.isGastro()){
            PexesoActivity.getRunningInstance().addClearFragment(new SectionFragment());
        } else {
            PexesoActivity.getRunningInstance().addClearFragment(new OrdersFragment());
        }
    }

    @Override
    protected void loadCenter() {
        // central panel
        if(isPersonal() == false){
            // Non-personal, non-MC screens get settings at (0,0) with (8,4), then end shift at
            // (0,4) and back at (4,4), both with (4,4).
            if(isMC() == false){

                // API 18 and lower get the legacy logout icon; newer versions use ic_off.
                int iconId = (Build.VERSION.SDK_INT <= 18) ? R.drawable.ic_legacy_logout : R.drawable.ic_off;
                add(PexesoButtonFactory.newSettingsButton(getActivity(), new Point(0, 0), new Point(8, 4)));
                add(PexesoButtonFactory.newRawButton(getActivity(),   ColorPalette.LR_BLUE_DARK,
                        new Point(0, 4), new Point(4, 4),  iconId,
                        (PrefUtils.getShowHints()) ? context.getString(R.string.shift_end) : "", ActionFactory.endShift()));
                add(PexesoButtonFactory.newBackButton(getActivity(), new Point(4, 4), new Point(4, 4)));
            } else {
                // MC screens have no end-shift button: back at (0,0) and settings at (0,4), both
                // with (8,4).
                add(PexesoButtonFactory.newBackButton(getActivity(), new Point(0, 0), new Point(8, 4)));
                add(PexesoButtonFactory.newSettingsButton(getActivity(), new Point(0, 4), new Point(8, 4)));
            }
        } else {
            // Personal screens replace end shift with an analysis button at (0,4).
            add(PexesoButtonFactory.newBackButton(getActivity(), new Point(0, 0), new Point(8, 4)));
            add(PexesoButtonFactory.newSettingsButton(getActivity(), new Point(4, 4)));
            add(PexesoButtonFactory.newAnalysisButton(getActivity(), new Point(0, 4)));
        }
    }



    /**
     * Builds a list close to loadCenter's but keys the personal case on AppType.PERSONAL, draws
     * end shift in RED with another icon, and returns the buttons instead of adding them.
     */
    private static List<PexesoButton> centralPanel() {
        List<PexesoButton> list = new ArrayList<>();
        if(PrefUtils.getAppType() != AppType.PERSONAL){

            list.add(PexesoButtonFactory.newSettingsButton(context, new Point(0, 0), new Point(8, 4)));
            list.add(PexesoButtonFactory.newRawButton(context,   ColorPalette.RED,
                    new Point(0, 4), new Point(4, 4),  R.drawable.ic_icons_pexeso_ukoncit,
                    (PrefUtils.getShowHints()) ? context.getString(R.string.shift_end) : "", ActionFactory.endShift()));
            list.add(PexesoButtonFactory.newBackButton(context, new Point(4, 4), new Point(4, 4)));
        } else {
            list.add(PexesoButtonFactory.newSettingsButton(context, new Point(4, 4)));
            list.add(PexesoButtonFactory.newAnalysisButton(context, new Point(0, 4)));
            list.add(PexesoButtonFactory.newBackButton(context, new Point(0, 0), new Point(8, 4)));
        }
        return list;
    }

    @Override
    protected int getScreenConfigId() {
        // Returns -1 instead of a stored screen configuration id.
        return -1;
    }

    /**
     * Handles a tap on a history entry. The entry's type chooses how its JSON detail is parsed and
     * which dialog opens; each dialog gets the flag !isHandled && previousHandled.
     */
    @Override
    public void onPayClick(GeneralJACEntity data, boolean previousHandled){
        switch (data.getType()){
            case "order":
                OrderJACEntity jacOrder = new Gson().fromJson(data.getDetail(), OrderJACEntity.class);
                Bill siteBill = null;
                    // Delivery orders skip the bill lookup: they notify and open the dialog with a
                    // null bill, and the break ends the case.
                    if(jacOrder.isDeliver()){
                        NotificationUtils.notificationMaker(context.getString(R.string.order_deliver), "SOme", null);

                        JACOrderDialog orderDialog = new JACOrderDialog();
                        orderDialog.newInstance(data, jacOrder, siteBill).show(PexesoActivity.getRunningInstance().getSupportFragmentManager(), JACOrderDialog.TAG);
                        break;
                    } else
                        siteBill = AppStorage.BillHandler.getByJacId(jacOrder.getTable());
                    if(siteBill == null){
                        Bill quickBill = AppStorage.BillHandler.getBillByGUID(jacOrder.getGUID());
                    if(quickBill != null)

                        siteBill = AppStorage.BillHandler.getBill(quickBill.getIdEnclosedBill());
                    }
                String titleOrder = "";
                if(siteBill != null){
                    // toTable of -1 means no target table, so the title names only the source;
                    // otherwise the target's name is added, and an unknown target leaves the title
                    // empty.
                    if(jacOrder.getToTable() == -1)
                        titleOrder = context.getString(R.string.order_from)+ " "+ siteBill.getName();
                    else {
                        Bill toBill = AppStorage.BillHandler.getByJacId(jacOrder.getToTable());
                        if(toBill != null)
                            titleOrder = context.getString(R.string.order_from)+ " " + siteBill.getName() +" " + context.getString(R.string.to_table) +" " + toBill.getName();
                    }
                }
                NotificationUtils.notificationMaker(titleOrder, "SOME", null);

                JACOrderDialog orderDialog = new JACOrderDialog();
                orderDialog.newInstance(data, jacOrder, siteBill, (!data.isHandled() && previousHandled)).show(PexesoActivity.getRunningInstance().getSupportFragmentManager(), JACOrderDialog.TAG);

                break;
            case "pay":
                Gson gson = new Gson();
                PayJACEntity jacPay;
                try {
                    // Malformed pay JSON ends this case silently, without a notification or
                    // dialog.
                    jacPay = gson.fromJson(data.getDetail(), PayJACEntity.class);
                } catch (JsonSyntaxException e) {
                    break;
                }
                switch (jacPay.getPaymentType()){
                    case "cash":
                        paymentMethod = 24;
                        break;
                    case "card":
                        paymentMethod = 23;
                        break;
                    default:
                        paymentMethod = 79;
                        break;
                }
                Bill payBill = null;
                // Handled entries are searched with getBillByGUIDAll, open ones with
                // getBillByGUID; both results are then swapped for their enclosing bill.
                payBill = (data.isHandled()) ? AppStorage.BillHandler.getBillByGUIDAll(jacPay.getGUID()) : AppStorage.BillHandler.getBillByGUID(jacPay.getGUID());
                if(payBill != null)
                    payBill = AppStorage.BillHandler.getBill(payBill.getIdEnclosedBill());
                if(payBill != null) {
                    String titlePay;
                    // The code set just above picks the text: 79 (any type other than cash or
                    // card) uses customer_paid, 24 (cash) customer_want_paid, and the rest (card)
                    // the card variant.
                    switch (paymentMethod) {
                        case 79:
                            titlePay = context.getString(R.string.customer_paid) + " " + payBill.getName();
                            break;
                        case 24:
                            titlePay = context.getString(R.string.customer_want_paid) + " " + payBill.getName();
                            break;
                        default:
                            titlePay = context.getString(R.string.customer_want_paid_by_card) + " " + payBill.getName();
                            break;
                    }
                    NotificationUtils.notificationMaker(context.getString(R.string.pay_customer), titlePay, null);
                    JACPayDialog payDialog = new JACPayDialog();
                    payDialog.newInstance(data, jacPay, payBill,  (!data.isHandled() && previousHandled)).show(PexesoActivity.getRunningInstance().getSupportFragmentManager(), JACPayDialog.TAG);
                } else
                    Toast.makeText(App.getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                break;
            case "authorization":
                // If a bill already carries this GUID the client is reported as paid and nothing
                // else happens; otherwise a notification goes out and the dialog opens on the UI
                // thread.
                final AutorizationEntity jacAuto = new Gson().fromJson(data.getDetail(), AutorizationEntity.class);
                Bill autoBill = AppStorage.BillHandler.getBillByGUID(jacAuto.getGUID());
                if(autoBill != null){
                    Toast.makeText(App.getContext(), R.string.client_allready_paid, Toast.LENGTH_SHORT).show();
                    return;
                }
                NotificationUtils.notificationAutorization(context.getString(R.string.authorization_body)+ " "+ jacAuto.getName() + " "+ jacAuto.getSurname(), null, data);

                PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bill for the authorization's table is looked up inside the Runnable,
                        // so it may be null when the dialog opens.
                        Bill siteAuth = AppStorage.BillHandler.getByJacId(jacAuto.getTable());
                        JACAutorizationDialog orderDialog = new JACAutorizationDialog();
                        orderDialog.newInstance(data, jacAuto, siteAuth, (!data.isHandled() && previousHandled)).show(PexesoActivity.getRunningInstance().getSupportFragmentManager(), JACAutorizationDialog.TAG);
                    }
                });

                break;
            case "waiterCall":
            case "cartCall":
                // Waiter and cart calls are handled the same way, using the same
                // table-id-then-GUID bill lookup as orders; with no bill only an error toast
                // appears.
                final WaiterCallEntity WCE = new Gson().fromJson(data.getDetail(), WaiterCallEntity.class);
                billJac = AppStorage.BillHandler.getByJacId(WCE.getTable());
                if(billJac == null){
                    Bill quickBill = AppStorage.BillHandler.getBillByGUID(WCE.getGUID());
                    if(quickBill != null)
                        billJac = AppStorage.BillHandler.getBill(quickBill.getIdEnclosedBill());
                }
                if(billJac != null){

                    NotificationUtils.notificationMaker(context.getString(R.string.atantion), context.getString(R.string.attention) +" "+ billJac.getName(), null);
                    PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JACWaiterCallDialog payDialog = new JACWaiterCallDialog();
                            payDialog.newInstance(data, WCE, billJac, (!data.isHandled() && previousHandled)).show(PexesoActivity.getRunningInstance().getSupportFragmentManager(), JACWaiterCallDialog.TAG);
                        }
                    });
                } else
                    Toast.makeText(App.getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void answareForOrder(final String status) {
           // A null status is ignored.
           if(status == null)
                return;
            // A status containing "C005" only confirms with a toast and is not parsed as a wine
            // list.
            if(status.contains("C005")){
                PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getContext(), "Víno zadáno", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            List<CyberDogWineEntity> wineList;
        // Any parse failure, for example a status without a "D", shows the raw status as a toast
        // instead of the dialog.
        try {
            wineList = produseMesage(status);
        } catch (Exception e) {
            PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), status, Toast.LENGTH_SHORT).show();
                }
            });
                return;
            }
         final List<CyberDogWineEntity> finalWineList = wineList;
         PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WineDialog wd = WineDialog.newInstance(finalWineList);

                    wd.show(PexesoActivity.getRunningInstance().getSupportFragmentManager(), WineDialog.TAG);
                }
            });

    }


    @Override
    public void makeWineRefile(final CyberDogWineEntity answare, boolean isRefile, final MaterialDialog d) {

        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WineRefilDialog.newInstance(Integer.parseInt(answare.getPosition()), d).show(PexesoActivity.getRunningInstance().getSupportFragmentManager(), WineDialog.TAG);
            }
        });

    }

    /**
     * Takes the text after the first "D", splits it on "p" and skips the first piece. Each later
     * piece gives position (chars 0-2), type (chars 2-4) and amount (the rest); "0312075.5" gives
     * position "03", type 12 and amount 75.5.
     */
    private List<CyberDogWineEntity> produseMesage(String status) throws Exception {
        List<CyberDogWineEntity> wineList = new ArrayList<>();
        StringBuilder actaulWineLis= new StringBuilder();
        String[] wineItems = status.split("D");
        wineItems = wineItems[1].split("p");
        for (int i = 1; i < wineItems.length; i++) {
            CyberDogWineEntity wineItem = new CyberDogWineEntity();
            // A piece shorter than four characters, or with non-numeric type or amount, throws,
            // and answareForOrder falls back to the raw status.
            String validen = wineItems[i].substring(0,2);
            String wineType =  wineItems[i].substring(2,4);
            double procent =  Double.parseDouble(wineItems[i].substring(4, wineItems[i].length()));
            wineItem.setAmount(procent);
            wineItem.setPosition(validen);
            wineItem.setType(Integer.parseInt(wineType));
            // The last active price list item for the wine type is attached; its wine place is
            // collected into a comma-joined list.
            List<PriceListItem> byActiveByWineType = AppStorage.PriceListItemHandler.getByActiveByWineType(wineItem.getType());
            if (byActiveByWineType != null && !byActiveByWineType.isEmpty()) {
                wineItem.setPli(byActiveByWineType.get(byActiveByWineType.size()-1));
                actaulWineLis.append(wineItem.getPli().getWinePlace());
                actaulWineLis.append(",");
            }
            wineList.add(wineItem);

        }
        // This cuts the trailing comma of the joined string. When no item matched a price
        // list entry the string is empty, substring(0, -1) throws, and answareForOrder then shows
        // the raw status.
        String lastWine = actaulWineLis.toString();
        lastWine = lastWine.substring(0,lastWine.length()-1);
        // The comma-joined places are stored in preferences as the current wine types.
        PrefUtils.setActualWineType(lastWine);
        return wineList;
    }
}
