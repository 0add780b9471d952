package cz.pelraren.pexeso.core.database;

import android.content.res.Resources;
import android.util.Log;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.Note;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.account.AccountUtils;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import java.util.List;

/**
 * Seeds the starter data for the GASTRO, SHOP and PERSONAL app types. All state is static, so this
 * class is used without creating an instance.
 */
public class AppStorage {

    /**
     * These hold the VAT records used for each app type's items. They are only read here, inside
     * the group loop, and every read is wrapped so that a null field gives a fixed fallback id
     * instead of failing.
     */
    private static VAT vatGastro;
    private static VAT vatPersonal;
    private static VAT vatShop;

    // Fills the database with its starting data: sections, bills, users, product groups,
    // price list items and notes.
    public static void initializeWithData(){

        // Every group, item, section and note name comes from this Resources object. The stored
        // names are therefore in the language that is active when this method runs.
        Resources resources = App.getContext().getResources();

        Section restaurantSection = Section.SectionBuilder.newBuilder()
                .withName(resources.getString(R.string.gastro_restaurant))
                .withAppType(AppType.GASTRO)
                .build();
        // The section must be saved before the bill loop below, because that loop reads getId()
        // from this same object. The builder is given no id.
        SectionHandler.createOrUpdate(restaurantSection);

        Section terraceSection = Section.SectionBuilder.newBuilder()
                .withName(resources.getString(R.string.gastro_terrace))
                .withAppType(AppType.GASTRO)
                .build();
        // The terrace section must be saved before the second bill loop, which reads its id.
        SectionHandler.createOrUpdate(terraceSection);



        // Creates 13 GASTRO bills named "1" to "13" in the restaurant section. The upper bound 14
        // is exclusive.
        for (int i = 1; i < 14; i++) {
            Bill bill = new Bill.Builder().name(String.valueOf(i)).sectionID(restaurantSection.getId()).appType(AppType.GASTRO).build();
            BillHandler.createOrUpdate(bill);
        }

        // Creates 11 bills named "14" to "24" in the terrace section. The numbering carries on
        // from the restaurant, so no two bills in the two sections share a name.
        for (int i = 14; i < 25; i++) {
            Bill bill = new Bill.Builder().name(String.valueOf(i)).sectionID(terraceSection.getId()).appType(AppType.GASTRO).build();
            BillHandler.createOrUpdate(bill);
        }

        // This runs after the 24 numbered bills are created and before any group, user or item is
        // created.
        createDefaultBills();

        // initBasicDB() runs before the group loop. The VAT fields are read in that loop, so
        // whatever they hold at that point decides whether the fallback ids are used.
        initBasicDB();

        List<User> users = UserHandler.getAll();
        // Admin accounts are created only when the user list is null or empty. Running this again
        // on a store that already has users adds no further admins.
        if(users == null || users.isEmpty()){
            User admin = User.UserBuilder.newBuilder()
                    .withPassword(AccountUtils.encryptPassword("123"))
                    .withEmail("")
                    .withAppType(AppType.GASTRO)
                    .withRole(User.UserRole.OWNER)
                    .withName(resources.getString(R.string.admin))
                    .build();

            // Permissions and storage are set after build() and before the save. Changing them
            // after createOrUpdate would not reach the stored record through this call.
            admin.setFullPermissions();// do gastroAppTypu vzdy dam full prava
            admin.setStorage(true);

            // Logs the language that the EET decision below is based on.
            Log.d("LANG","LANG = " + PrefUtils.getAppLanguage());

            // EET access depends on whether the language string contains "cs", not whether it
            // equals it. The language is read again for the second admin, so both admins get the
            // same flag as long as the preference does not change in between.
            if(!PrefUtils.getAppLanguage().contains("cs")){
                admin.setAccessEET(false);
            }else {
                admin.setAccessEET(true);
            }

            UserHandler.createOrUpdate(admin);


            // The first admin has already been saved, so this variable can be reused for the SHOP
            // owner. The SHOP owner gets the same password, role and name as the GASTRO owner.
            admin = User.UserBuilder.newBuilder()
                    .withPassword(AccountUtils.encryptPassword("123"))
                    .withEmail("")
                    .withRole(User.UserRole.OWNER)
                    .withAppType(AppType.SHOP)
                    .withName(resources.getString(R.string.admin))
                    .build();

            admin.setFullPermissions();// do shopUser vzdy dam full prava
            admin.setStorage(true);

            if(!PrefUtils.getAppLanguage().contains("cs")){
                admin.setAccessEET(false);
            }else {
                admin.setAccessEET(true);
            }
            // The SHOP owner is saved only after its EET flag is set, just as the GASTRO owner
            // was.
            UserHandler.createOrUpdate(admin);
        }


        // The themed shop catalogue is used only when the theme is 5 and the app is a shop. In
        // every other case the clothing groups in the else branch are created instead. Both
        // branches create SHOP groups only.
        if(PrefUtils.getTheme() == 5 && PrefUtils.isShop()) {
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.parfem),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.rtenka),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.pece_o_rty),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.tuzka_na_rty),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.lesk_na_rty),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.rasenka),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.ocni_stin),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.maska),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.cisteni),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.hydratace),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.serum),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.sprej_pro_telo),-1, AppType.SHOP));

            // Items in this branch use fixed group ids 1 to 13 and fixed VAT id 1. They do not
            // look up the groups created just above, so they depend on those groups getting these
            // ids in the store. The group loop below never matches these groups by name, so
            // nothing else is added to them.
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1125).groupID(1).vatID(1).name(resources.getString(R.string.mk1)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(799).groupID(1).vatID(1).name(resources.getString(R.string.mk2)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(830).groupID(1).vatID(1).name(resources.getString(R.string.mk3)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(960).groupID(1).vatID(1).name(resources.getString(R.string.mk4)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(899).groupID(1).vatID(1).name(resources.getString(R.string.mk5)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1480).groupID(1).vatID(1).name(resources.getString(R.string.mk6)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(710).groupID(1).vatID(1).name(resources.getString(R.string.mk7)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1459).groupID(1).vatID(1).name(resources.getString(R.string.mk8)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1480).groupID(1).vatID(1).name(resources.getString(R.string.mk9)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1735).groupID(1).vatID(1).name(resources.getString(R.string.mk10)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1499).groupID(1).vatID(1).name(resources.getString(R.string.mk11)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(969).groupID(1).vatID(1).name(resources.getString(R.string.mk12)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(660).groupID(1).vatID(1).name(resources.getString(R.string.mk13)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(770).groupID(1).vatID(1).name(resources.getString(R.string.mk14)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(980).groupID(1).vatID(1).name(resources.getString(R.string.mk15)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1020).groupID(1).vatID(1).name(resources.getString(R.string.mk16)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1275).groupID(1).vatID(1).name(resources.getString(R.string.mk17)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1255).groupID(1).vatID(1).name(resources.getString(R.string.mk18)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1399).groupID(1).vatID(1).name(resources.getString(R.string.mk19)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1099).groupID(1).vatID(1).name(resources.getString(R.string.mk20)).active(true).appType(AppType.SHOP).build());

            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(360).groupID(2).vatID(1).name(resources.getString(R.string.mk21)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(360).groupID(2).vatID(1).name(resources.getString(R.string.mk22)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(430).groupID(2).vatID(1).name(resources.getString(R.string.mk23)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(390).groupID(2).vatID(1).name(resources.getString(R.string.mk24)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(380).groupID(2).vatID(1).name(resources.getString(R.string.mk25)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(430).groupID(2).vatID(1).name(resources.getString(R.string.mk26)).active(true).appType(AppType.SHOP).build());

            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(690).groupID(3).vatID(1).name(resources.getString(R.string.mk27)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(390).groupID(3).vatID(1).name(resources.getString(R.string.mk28)).active(true).appType(AppType.SHOP).build());

            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(330).groupID(4).vatID(1).name(resources.getString(R.string.mk29)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(330).groupID(4).vatID(1).name(resources.getString(R.string.mk30)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(330).groupID(4).vatID(1).name(resources.getString(R.string.mk31)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(330).groupID(4).vatID(1).name(resources.getString(R.string.mk32)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(330).groupID(4).vatID(1).name(resources.getString(R.string.mk33)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(330).groupID(4).vatID(1).name(resources.getString(R.string.mk34)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(330).groupID(4).vatID(1).name(resources.getString(R.string.mk35)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(330).groupID(4).vatID(1).name(resources.getString(R.string.mk36)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(330).groupID(4).vatID(1).name(resources.getString(R.string.mk37)).active(true).appType(AppType.SHOP).build());

            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(390).groupID(5).vatID(1).name(resources.getString(R.string.mk38)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(390).groupID(5).vatID(1).name(resources.getString(R.string.mk39)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(390).groupID(5).vatID(1).name(resources.getString(R.string.mk40)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(390).groupID(5).vatID(1).name(resources.getString(R.string.mk41)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(390).groupID(5).vatID(1).name(resources.getString(R.string.mk42)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(390).groupID(5).vatID(1).name(resources.getString(R.string.mk43)).active(true).appType(AppType.SHOP).build());

            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(390).groupID(6).vatID(1).name(resources.getString(R.string.mk44)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(430).groupID(6).vatID(1).name(resources.getString(R.string.mk45)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(390).groupID(6).vatID(1).name(resources.getString(R.string.mk46)).active(true).appType(AppType.SHOP).build());

            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(195).groupID(7).vatID(1).name(resources.getString(R.string.mk47)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(195).groupID(7).vatID(1).name(resources.getString(R.string.mk48)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(195).groupID(7).vatID(1).name(resources.getString(R.string.mk49)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(195).groupID(7).vatID(1).name(resources.getString(R.string.mk50)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(195).groupID(7).vatID(1).name(resources.getString(R.string.mk51)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(195).groupID(7).vatID(1).name(resources.getString(R.string.mk52)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(195).groupID(7).vatID(1).name(resources.getString(R.string.mk53)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(195).groupID(7).vatID(1).name(resources.getString(R.string.mk54)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(390).groupID(7).vatID(1).name(resources.getString(R.string.mk55)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(390).groupID(7).vatID(1).name(resources.getString(R.string.mk56)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(690).groupID(7).vatID(1).name(resources.getString(R.string.mk57)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(290).groupID(7).vatID(1).name(resources.getString(R.string.mk58)).active(true).appType(AppType.SHOP).build());

            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(380).groupID(8).vatID(1).name(resources.getString(R.string.mk59)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(650).groupID(8).vatID(1).name(resources.getString(R.string.mk60)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(750).groupID(8).vatID(1).name(resources.getString(R.string.mk61)).active(true).appType(AppType.SHOP).build());

            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(530).groupID(9).vatID(1).name(resources.getString(R.string.mk62)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(460).groupID(9).vatID(1).name(resources.getString(R.string.mk63)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(5590).groupID(9).vatID(1).name(resources.getString(R.string.mk64)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1090).groupID(9).vatID(1).name(resources.getString(R.string.mk65)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(750).groupID(9).vatID(1).name(resources.getString(R.string.mk66)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(610).groupID(9).vatID(1).name(resources.getString(R.string.mk67)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1490).groupID(9).vatID(1).name(resources.getString(R.string.mk68)).active(true).appType(AppType.SHOP).build());

            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(860).groupID(10).vatID(1).name(resources.getString(R.string.mk69)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(860).groupID(10).vatID(1).name(resources.getString(R.string.mk70)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(420).groupID(10).vatID(1).name(resources.getString(R.string.mk71)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1090).groupID(10).vatID(1).name(resources.getString(R.string.mk72)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(490).groupID(10).vatID(1).name(resources.getString(R.string.mk73)).active(true).appType(AppType.SHOP).build());

            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(520).groupID(11).vatID(1).name(resources.getString(R.string.mk74)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1200).groupID(11).vatID(1).name(resources.getString(R.string.mk75)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1590).groupID(11).vatID(1).name(resources.getString(R.string.mk76)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1950).groupID(11).vatID(1).name(resources.getString(R.string.mk77)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1200).groupID(11).vatID(1).name(resources.getString(R.string.mk78)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1950).groupID(11).vatID(1).name(resources.getString(R.string.mk79)).active(true).appType(AppType.SHOP).build());

            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(350).groupID(12).vatID(1).name(resources.getString(R.string.mk80)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(850).groupID(12).vatID(1).name(resources.getString(R.string.mk81)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(850).groupID(12).vatID(1).name(resources.getString(R.string.mk82)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(850).groupID(12).vatID(1).name(resources.getString(R.string.mk83)).active(true).appType(AppType.SHOP).build());

            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(390).groupID(13).vatID(1).name(resources.getString(R.string.mk84)).active(true).appType(AppType.SHOP).build());
            PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(490).groupID(13).vatID(1).name(resources.getString(R.string.mk85)).active(true).appType(AppType.SHOP).build());

        }else{
            // This branch runs when the themed shop setup does not apply. Only the groups created
            // here, and the gastro groups below, can be matched by the shop_group_* branches in
            // the loop.
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_tees),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_pants),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_boots),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_accessories),-1, AppType.SHOP));

            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_coats),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_shirts),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_suits),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_belts),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_hangbags),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_hats),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_jewelry),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_sunglasses),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_sweaters),-1, AppType.SHOP));
            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_watches),-1, AppType.SHOP));

            GroupHandler.createOrUpdate(new Group(resources.getString(R.string.shop_group_sweatshirts),-1, AppType.SHOP));
        }

        // The gastro groups are created whatever the shop branch chose. This keeps the gastro
        // items in the loop available for every configuration.
        GroupHandler.createOrUpdate(new Group(resources.getString(R.string.gastro_group_food),-1, AppType.GASTRO));
        GroupHandler.createOrUpdate(new Group(resources.getString(R.string.gastro_group_alcohol),-1, AppType.GASTRO));
        GroupHandler.createOrUpdate(new Group(resources.getString(R.string.gastro_group_appetizer),-1, AppType.GASTRO));
        GroupHandler.createOrUpdate(new Group(resources.getString(R.string.gastro_group_non_alcoholic),-1, AppType.GASTRO));
        GroupHandler.createOrUpdate(new Group(resources.getString(R.string.gastro_group_beer),-1, AppType.GASTRO));
        GroupHandler.createOrUpdate(new Group(resources.getString(R.string.gastro_group_deserts),-1, AppType.GASTRO));
        GroupHandler.createOrUpdate(new Group(resources.getString(R.string.gastro_group_side_dish),-1, AppType.GASTRO));
        GroupHandler.createOrUpdate(new Group(resources.getString(R.string.gastro_group_specialities),-1, AppType.GASTRO));
        GroupHandler.createOrUpdate(new Group(resources.getString(R.string.gastro_group_soups),-1, AppType.GASTRO));
        GroupHandler.createOrUpdate(new Group(resources.getString(R.string.gastro_group_salats),-1, AppType.GASTRO));
        GroupHandler.createOrUpdate(new Group(resources.getString(R.string.gastro_group_pizza),-1, AppType.GASTRO));
        GroupHandler.createOrUpdate(new Group(resources.getString(R.string.gastro_group_coffee),-1, AppType.GASTRO));
        GroupHandler.createOrUpdate(new Group(resources.getString(R.string.gastro_group_sundaes),-1, AppType.GASTRO));

        // Each group in the store is matched to its starter items by comparing its name with a
        // localized string. The comparison uses the same Resources object that named the groups
        // above, so groups created in this call always match. Groups saved earlier under another
        // language match none of the branches and get no items. Groups whose name fits no branch
        // are skipped.
        for (Group group  : GroupHandler.getAllGroups()){

            // Each gastro branch works out its VAT id first and then adds its items, all tied to
            // this group's own id. The prices are the fixed starter values written in each call.
            if (group.getName().equals(resources.getString(R.string.gastro_group_food))) {

                int vat;
                try {
                    // vatGastro is never assigned in this class. If it is still null when the loop
                    // runs, getId() throws a NullPointerException, the catch takes it, and the
                    // item is given VAT id 1. The catch takes any Exception, not only the null
                    // case.
                    vat = vatGastro.getId();
                } catch (Exception ex) {
                    vat = 1;
                }

                // Group ids in the loop come from the stored group, unlike the fixed ids used in
                // the theme-5 branch.
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(99).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_food_chicken_nuggets)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(199).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_food_fried_cheese)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(119).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_food_goulash)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(119).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_food_pork)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(119).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_food_pork_tenderloin)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(119).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_food_rumpsteak)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(119).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_food_schnitzel)).active(true).appType(AppType.GASTRO).build());


            }else if (group.getName().equals(resources.getString(R.string.gastro_group_salats))) {

                int vat;
                try {
                    vat = vatGastro.getId();
                } catch (Exception ex) {
                    vat = 1;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(59).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_salats_greek_salad_)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(49).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_salats_lettuce)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_salats_mixed_salad)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(45).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_salats_vegetable_salad)).active(true).appType(AppType.GASTRO).build());


            }else if (group.getName().equals(resources.getString(R.string.gastro_group_alcohol))) {

                int vat;
                try {
                    vat = vatGastro.getId();
                } catch (Exception ex) {
                    vat = 1;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(24).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_alcohol_vodka)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(24).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_alcohol_rum)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(44).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_alcohol_whisky)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(34).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_alcohol_fernet)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(64).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_alcohol_plum_brandy)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(54).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_alcohol_tequila)).active(true).appType(AppType.GASTRO).build());


            }else if (group.getName().equals(resources.getString(R.string.gastro_group_non_alcoholic))) {

                int vat;
                try {
                    vat = vatGastro.getId();
                } catch (Exception ex) {
                    vat = 1;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(29).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_non_alcoholic_juice)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(34).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_non_alcoholic_sprite)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(34).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_non_alcoholic_kofola)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(34).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_non_alcoholic_cocacola)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(34).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_non_alcoholic_fanta)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(34).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_non_alcoholic_pepsi)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(20).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_non_alcoholic_sparkling_water)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(15).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_non_alcoholic_still_water)).active(true).appType(AppType.GASTRO).build());

            }else if (group.getName().equals(resources.getString(R.string.gastro_group_beer))) {

                int vat;
                try {
                    vat = vatGastro.getId();
                } catch (Exception ex) {
                    vat = 1;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_beer_more_alcohol)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(24).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_beer_less_alcohol)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(29).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_beer_middle_alcohol)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(29).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_beer_birell)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(34).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_beer_radler)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(24).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_beer_black)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(29).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_beer_special)).active(true).appType(AppType.GASTRO).build());


            }else if (group.getName().equals(resources.getString(R.string.gastro_group_appetizer))) {

                int vat;
                try {
                    vat = vatGastro.getId();
                } catch (Exception ex) {
                    vat = 1;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(49).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_appetizer_chilli_cheese_nuggets)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(49).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_appetizer_croissant_cheese)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(49).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_appetizer_croissant_chocolate)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(49).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_appetizer_mozzarella_tomatoes)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_appetizer_spicy_peppers)).active(true).appType(AppType.GASTRO).build());

            }else if (group.getName().equals(resources.getString(R.string.gastro_group_deserts))) {
                int vat;
                try {
                    vat = vatGastro.getId();
                } catch (Exception ex) {
                    vat = 1;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(49).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_deserts_apple_pie)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(79).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_deserts_banana_espum)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_deserts_cake)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(49).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_deserts_honey_cake)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(69).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_deserts_pastiera_napoletana)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(79).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_deserts_swiss_roll_Misa)).active(true).appType(AppType.GASTRO).build());

            }else if (group.getName().equals(resources.getString(R.string.gastro_group_side_dish))) {
                int vat;
                try {
                    vat = vatGastro.getId();
                } catch (Exception ex) {
                    vat = 1;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(49).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_side_dish_potatoes)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(59).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_side_dish_baked_potatoes)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(49).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_side_dish_croquettes)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(49).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_side_dish_fries)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_side_dish_spinach)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_side_dish_rice)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(24).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_side_dish_bakery)).active(true).appType(AppType.GASTRO).build());

            }else if (group.getName().equals(resources.getString(R.string.gastro_group_specialities))) {

                int vat;
                try {
                    vat = vatGastro.getId();
                } catch (Exception ex) {
                    vat = 1;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(199).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_specialities_argentine_cubes)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(229).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_specialities_devils_pork)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(239).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_specialities_jizerish_skewer)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(349).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_specialities_smoked_knee)).active(true).appType(AppType.GASTRO).build());

            }else if (group.getName().equals(resources.getString(R.string.gastro_group_soups))) {
                int vat;
                try {
                    vat = vatGastro.getId();
                } catch (Exception ex) {
                    vat = 1;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(49).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_soups_french_soup)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_soups_lentil_soup)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_soups_onion_soup)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(59).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_soups_pig_sticking_soup)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_soups_potato_soup)).active(true).appType(AppType.GASTRO).build());

            }else if (group.getName().equals(resources.getString(R.string.gastro_group_pizza))) {

                int vat;
                try {
                    vat = vatGastro.getId();
                } catch (Exception ex) {
                    vat = 1;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(149).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_pizza_caprese)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(129).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_pizza_fantozzi)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(139).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_pizza_hawai)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(149).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_pizza_marco)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(129).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_pizza_margherita)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(139).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_pizza_quatro_formaggi)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(149).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_pizza_rustica)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(129).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_pizza_salamino)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(139).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_pizza_tonino)).active(true).appType(AppType.GASTRO).build());

            }else if (group.getName().equals(resources.getString(R.string.gastro_group_coffee))) {
                int vat;
                try {
                    vat = vatGastro.getId();
                } catch (Exception ex) {
                    vat = 1;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_coffee_cappucino)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_coffee_espresso)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(29).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_coffee_ice_coffe)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(49).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_coffee_macchiato)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_coffee_viennese_coffe)).active(true).appType(AppType.GASTRO).build());

            }else if (group.getName().equals(resources.getString(R.string.gastro_group_sundaes))) {

                int vat;
                try {
                    vat = vatGastro.getId();
                } catch (Exception ex) {
                    vat = 1;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(59).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_sundaes_florenice)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(39).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_sundaes_griliash)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(29).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_sundaes_ice_cream)).active(true).appType(AppType.GASTRO).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(49).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.gastro_group_sundaes_verona)).active(true).appType(AppType.GASTRO).build());


            }else if (group.getName().equals(resources.getString(R.string.shop_group_tees))) {
                // Under the theme-5 shop setup none of these clothing groups is created above. In
                // that case this branch and the other shop_group_* branches fire only for groups
                // with these names that already exist.
                int vat;
                try {
                    // Shop branches follow the same pattern as the gastro ones, but they read
                    // vatShop and fall back to VAT id 4 when it cannot be read.
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(149).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_tees_woman_black)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(149).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_tees_man_black)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(199).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_tees_uni_green)).active(true).appType(AppType.SHOP).build());

            }else if (group.getName().equals(resources.getString(R.string.shop_group_pants))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_pants_tracksuit)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(249).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_pants_shorts)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(399).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_pants_uni)).active(true).appType(AppType.SHOP).build());

            }else if (group.getName().equals(resources.getString(R.string.shop_group_boots))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_boots_man_leather)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1499).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_boots_woman)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_boots_sandals)).active(true).appType(AppType.SHOP).build());

            }else if (group.getName().equals(resources.getString(R.string.shop_group_accessories))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(99).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_accessories_boot_inserts)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(199).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_accessories_boot_spray)).active(true).appType(AppType.SHOP).build());

            }else if (group.getName().equals(resources.getString(R.string.shop_group_coats))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_coats_man_black)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1499).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_coats_man_blue)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1499).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_coats_woman_red)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_coats_woman_black)).active(true).appType(AppType.SHOP).build());

            }else if (group.getName().equals(resources.getString(R.string.shop_group_shirts))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_shirts_white)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_shirts_checkered)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_shirts_black)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_shirts_blue)).active(true).appType(AppType.SHOP).build());

            }else if (group.getName().equals(resources.getString(R.string.shop_group_suits))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(5999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_suits_man_black)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(6999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_suits_man_stripes)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(5999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_suits_woman_black)).active(true).appType(AppType.SHOP).build());

            }else if (group.getName().equals(resources.getString(R.string.shop_group_dresses))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }

            }else if (group.getName().equals(resources.getString(R.string.shop_group_bathrobes))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }

            }else if (group.getName().equals(resources.getString(R.string.shop_group_belts))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(399).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_belts_man)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(399).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_belts_woman)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(599).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_belts_man_leather)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(599).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_belts_woman)).active(true).appType(AppType.SHOP).build());


            }else if (group.getName().equals(resources.getString(R.string.shop_group_hangbags))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(699).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_hangbags_big_cloth)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_hangbags_brown_leather)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_hangbags_black_leather)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(799).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_hangbags_formal)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(499).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_hangbags_shoulder)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(599).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_hangbags_small_cloth)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(399).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_hangbags_sport)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(499).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_hangbags_to_hand)).active(true).appType(AppType.SHOP).build());


            }else if (group.getName().equals(resources.getString(R.string.shop_group_hats))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(399).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_hats_beach)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(799).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_hats_gamekeeper)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(699).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_hats_cowboy)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(399).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_hats_strawy)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(499).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_hats_traveler)).active(true).appType(AppType.SHOP).build());


            }else if (group.getName().equals(resources.getString(R.string.shop_group_jewelry))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(699).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_jewelry_necklace)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(599).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_jewelry_beads)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(299).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_jewelry_bracelet)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(399).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_jewelry_bracelet_leg)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(699).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_jewelry_necklace_stone)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(899).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_jewelry_ring_gold)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(499).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_jewelry_ring_silver)).active(true).appType(AppType.SHOP).build());


            }else if (group.getName().equals(resources.getString(R.string.shop_group_sunglasses))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(149).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sunglasses_beach)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(299).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sunglasses_bike)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(599).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sunglasses_for_drivers)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(499).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sunglasses_pilot)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(399).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sunglasses_retro)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(399).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sunglasses_square)).active(true).appType(AppType.SHOP).build());

            }else if (group.getName().equals(resources.getString(R.string.shop_group_sweaters))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(749).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sweaters_black_man_turtleneck)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(699).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sweaters_blue_man)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(699).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sweaters_brown_man)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(699).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sweaters_purple_woman)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(799).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sweaters_red_woman_turtleneck)).active(true).appType(AppType.SHOP).build());


            }else if (group.getName().equals(resources.getString(R.string.shop_group_watches))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(499).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_watches_digital_stopwatch)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1699).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_watches_leather_man)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(1499).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_watches_leather_woman)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(2699).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_watches_metal_man)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(2399).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_watches_metal_women)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(349).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_watches_silicone_blue)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(349).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_watches_silicone_green)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(349).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_watches_silicone_red)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(699).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_watches_sport_man)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(699).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_watches_sport_women)).active(true).appType(AppType.SHOP).build());


            }else if (group.getName().equals(resources.getString(R.string.shop_group_wallets))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }

            }else if (group.getName().equals(resources.getString(R.string.shop_group_swimsuits))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }

            }else if (group.getName().equals(resources.getString(R.string.shop_group_sweatshirts))) {
                int vat;
                try {
                    vat = vatShop.getId();
                } catch (Exception ex) {
                    vat = 4;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(749).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sweatshirts_blue_man)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(749).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sweatshirts_green_man)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(999).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sweatshirts_zipper_man)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(899).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sweatshirts_zipper_woman)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(649).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sweatshirts_purple_woman)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(649).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sweatshirts_red_woman)).active(true).appType(AppType.SHOP).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(799).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.shop_group_sweatshirts_over_head)).active(true).appType(AppType.SHOP).build());


            }else if (group.getName().equals(resources.getString(R.string.personal_food))) {
                int vat;
                try {
                    // Personal branches read vatPersonal and fall back to VAT id 7. This class
                    // creates none of the personal_* groups, so these branches only run for groups
                    // with those names that are already in the store.
                    vat = vatPersonal.getId();
                } catch (Exception ex) {
                    vat = 7;
                }

                // Personal items do not set print(true), unlike the gastro and shop items, so they
                // keep the builder's default. Items priced PRICE_ON_REQUEST carry no fixed amount,
                // while the rest have a set starter price.
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_food_groceries)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(100).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_food_bread)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_other_item)).active(true).appType(AppType.PERSONAL).build());

            }else if (group.getName().equals(resources.getString(R.string.personal_living_expenses))) {
                int vat;
                try {
                    vat = vatPersonal.getId();
                } catch (Exception ex) {
                    vat = 7;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_living_expenses_garden)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_living_expenses_repairs)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_other_item)).active(true).appType(AppType.PERSONAL).build());

            }else if (group.getName().equals(resources.getString(R.string.personal_energies))) {
                int vat;
                try {
                    vat = vatPersonal.getId();
                } catch (Exception ex) {
                    vat = 7;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(2500).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_energies_electricity)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(2000).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_energies_water)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(2000).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_energies_gas)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(650).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_energies_internet)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_other_item)).active(true).appType(AppType.PERSONAL).build());

            }else if (group.getName().equals(resources.getString(R.string.personal_free_time))) {
                int vat;
                try {
                    vat = vatPersonal.getId();
                } catch (Exception ex) {
                    vat = 7;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(150).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_free_time_tenis)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_free_time_movie)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_free_time_book)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_other_item)).active(true).appType(AppType.PERSONAL).build());

            }else if (group.getName().equals(resources.getString(R.string.personal_transport))) {
                int vat;
                try {
                    vat = vatPersonal.getId();
                } catch (Exception ex) {
                    vat = 7;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(1000).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_transport_gas)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_other_item)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(350).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_transport_commuting)).active(true).appType(AppType.PERSONAL).build());
            }else if (group.getName().equals(resources.getString(R.string.personal_culture))) {
                int vat;
                try {
                    vat = vatPersonal.getId();
                } catch (Exception ex) {
                    vat = 7;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(50).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_culture_cinema_ticket)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(100).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_culture_concert_ticket)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(50).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_culture_monument_visit)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_other_item)).active(true).appType(AppType.PERSONAL).build());
            }else if (group.getName().equals(resources.getString(R.string.personal_drugstore))) {
                int vat;
                try {
                    vat = vatPersonal.getId();
                } catch (Exception ex) {
                    vat = 7;
                }
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(50).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_drugstore_lipstick)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(100).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_drugstore_makeup)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(50).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_drugstore_shampoo)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(25).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_drugstore_toothbrush)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_other_item)).active(true).appType(AppType.PERSONAL).build());
            }else if (group.getName().equals(resources.getString(R.string.personal_clothing))) {
                int vat;
                try {
                    vat = vatPersonal.getId();
                } catch (Exception ex) {
                    vat = 7;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(1150).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_clothing_boots)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(950).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_clothing_jacket)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(550).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_clothing_seatshirt)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(450).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_clothing_shirt)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(850).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_clothing_trousers)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_other_item)).active(true).appType(AppType.PERSONAL).build());
            }else if (group.getName().equals(resources.getString(R.string.personal_print))) {
                int vat;
                try {
                    vat = vatPersonal.getId();
                } catch (Exception ex) {
                    vat = 7;
                }

                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(250).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_print_book)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(50).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_print_magazine)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(10).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_print_newspapers)).active(true).appType(AppType.PERSONAL).build());
                PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().price(PriceListItem.PRICE_ON_REQUEST).groupID(group.getGroupID()).vatID(vat).name(resources.getString(R.string.personal_other_item)).active(true).appType(AppType.PERSONAL).build());
            }
        }



        // Notes are created only after all groups and items. Four go to GASTRO and four to SHOP,
        // and they use create rather than createOrUpdate.
        NoteHandler.create(new Note.Builder().note(resources.getString(R.string.note_rare_content)).build(),AppType.GASTRO);
        NoteHandler.create(new Note.Builder().note(resources.getString(R.string.note_medium_content)).build(),AppType.GASTRO);
        NoteHandler.create(new Note.Builder().note(resources.getString(R.string.note_well_done_content)).build(),AppType.GASTRO);
        NoteHandler.create(new Note.Builder().note(resources.getString(R.string.note_no_ice_content)).build(),AppType.GASTRO);

        NoteHandler.create(new Note.Builder().note(resources.getString(R.string.note_shop_xl_content)).build(),AppType.SHOP);
        NoteHandler.create(new Note.Builder().note(resources.getString(R.string.note_shop_l_content)).build(),AppType.SHOP);
        NoteHandler.create(new Note.Builder().note(resources.getString(R.string.note_shop_m_content)).build(),AppType.SHOP);
        NoteHandler.create(new Note.Builder().note(resources.getString(R.string.note_shop_s_content)).build(),AppType.SHOP);
    }
}
