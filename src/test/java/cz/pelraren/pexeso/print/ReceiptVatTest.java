package cz.pelraren.pexeso.print;

import static cz.pelraren.pexeso.ui.ShiftEndTest.loggedIn;
import static cz.pelraren.pexeso.ui.ShiftEndTest.tap;
import static cz.pelraren.pexeso.ui.ShiftEndTest.waitFor;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.ShiftEndTest;
import cz.pelraren.pexeso.ui.StartPathTest;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import standin.peers.EscPosPrinterPeer;

/**
 * The VAT summary of receipts paid in cash on the gastro and the shop screens (lines tapped from
 * the price list, "K úhradě", "Hotovost"): the VAT of each rate's sum, to the cent, and the base,
 * which add up to the total; with a discount on the whole bill and for a return too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartPathTest.DeviceSpinner.class, instrumentedPackages = ShiftEndTest.SANDBOX)
public class ReceiptVatTest {

    private EscPosPrinterPeer printer;

    @After
    public void stop() {
        if (printer != null) printer.stop();
    }

    @Test
    public void receiptVatAddsUpWithDiscountsAndReturns() throws Exception {
        AppStorage.reset();
        printer = EscPosPrinterPeer.start(0);
        PexesoActivity pos = loggedIn(AppType.GASTRO, printer);
        tap(pos, "1", "Nápoje", "Pivo", "Pivo", "K úhradě");
        assertVat(pay(pos), "90,00", "15,62", "74,38");
        tap(pos, "2", "Nápoje", "Pivo", "Pivo", "Menu", "K úhradě", "Sleva", "10 %");
        assertVat(pay(pos), "255,60", "44,36", "211,24");

        PrefUtils.setModulUnlimited(true);   // bought here: without it the trial-end dialog covers the till
        pos = loggedIn(AppType.SHOP, printer);
        tap(pos, "…", "Vratka", "Nápoje", "Víno", "K úhradě");
        assertVat(pay(pos), "-159,00", "-27,60", "-131,40");
    }

    private static void assertVat(String receipt, String total, String vat, String base) {
        assertTrue(receipt, receipt.matches("(?s).*\\nCelkem: +" + total + " Kč\\s.*\\nDPH 21 %: \\d+ +" + vat
                + " Kč\\s+Základ 21 %: +" + base + " Kč\\s.*"));
    }

    /** "Hotovost" on the pay screen; the printed receipt. */
    private String pay(PexesoActivity pos) throws Exception {
        int jobs = printer.finishedConnections();
        tap(pos, "Hotovost");
        waitFor(() -> printer.finishedConnections() > jobs);
        assertTrue("no receipt printed", printer.finishedConnections() > jobs);
        return new String(printer.received().get(jobs), StandardCharsets.UTF_8).replace('\u00a0', ' ');
    }
}
