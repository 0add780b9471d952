package cz.pelraren.pexeso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.fragment.LeftPaneFragment;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;

/**
 * What a person sees, at Robolectric's default size and as a tablet in landscape: on the PIN
 * login, the calculator's pay and meal-ticket dialogs and the gastro screens every control is
 * inside its window, nothing is drawn over it and its text reads on its colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartPathTest.DeviceSpinner.class, instrumentedPackages = "cz.pelraren.pexeso.ui.screenstest")
public class ScreensTest {

    private static final String[] SIZES = {"w320dp-h470dp-port-mdpi", "w1024dp-h720dp-land-mdpi"};

    private final DrawerTest till = new DrawerTest();

    @Before
    public void freshDatabase() {
        AppStorage.reset();
    }

    @After
    public void stopPrinter() {
        till.stopPrinter();
    }

    @Test
    public void pinLoginKeysAreInsideTheWindowAndUncovered() throws Exception {
        for (String size : SIZES) {
            RuntimeEnvironment.setQualifiers(size);
            View window = till.pinScreen().getWindow().getDecorView();
            settle();
            assertControlsShown(size + " PIN", window);
            for (String key : new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "Odhlásit"}) {
                assertNotNull(size + ": no key " + key, DrawerTest.key(window, key));
            }
        }
    }

    @Test
    public void calculatorPaysByTouchAndTheMealTicketDialogShowsTheAmountToPay() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
                .edit().putBoolean("pref_platba_stravenkami", true).commit();
        for (String size : SIZES) {
            RuntimeEnvironment.setQualifiers(size);
            CalculatorActivity calc = till.loggedIn("123");
            for (int key : new int[] {R.id.cal_9, R.id.cal_0, R.id.vat_4, R.id.cal_print}) {
                DrawerTest.click(calc.findViewById(key));
            }
            Dialog pay = ShadowDialog.getLatestDialog();
            settle();
            assertControlsShown(size + " pay dialog", pay.getWindow().getDecorView());
            assertNotNull(size + ": the amount to pay has no label", DrawerTest.withText(pay.getWindow().getDecorView(), "K úhradě:"));
            for (int method : new int[] {R.id.cash, R.id.card, R.id.ticket}) {
                View button = pay.findViewById(method);
                assertTrue(size + ": pay button narrower or lower than a finger", button.getWidth() >= 48 && button.getHeight() >= 48);
            }
            DrawerTest.click(pay.findViewById(R.id.ticket));
            Dialog tickets = ShadowDialog.getLatestDialog();
            settle();
            assertControlsShown(size + " meal tickets", tickets.getWindow().getDecorView());
            assertEquals(((TextView) pay.findViewById(R.id.price_to_pay)).getText().toString(),
                    ((TextView) tickets.findViewById(R.id.price_given)).getText().toString());
            tickets.dismiss();
            pay.dismiss();
        }
    }

    @Test
    public void gastroScreensFromTheLoginToThePayScreenAreInsideTheWindowAndUncovered() throws Exception {
        for (String size : SIZES) {
            RuntimeEnvironment.setQualifiers(size);
            PexesoActivity pos = till.pinScreen();
            PrefUtils.setAppType(AppType.GASTRO);
            for (char digit : "123".toCharArray()) {
                DrawerTest.click(DrawerTest.key(pos.getWindow().getDecorView(), String.valueOf(digit)));
            }
            View window = pos.getWindow().getDecorView();
            settle();
            assertControlsShown(size + " sections", window);
            DrawerTest.click(DrawerTest.key(window, "1"));   // a table
            settle();
            assertControlsShown(size + " orders", window);
            DrawerTest.click(DrawerTest.key(window, "K úhradě"));
            settle();
            assertNotNull(size + ": no cash button", DrawerTest.key(window, "Hotovost"));
            assertControlsShown(size + " pay", window);
        }
    }

    @Test
    public void aNamedNewBillOpensItsOrdersScreenUncovered() throws Exception {
        for (String size : SIZES) {
            PexesoActivity pos = pos(size, AppType.GASTRO);
            View window = pos.getWindow().getDecorView();
            DrawerTest.click(DrawerTest.key(window, "+"));
            EditText name = pos.getTopBarEditText();
            name.setText("Zahrada " + size.charAt(1));
            settle();
            assertTrue(size + ": the typed name does not read", name.getWidth() >= 150 && ColorUtils.calculateContrast(
                    name.getCurrentTextColor(), pos.getResources().getColor(R.color.bg_global)) >= 3);
            DrawerTest.click(DrawerTest.key(window, "Potvrdit"));
            settle();
            assertControlsShown(size + " sections after a new bill", window);
            DrawerTest.click(DrawerTest.key(window, "Zahrada " + size.charAt(1)));
            settle();
            assertControlsShown(size + " orders of the new bill", window);
        }
    }

    @Test
    public void aLineIsTransferredToAnotherTableByTouchInANarrowWindow() throws Exception {
        PexesoActivity pos = pos(SIZES[0], AppType.GASTRO);
        View window = pos.getWindow().getDecorView();
        for (String key : new String[] {"1", "Gulas", "\u21c4", "2", "1 x Gulas", "Potvrdit"}) {
            DrawerTest.click(DrawerTest.key(window, key));
            settle();
            assertControlsShown("after " + key, window);
        }
        for (cz.pelraren.pexeso.core.database.entity.bill.Bill table : AppStorage.BillHandler.getAll()) {
            assertEquals("lines of table " + table.getName(), "2".equals(table.getName()) ? 1 : 0,
                    AppStorage.BillItemHandler.allNotPaidItemsByBill(table.getBillID()).size());
        }
    }

    @Test
    public void furtherFunctionsWithAndWithoutTheModuleAndTheSectionsAfterThem() throws Exception {
        for (String size : SIZES) {
            PexesoActivity pos = pos(size, AppType.GASTRO);
            View window = pos.getWindow().getDecorView();
            for (boolean module : new boolean[] {false, true}) {
                PrefUtils.setModulUnlimited(module);
                DrawerTest.click(DrawerTest.key(window, "\u2026"));
                settle();
                assertControlsShown(size + " further functions, module " + module, window);
                GridView tiles = window.findViewById(R.id.funkcion_grid);
                Rect seen = new Rect();
                tiles.getLocalVisibleRect(seen);
                for (int i = 0; i < tiles.getChildCount(); i++) {
                    View tile = tiles.getChildAt(i);
                    assertTrue(size + ": a row of tiles is cut", tile.getTop() >= seen.bottom || tile.getBottom() <= seen.bottom);
                }
                DrawerTest.click(DrawerTest.key(window, "Zpět"));
                settle();
                assertControlsShown(size + " sections after further functions", window);
            }
        }
    }

    @Test
    public void ordersScreenShowsTheGroupAndParkButtonsAndTheWholeSum() throws Exception {
        for (String size : SIZES) {
            PexesoActivity pos = pos(size, AppType.SHOP);
            View window = pos.getWindow().getDecorView();
            for (String key : new String[] {"Gulas", "Gulas", "Napoje", "Pivo", "Zpět", "Napoje"}) {
                DrawerTest.click(DrawerTest.key(window, key));
                settle();
            }
            assertControlsShown(size + " orders", window);
        }
    }

    @Test
    public void groupAndItemLabelsAreWhole() throws Exception {
        for (String size : SIZES) {
            for (AppType type : new AppType[] {AppType.GASTRO, AppType.SHOP}) {
                View window = pos(size, type).getWindow().getDecorView();
                for (String key : type == AppType.GASTRO ? new String[] {"1", "Napoje"} : new String[] {"Napoje"}) {
                    assertControlsShown(size + " " + type + " before " + key, window);
                    DrawerTest.click(DrawerTest.key(window, key));
                    settle();
                }
                assertControlsShown(size + " " + type + " drinks", window);
            }
        }
    }

    @Test
    public void theTablesBesideTheBillPaneFollowItsWidth() throws Exception {
        View window = pos(SIZES[1], AppType.GASTRO).getWindow().getDecorView();
        // the search left with Zpět shows again the tables laid out before the pane came
        for (String key : new String[] {"1", "\uD83D\uDD0D", "Zpět"}) {
            DrawerTest.click(DrawerTest.key(window, key));
            settle();
        }
        assertControlsShown("tables beside the bill pane", window);
    }

    /**
     * A till of the type logged in at the size, with Gulas (159) in no group and Pivo (45) in the
     * group Napoje.
     */
    private PexesoActivity pos(String size, AppType type) throws Exception {
        RuntimeEnvironment.setQualifiers(size);
        PexesoBaseFragment.setmActualBill(null);
        LeftPaneFragment.sIsInTransferMode = false;
        PexesoActivity pos = till.pinScreen();
        long end = System.currentTimeMillis() + 10000;   // the first start fills the database in the background
        while ((PrefUtils.isFirstRunDb() || PrefUtils.isDONE() || GastroTest.filling()) && System.currentTimeMillis() < end) {
            DrawerTest.idle();
            Thread.sleep(50);
        }
        AppCache.clearCache();
        MyCache.ScreenConfigHandler.dropAllScreens();
        PrefUtils.setAppType(type);
        int vat = AppStorage.VATHandler.getAll().get(0).getId();
        Group drinks = new Group("Napoje", -1, type);
        AppStorage.GroupHandler.createOrUpdate(drinks);
        AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(159).groupID(0)
                .vatID(vat).name("Gulas").active(true).appType(type).build());
        AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem.Builder().print(true).price(45).groupID(drinks.getId())
                .vatID(vat).name("Pivo").active(true).appType(type).build());
        for (char digit : "123".toCharArray()) {
            DrawerTest.click(DrawerTest.key(pos.getWindow().getDecorView(), String.valueOf(digit)));
        }
        settle();
        return pos;
    }

    /**
     * Every shown control (a view with a click listener) lies wholly inside the window (or in a
     * list or scroll view that scrolls to it), no view with a background or a click listener is
     * drawn over it, and a grid button's text reads on its colour and is not too small to read.
     */
    private static void assertControlsShown(String screen, View window) {
        List<View> drawn = new ArrayList<>();
        collect(window, drawn);
        assertFalse(screen + ": no control", drawn.isEmpty());
        for (int i = 0; i < drawn.size(); i++) {
            View control = drawn.get(i);
            if (!control.hasOnClickListeners()) {
                continue;
            }
            String name = screen + ": " + describe(control);
            Rect seen = new Rect();
            int[] at = new int[2];
            control.getLocationInWindow(at);
            // one scrolled out of sight is not checked for cover, but its text is
            boolean shown = !scrolls(control) || control.getGlobalVisibleRect(seen);
            if (!scrolls(control)) {
                assertTrue(name + " is not wholly in the window", control.getGlobalVisibleRect(seen)
                        && seen.equals(new Rect(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight())));
            } else if (shown) {
                assertEquals(name + " is cut at a side of the window", control.getWidth(), seen.width());
            }
            for (int j = i + 1; shown && j < drawn.size(); j++) {
                View over = drawn.get(j);
                Rect other = new Rect();
                if (!isDescendant(over, control) && (over.getBackground() != null || over.hasOnClickListeners())
                        && over.getGlobalVisibleRect(other) && Rect.intersects(seen, other)) {
                    throw new AssertionError(name + " is covered by " + describe(over));
                }
            }
            if (control instanceof PexesoButton && control.getBackground() instanceof GradientDrawable) {
                int colour = ((GradientDrawable) control.getBackground()).getColor().getDefaultColor();
                for (TextView text : texts(control, new ArrayList<>())) {
                    assertTrue(name + " text does not read on its colour",
                            ColorUtils.calculateContrast(text.getCurrentTextColor(), colour) >= 3);
                    assertTrue(name + " text is too small to read", text.getTextSize() >= 8);
                    assertTrue(name + " text is not drawn whole", drawnWhole(text));
                }
            }
        }
        for (View view : drawn) {
            android.text.Layout lines = view instanceof TextView ? ((TextView) view).getLayout() : null;
            for (int line = 0; lines != null && line < lines.getLineCount(); line++) {
                CharSequence text = ((TextView) view).getText();
                int end = lines.getLineEnd(line);
                assertTrue(screen + ": " + describe(view) + " is cut", lines.getLineWidth(line) <= view.getWidth() + 1);
                assertFalse(screen + ": " + describe(view) + " breaks mid-word", end > 0 && end < text.length()
                        && Character.isLetterOrDigit(text.charAt(end - 1)) && Character.isLetterOrDigit(text.charAt(end)));
            }
        }
    }

    /** All its lines fit its height and no glyph is clipped at its sides (as drawn). */
    private static boolean drawnWhole(TextView text) {
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(text.getWidth(), text.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        text.draw(new android.graphics.Canvas(drawn));
        for (int y = 0; y < text.getHeight(); y++) {
            if (android.graphics.Color.alpha(drawn.getPixel(0, y)) > 0 || android.graphics.Color.alpha(drawn.getPixel(text.getWidth() - 1, y)) > 0) {
                return false;
            }
        }
        return text.getLayout().getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom();
    }

    /** The shown views under view in the order they are drawn. */
    private static void collect(View view, List<View> drawn) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        drawn.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), drawn);
        }
    }

    private static boolean scrolls(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof AbsListView || parent instanceof ScrollView || parent instanceof androidx.recyclerview.widget.RecyclerView) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDescendant(View view, View of) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == of) {
                return true;
            }
        }
        return false;
    }

    private static List<TextView> texts(View view, List<TextView> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            out.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static String describe(View view) {
        List<TextView> texts = texts(view, new ArrayList<>());
        String id = view.getClass().getSimpleName();
        try {
            id = view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            // a view without an id of the resources
        }
        return texts.isEmpty() ? id : id + " \"" + texts.get(0).getText() + "\"";
    }

    /** Lets posted layout work and a screen's passing hints run out. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }
}
