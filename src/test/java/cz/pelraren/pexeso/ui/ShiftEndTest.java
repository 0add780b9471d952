package cz.pelraren.pexeso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cz.pelraren.pexeso.ui.CalculatorTest.click;
import static cz.pelraren.pexeso.ui.CalculatorTest.idle;
import static cz.pelraren.pexeso.ui.CalculatorTest.key;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.Customers.Zakaznik;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.print.PrinterType;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.utils.scale.SerialService;
import cz.pelraren.pexeso.network.LicenceTest;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.activity.install.InstallActivity;
import standin.peers.EscPosPrinterPeer;
import standin.server.StandInServer;

/**
 * Shift end from its button ("…", then "Konec směny": action 40) on the gastro and on the shop
 * screens after an EET-registered cash sale, with the turnover print, the shift e-mail, the
 * CyberDog export and the customer export on: the turnover prints at the printer peer, the e-mail
 * reaches the stand-in, the CSVs reach the FTP server (Debian's pyftpdlib, started here) and the
 * shift is closed. The EET CSV has a value under each of its headers, the sale's FIK under fik.
 */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own (the package matches no class): the static state CalculatorTest leaves (a
// cached user without the shift-end permission) stays out; ReceiptVatTest shares it
@Config(shadows = StartPathTest.DeviceSpinner.class, instrumentedPackages = ShiftEndTest.SANDBOX)
public class ShiftEndTest {

    public static final String SANDBOX = "cz.pelraren.pexeso.ui.shiftendtest";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private EscPosPrinterPeer printer;
    private Process ftp;

    @After
    public void stop() {
        if (printer != null) printer.stop();
        if (ftp != null) ftp.destroy();
        StandInServer.stop();
    }

    @Test
    public void shiftEndPrintsMailsAndUploadsTheExports() throws Exception {
        StandInServer server = LicenceTest.startServer();
        File root = folder.newFolder("ftp");
        File pokladna = new File(root, "pokladna");
        pokladna.mkdir();
        int port = startFtp(root, false);
        File p12 = new File(folder.getRoot(), "eet.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "1", "-keyalg", "RSA", "-keysize", "2048", "-sigalg", "SHA256withRSA", "-storetype", "PKCS12",
                "-keystore", p12.getPath(), "-storepass", "heslo1", "-keypass", "heslo1", "-dname", "CN=CZ12345678").start();
        assertEquals(0, keytool.waitFor());
        AppStorage.reset();
        printer = EscPosPrinterPeer.start(0);
        PrefUtils.setModulUnlimited(true);   // bought here: without it the trial-end dialog covers the till
        PrefUtils.setEetWay2(p12.getPath());
        PrefUtils.setEetPassword("heslo1");
        PrefUtils.setDic("CZ12345678");
        PrefUtils.setEetProvozovna("11");
        PrefUtils.setEetPokladna("K1");
        PrefUtils.setEetUse(true);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("print_turnover_shift_end", true)
                .putBoolean("cyberdog_used", true).putBoolean("module_fakturace", true).commit();
        PrefUtils.setSendEmailStat(true);
        PrefUtils.setSendEmailStatEmail("majitel@bistro.example");
        PrefUtils.setFtpServerF("127.0.0.1:" + port);
        PrefUtils.setFtpUserF("pokladna");
        PrefUtils.setFtpPasswordF("heslo");
        PrefUtils.setExternalStorage(folder.newFolder("storage").getPath());   // the backup folder, where the export is written
        Zakaznik jana = new Zakaznik();
        jana.setJmeno("Jana");
        jana.setPrijmeni("Dvořáková");
        AppStorage.createZakaznik(jana);
        for (AppType type : new AppType[] {AppType.GASTRO, AppType.SHOP}) {
            for (File old : pokladna.listFiles()) old.delete();
            for (File old : root.listFiles((dir, name) -> name.endsWith(".csv"))) old.delete();
            PexesoActivity pos = loggedIn(type, printer);

            int sales = server.eet().sales().size();
            int mails = server.vendor().outbox().size();
            int jobs = printer.finishedConnections();
            if (type == AppType.GASTRO) tap(pos, "1");
            tap(pos, "Nápoje", "Pivo", "K úhradě", "Hotovost");
            waitFor(() -> server.eet().sales().size() > sales && printer.finishedConnections() > jobs);
            tap(pos, "…", "Konec směny");
            waitFor(() -> printer.finishedConnections() > jobs + 1 && server.vendor().outbox().size() > mails
                    && root.list().length == 3 && pokladna.list().length == 1);

            String turnover = new String(printer.received().get(jobs + 1), StandardCharsets.UTF_8).replace('\u00a0', ' ');
            assertTrue(turnover, turnover.matches("(?s).*\\nTržba celkem +45,00 Kč\\s.*"));
            assertEquals("majitel@bistro.example", server.vendor().outbox().get(mails).get("to"));
            assertTrue(type + " customers", csv(pokladna.listFiles()[0]).contains("Dvořáková"));
            assertTrue(type + " stats", csv(root.listFiles((dir, name) -> name.startsWith("exportstats_"))[0]).contains("\"45,00\",\"CASH\""));
            String[] eet = csv(root.listFiles((dir, name) -> name.startsWith("eetomunikace_"))[0]).split("\r\n");
            List<String> headers = Arrays.asList(eet[0].split(";", -1));
            String[] sale = eet[eet.length - 1].split(";", -1);
            assertEquals(eet[eet.length - 1], headers.size(), sale.length);
            assertEquals(server.eet().sales().get(sales).fik, sale[headers.indexOf("fik")]);
            assertEquals(server.eet().sales().get(sales).bkp, sale[headers.indexOf("bkp")]);
            assertNull("the shift is closed", AppStorage.WorkShiftHandler.getLast());
        }
    }

    /**
     * A gastro shift of sales at 15 % and 21 % closed: each rate's line is the sum of its sales,
     * split into base and VAT, and the rates add up to the shift's total.
     */
    @Test
    public void gastroShiftClosePrintsEachRatesSalesWithBaseAndVat() throws Exception {
        AppStorage.reset();
        printer = EscPosPrinterPeer.start(0);
        PrefUtils.setModulUnlimited(true);   // bought here: without it the trial-end dialog covers the till
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("print_turnover_shift_end", true).commit();
        PexesoActivity pos = loggedIn(AppType.GASTRO, printer);
        int vat15 = -1;
        for (VAT vat : AppStorage.VATHandler.getAll()) {
            if (vat.getVat().intValue() == 15) vat15 = vat.getId();
        }
        Group meals = AppStorage.GroupHandler.createOrUpdate(new Group("Jídla", -1, AppType.GASTRO));
        AppStorage.PriceListItemHandler.create(new PriceListItem.Builder().name("Guláš").price(267)
                .groupID(meals.getId()).vatID(vat15).active(true).print(true).appType(AppType.GASTRO).build());
        MyCache.ScreenConfigHandler.reloadCache();

        int jobs = printer.finishedConnections();
        tap(pos, "1", "Jídla", "Guláš", "Zpět", "Nápoje", "Pivo", "Pivo", "Pivo", "K úhradě", "Hotovost");
        waitFor(() -> printer.finishedConnections() > jobs);
        tap(pos, "…", "Konec směny");
        waitFor(() -> printer.finishedConnections() > jobs + 1);
        String turnover = new String(printer.received().get(jobs + 1), StandardCharsets.UTF_8).replace('\u00a0', ' ');
        assertTrue(turnover, turnover.matches("(?s).*\\nTržba celkem +402,00 Kč\\s.*"));
        assertTrue(turnover, turnover.matches("(?s).*\\n15 % +267,00 Kč\\s+Základ +232,17 Kč\\s+DPH +34,83 Kč\\s.*"));
        assertTrue(turnover, turnover.matches("(?s).*\\n21 % +135,00 Kč\\s+Základ +111,57 Kč\\s+DPH +23,43 Kč\\s.*"));
    }

    /**
     * Three cash sales at the gastro till, the last partly in meal tickets (50 of 90), then the
     * shift end: the payments CSV books each part under its method and "V pokladně" on the
     * turnover print is the cash taken.
     */
    @Test
    public void shiftEndBooksTheCashAndTicketsOfEachPayment() throws Exception {
        LicenceTest.startServer();
        File root = folder.newFolder("ftp");
        int port = startFtp(root, false);
        AppStorage.reset();
        printer = EscPosPrinterPeer.start(0);
        PrefUtils.setModulUnlimited(true);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("print_turnover_shift_end", true)
                .putBoolean("cyberdog_used", true).putBoolean("module_fakturace", true).putBoolean("pref_platba_stravenkami", true).commit();
        PrefUtils.setFtpServerF("127.0.0.1:" + port);
        PrefUtils.setFtpUserF("pokladna");
        PrefUtils.setFtpPasswordF("heslo");
        PrefUtils.setExternalStorage(folder.newFolder("storage").getPath());
        PexesoActivity pos = loggedIn(AppType.GASTRO, printer);
        tap(pos, "1", "Nápoje", "Pivo", "K úhradě", "Hotovost");
        waitFor(() -> printer.finishedConnections() == 1);
        tap(pos, "2", "Nápoje", "Víno", "K úhradě", "Hotovost");
        waitFor(() -> printer.finishedConnections() == 2);
        tap(pos, "3", "Nápoje", "Pivo", "Pivo", "K úhradě");
        GastroTest.mealTickets("50");
        tap(pos, "Hotovost");
        waitFor(() -> printer.finishedConnections() == 3);
        tap(pos, "…", "Konec směny");
        waitFor(() -> printer.finishedConnections() == 4 && root.list().length == 2);

        String turnover = new String(printer.received().get(3), StandardCharsets.UTF_8).replace('\u00a0', ' ');
        assertTrue(turnover, turnover.matches("(?s).*\\nV pokladně \\(hlavní měna\\) +244,00 .*"));
        String stats = csv(root.listFiles((dir, name) -> name.startsWith("exportstats_"))[0]);
        assertTrue(stats, stats.contains("\"40,00\",\"CASH\"") && stats.contains("\"50,00\",\"TICKET\""));
    }

    /**
     * At an airport "Hotovost" asks for the tax type before the payment; the sale goes into the
     * airport export, which the shift end uploads to the FTPS server.
     */
    @Test
    public void airportSaleAsksForTheTaxTypeAndIsUploadedByFtps() throws Exception {
        LicenceTest.startServer();
        File root = folder.newFolder("ftps");
        int port = startFtp(root, true);
        AppStorage.reset();
        printer = EscPosPrinterPeer.start(0);
        PrefUtils.setModulUnlimited(true);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("airport", true)
                .putString("airport_ftp_type", "FTPS").putString("airport_ftp_server", "127.0.0.1:" + port)
                .putString("airport_ftp_user", "letiste").putString("airport_ftp_password", "heslo").commit();
        PexesoActivity pos = loggedIn(AppType.GASTRO, printer);
        tap(pos, "1", "Nápoje", "Pivo", "K úhradě", "Hotovost");
        MaterialDialog taxType = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Typ daně", taxType.getTitleView().getText().toString());
        assertEquals("paid before the tax type", 0, AppStorage.StatsHandler.getALL().size());
        click(taxType.getActionButton(DialogAction.NEUTRAL));
        waitFor(() -> printer.finishedConnections() == 1);
        tap(pos, "…", "Konec směny");
        waitFor(() -> root.list().length == 1);
        assertEquals(1, root.list().length);
        assertTrue(csv(root.listFiles()[0]).contains("Pivo"));
    }

    private static String csv(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * pyftpdlib on a free port, user pokladna / heslo with write access to root; with tls, FTP over
     * explicit TLS (a self-signed certificate), user letiste / heslo, as the README starts it.
     */
    private int startFtp(File root, boolean tls) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File log = new File(folder.getRoot(), "ftp.log");
        List<String> command = Arrays.asList("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", String.valueOf(port),
                "-w", "-d", root.getPath(), "-u", "pokladna", "-P", "heslo");
        if (tls) {
            File pem = new File(folder.getRoot(), "ftp.pem");
            assertEquals(0, new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", pem.getPath(),
                    "-out", pem.getPath(), "-days", "30", "-subj", "/CN=localhost").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
            command = Arrays.asList("/usr/bin/python3", "-c", "import sys\n"
                    + "from pyftpdlib.authorizers import DummyAuthorizer\n"
                    + "from pyftpdlib.handlers import TLS_FTPHandler\n"
                    + "from pyftpdlib.servers import FTPServer\n"
                    + "a = DummyAuthorizer(); a.add_user('letiste', 'heslo', sys.argv[2], perm='elradfmw')\n"
                    + "TLS_FTPHandler.certfile = sys.argv[3]; TLS_FTPHandler.authorizer = a\n"
                    + "FTPServer(('127.0.0.1', int(sys.argv[1])), TLS_FTPHandler).serve_forever()",
                    String.valueOf(port), root.getPath(), pem.getPath());
        }
        ftp = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && ftp.isAlive(); Thread.sleep(50)) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return port;
            } catch (java.io.IOException notYet) {
                // not listening yet
            }
        }
        throw new AssertionError("no FTP server (apt-get install python3-pyftpdlib): " + csv(log));
    }

    /**
     * The launcher and the PIN screen of a till set up earlier with the bill printer at the peer;
     * the app type is set (the login screen stored BASIC), its price list stored and PIN 123 typed.
     */
    public static PexesoActivity loggedIn(AppType type, EscPosPrinterPeer printer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.setFirstAppRun(false);
        PrefUtils.setCounterName("Bistro U Lípy");
        PrefUtils.setOtherCurrencyLanguage(PrefUtils.getMainCurrencyLanguage());
        PrefUtils.setOtherCountry(PrefUtils.getCountry());
        PrefUtils.setPrinterTypeBills(PrinterType.ETHERNET);
        PrefUtils.setPrintBillsIP("127.0.0.1:" + printer.port());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        InstallActivity launcher = Robolectric.buildActivity(InstallActivity.class, launch).setup().get();
        SerialService scale = Robolectric.buildService(SerialService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class),
                scale.onBind(new Intent(app, SerialService.class)));
        PexesoActivity pos = Robolectric.buildActivity(PexesoActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> AppCache.UserHandler.getAll().size() >= AppStorage.UserHandler.getAll().size());
        PrefUtils.setAppType(type);
        priceList(type);
        tap(pos, "1", "2", "3");
        return pos;
    }

    /** A group "Nápoje" with Pivo 45, Menu 194 and Víno 159 at 21 %, as the price list screens store them. */
    private static void priceList(AppType type) {
        int vat21 = -1;
        for (VAT vat : AppStorage.VATHandler.getAll()) {
            if (vat.getVat().intValue() == 21) vat21 = vat.getId();
        }
        Group drinks = AppStorage.GroupHandler.createOrUpdate(new Group("Nápoje", -1, type));
        for (Object[] item : new Object[][] {{"Pivo", 45}, {"Menu", 194}, {"Víno", 159}}) {
            AppStorage.PriceListItemHandler.create(new PriceListItem.Builder().name((String) item[0]).price((Integer) item[1])
                    .groupID(drinks.getId()).vatID(vat21).active(true).print(true).appType(type).build());
        }
        MyCache.ScreenConfigHandler.reloadCache();
    }

    /** Clicks the shown buttons labelled so, one after the other. */
    public static void tap(PexesoActivity pos, String... labels) {
        for (String label : labels) {
            click(key(pos.getWindow().getDecorView(), label));
        }
    }

    public interface Check { boolean ok() throws Exception; }

    public static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /**
     * With payment confirmation on, at an airport "Hotovost" and "Potvrdit" ask for the tax type
     * before the payment, and each sale goes into the airport export.
     */
    @Test
    public void airportSaleConfirmedAsksForTheTaxType() throws Exception {
        AppStorage.reset();
        printer = EscPosPrinterPeer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("airport", true)
                .putBoolean("pref_confirm_payment", true).commit();
        PexesoActivity pos = loggedIn(AppType.GASTRO, printer);
        for (String table : new String[] {"1", "2"}) {
            tap(pos, table, "Nápoje", "Pivo", "K úhradě", "Hotovost", "Potvrdit");
            MaterialDialog taxType = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("Typ daně", taxType.getTitleView().getText().toString());
            click(taxType.getActionButton(DialogAction.NEUTRAL));
            int sales = Integer.parseInt(table);
            waitFor(() -> printer.finishedConnections() == sales);
        }
        String export = csv(new File(Environment.getExternalStorageDirectory(), "export_airport.csv"));
        assertEquals(export, 2, export.split("Pivo", -1).length - 1);
    }

    /**
     * With payment confirmation on, a cash confirm screen left with "Zpět" books nothing: after a
     * bill paid by card and one paid in cash, "V pokladně" is the cash taken.
     */
    @Test
    public void cashConfirmLeftWithBackBooksNoCash() throws Exception {
        AppStorage.reset();
        printer = EscPosPrinterPeer.start(0);
        PrefUtils.setModulUnlimited(true);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("print_turnover_shift_end", true)
                .putBoolean("module_fakturace", true).putBoolean("pref_confirm_payment", true).commit();
        PexesoActivity pos = loggedIn(AppType.GASTRO, printer);
        tap(pos, "1", "Nápoje", "Víno", "K úhradě", "Hotovost", "Zpět", "Karta", "Potvrdit");
        waitFor(() -> printer.finishedConnections() == 1);
        tap(pos, "2", "Nápoje", "Pivo", "K úhradě", "Hotovost", "Zpět", "Hotovost", "Potvrdit");
        waitFor(() -> printer.finishedConnections() == 2);
        tap(pos, "…", "Konec směny");
        waitFor(() -> printer.finishedConnections() == 3);
        String turnover = new String(printer.received().get(2), StandardCharsets.UTF_8).replace('\u00a0', ' ');
        assertTrue(turnover, turnover.matches("(?s).*\\nV pokladně \\(hlavní měna\\) +45,00 .*"));
    }

    /**
     * With payment confirmation on, the cash confirm screen and the receipt show the amount typed
     * on the pay screen and its change; with nothing typed (after Zpět), the sum and no change.
     * "Jiná měna" then "Hlavní měna" takes the amount in Kč again; in € (25 Kč) the amount given,
     * the total and the change are in €.
     */
    @Test
    public void cashConfirmShowsTheAmountGivenAndItsChange() throws Exception {
        AppStorage.reset();
        printer = EscPosPrinterPeer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("pref_confirm_payment", true).commit();
        PexesoActivity pos = loggedIn(AppType.GASTRO, printer);
        PrefUtils.setOtherCurrencyLanguage("de");
        PrefUtils.setOtherCountry("DE");
        PrefUtils.getPrefs().edit().putString("pref_other_currency_rate", "25").commit();
        tap(pos, "1", "Nápoje", "Víno", "K úhradě", "Jiná měna", "Hlavní měna", "2", "0", "0", "Hotovost");
        // the confirm screen's given (-7002) and change (-7003)
        assertTrue(GastroTest.shows(GastroTest.find(pos.getWindow().getDecorView(), -7002), "200,00"));
        assertTrue(GastroTest.shows(GastroTest.find(pos.getWindow().getDecorView(), -7003), "41,00"));
        tap(pos, "Potvrdit");
        waitFor(() -> printer.finishedConnections() == 1);
        tap(pos, "2", "Nápoje", "Víno", "K úhradě", "2", "0", "0", "Hotovost", "Zpět", "Hotovost");
        assertTrue(GastroTest.shows(GastroTest.find(pos.getWindow().getDecorView(), -7002), "159,00"));
        assertTrue(GastroTest.shows(GastroTest.find(pos.getWindow().getDecorView(), -7003), "0,00"));
        tap(pos, "Potvrdit");
        waitFor(() -> printer.finishedConnections() == 2);
        tap(pos, "3", "Nápoje", "Pivo", "Víno", "K úhradě", "Jiná měna", "1", "0", "Hotovost");
        assertTrue(GastroTest.shows(GastroTest.find(pos.getWindow().getDecorView(), -7002), "10,00\u00a0€"));
        assertTrue(GastroTest.shows(GastroTest.find(pos.getWindow().getDecorView(), -7003), "46,00\u00a0Kč"));
        tap(pos, "Potvrdit");
        waitFor(() -> printer.finishedConnections() == 3);
        // 100 in meal tickets on a bill paid in €, confirmation off: the € sum left (-6) and the change of 5 € (-2)
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("pref_confirm_payment", false).putBoolean("pref_platba_stravenkami", true).commit();
        tap(pos, "4", "Nápoje", "Pivo", "Víno", "K úhradě", "Jiná měna");
        GastroTest.mealTickets("100");
        assertTrue(GastroTest.shows(GastroTest.find(pos.getWindow().getDecorView(), -6), "4,16\u00a0€"));
        tap(pos, "5");
        assertTrue(GastroTest.shows(GastroTest.find(pos.getWindow().getDecorView(), -2), "21\u00a0Kč"));
        tap(pos, "Hotovost");
        waitFor(() -> printer.finishedConnections() == 4);
        // total, given and change of each receipt (the printer writes € as E)
        String[][] given = {{"159,00 Kč", "200,00 Kč", "41,00 Kč"}, {"159,00 Kč", "159,00 Kč", "0,00 Kč"}, {"8,16 E", "10,00 E", "1,84 E"}, {"8,16 E", "5,00 E", "0,84 E"}};
        for (int i = 0; i < 4; i++) {
            String receipt = new String(printer.received().get(i), StandardCharsets.UTF_8).replace('\u00a0', ' ');
            assertTrue(receipt, receipt.matches("(?s).*Celkem: +" + given[i][0] + ".*\\nZaplaceno +" + given[i][1] + ".*\\nVráceno: +" + given[i][2] + ".*"));
        }
    }

    /**
     * With no decimals (rounding_digits 0) and a main currency grouping thousands with '.' (de/DE),
     * a cash receipt of 1.015 € paid with 1.100 € prints 85 € change; a plain "1.80" given stays 1,80.
     */
    @Test
    public void cashReceiptOfAThousandsTotalPrintsItsChange() throws Exception {
        AppStorage.reset();
        printer = EscPosPrinterPeer.start(0);
        PrefUtils.setMainCurrencyLanguage("de");
        PrefUtils.setCountry("DE");
        PrefUtils.getPrefs().edit().putString("rounding_digits", "0").putBoolean("pref_confirm_payment", true).commit();
        PexesoActivity pos = loggedIn(AppType.GASTRO, printer);
        tap(pos, "1", "Nápoje", "Menu", "Menu", "Menu", "Menu", "Menu", "Pivo", "K úhradě", "1", "1", "0", "0", "Hotovost", "Potvrdit");
        waitFor(() -> printer.finishedConnections() == 1);
        String receipt = new String(printer.received().get(0), StandardCharsets.UTF_8).replace('\u00a0', ' ');
        assertTrue(receipt, receipt.matches("(?s).*Celkem: +1\\.015 E.*\\nZaplaceno +1\\.100 E.*\\nVráceno: +85,00 E.*"));
        // in the help currency (rate 25) with nothing typed, the amount given arrives as the plain "1.80"
        PrefUtils.getPrefs().edit().putString("pref_other_currency_rate", "25").commit();
        tap(pos, "2", "Nápoje", "Pivo", "K úhradě", "Jiná měna", "Hotovost", "Potvrdit");
        waitFor(() -> printer.finishedConnections() == 2);
        receipt = new String(printer.received().get(1), StandardCharsets.UTF_8).replace('\u00a0', ' ');
        assertTrue(receipt, receipt.matches("(?s).*\\nZaplaceno +1,80 E.*\\nVráceno: +0,00 E.*"));
    }
}
