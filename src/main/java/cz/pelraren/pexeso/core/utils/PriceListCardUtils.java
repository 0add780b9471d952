/*
 * Builds an HTML card for each price-list item. Each card shows a table of the item's storage
 * ingredients with their costs with and without VAT, the total costs, sale price, margin,
 * allergens and description. Each card is written into the karty folder on external storage. The
 * folder's files, except zip files, are then packed into a timestamped zip and deleted. The zip is
 * offered through a share chooser that uses SettingsPriceListActivity's context. The static
 * filesToAdd list carries the packed files from the zipping step to the deletion step.
 */
package cz.pelraren.pexeso.core.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageItem;
import cz.pelraren.pexeso.core.database.entity.storage.StorageMix;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.billing.BillingUtils;
import cz.pelraren.pexeso.ui.activity.settings.SettingsPriceListActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class PriceListCardUtils
{
    /**
     * The integer part is optional and two decimals are forced, so 0.5 formats as ".50" and
     * 1234.567 as "1234.57".
     */
    static DecimalFormat df = new DecimalFormat("###.00");

    /**
     * Cards are generated, zipped and shared in a single pass. Card files are deleted after
     * zipping even when zipping fails.
     */
    public static void makeCards(List<PriceListItem> priceListItems)
    {
        for (PriceListItem item : priceListItems) {

            StringBuilder s = new StringBuilder();
            s.append("<h1 style=\"text-align: center;\">");
            s.append(item.getNameOnBill());
            s.append("</h1>");
            s.append("<p style=\"text-align: center;\">");
            s.append(item.getNameOnScreen());
            s.append("</p>");
            s.append("<table style=\"text-align: justify; border-color: #3949ab; margin-left: auto; margin-right: auto; width: 650px;\"><tbody><tr><td style=\"text-align: center;\">&nbsp;<strong>Položka</strong></td><td style=\"text-align: center;\">&nbsp;<strong>Množstv&iacute;</strong></td><td style=\"text-align: center;\"><strong>&nbsp;Cena za jednotku</strong></td><td style=\"text-align: center;\"><strong>&nbsp;Cena za množstv&iacute;</strong></td><td style=\"text-align: center;\"><strong>&nbsp;Cena za jednotku s DPH</strong></td><td style=\"text-align: center;\"><strong>&nbsp;Cena za množstv&iacute; s DPH</strong></td></tr>");

            BigDecimal plainPrice = BigDecimal.ZERO;
            BigDecimal priceWithVat = BigDecimal.ZERO;

            // When the lookup returns null, the table has only its header and both totals stay
            // zero.
            List<StorageMix> storageMixList = AppStorage.StorageMixHandler.getByPLIid(item.getId());

            if (storageMixList != null) {
                for (StorageMix mix : storageMixList) {
                    s.append("<tr>");
                    s.append("<td style=\"text-align: center;\">");
                    s.append(mix.getCurrentName());
                    s.append("</td><td style=\"text-align: center;\">");
                    s.append(df.format(mix.getAmount()));
                    s.append("</td><td style=\"text-align: center;\">");
                    // A missing storage item yields four empty cells and adds nothing to either
                    // total.
                    StorageItem itemVat = AppStorage.StorageItemsHandler.getById(mix.getIdStorageItem());
                    if (itemVat != null) {
                        s.append(BillingUtils.convert3(itemVat.getAvaragePrice(), false));
                        s.append("</td><td style=\"text-align: center;\">");
                        // Cost without VAT is the average price times the amount, for example
                        // 12.50 × 2 = 25.00.
                        plainPrice = plainPrice.add(itemVat.getAvaragePrice().multiply(mix.getAmount()));
                        s.append(df.format(itemVat.getAvaragePrice().multiply(mix.getAmount())));
                        s.append("</td><td style=\"text-align: center;\">");
                        VAT vat = AppStorage.VATHandler.getVAT(itemVat.getIdVat());
                        if (vat != null) {
                            // The multiplier is the rate divided by 100, rounded to two places,
                            // plus one. So 21 gives 1.21, and 12.5 gives 0.125, which rounds to
                            // 0.13 and yields 1.13.
                            BigDecimal vatPrice = vat.getVat().divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).add(BigDecimal.ONE);
                            s.append(BillingUtils.convert3(itemVat.getAvaragePrice().multiply(vatPrice), false));
                            s.append("</td><td style=\"text-align: center;\">");
                            priceWithVat = priceWithVat.add(itemVat.getAvaragePrice().multiply(mix.getAmount()).multiply(vatPrice));
                            s.append(BillingUtils.convert3(itemVat.getAvaragePrice().multiply(mix.getAmount()).multiply(vatPrice), false));
                        } else {
                            s.append("");
                            s.append("</td><td style=\"text-align: center;\">");
                            s.append("");
                        }
                    } else {
                        s.append("");
                        s.append("</td><td style=\"text-align: center;\">");
                        s.append("");
                        s.append("</td><td style=\"text-align: center;\">");
                        s.append("");
                        s.append("</td><td style=\"text-align: center;\">");
                        s.append("");

                    }
                    s.append("</td>");
                    s.append("</tr>");
                }
            }

            s.append("</tbody></table>");
            s.append("<p>Celkov&eacute; n&aacute;klady:&nbsp");
            s.append(BillingUtils.convert3(plainPrice, false));
            s.append("<p>Celkov&eacute; n&aacute;klady s DPH: &nbsp;");
            s.append(BillingUtils.convert3(priceWithVat, false));
            s.append("</p>");
            s.append("<p>Prodejn&iacute; cena s DPH:&nbsp;");
            s.append(BillingUtils.convert3(item.getPrice(), false));
            s.append("</p>");


            s.append("<p>Marže:&nbsp;");
            BigDecimal m = BigDecimal.ZERO;
            // The margin is (sale price − cost with VAT) / sale price, rounded to two places
            // before scaling. For price 100 and cost 62.4 this gives 0.376, then 0.38, then "38.00
            // %". A zero price throws in divide, and the catch leaves the margin blank.
            m = m.add(item.getPrice().subtract(priceWithVat));
            try {
                m = m.divide(item.getPrice(), 2, RoundingMode.HALF_UP);
                m = m.multiply(new BigDecimal("100"));
                s.append(df.format(m) + " %");
            }
            catch (Exception e) {
            }
            s.append("</p>");



            s.append("<p>Alergeny: (");

            // The allergen text is split on commas, and each chunk containing "true" contributes
            // the part before its colon with quotes removed. For example
            // {"gluten":true,"milk":false} gives "{gluten", which the brace removal below turns
            // into "gluten".
            String[] alergens = item.getAlergens().split(",");

            String alergensS = "";
            for (String ar : alergens) {
                if (ar.contains("true")) {
                    String alergenName = ar.split(":")[0].replace("\"", "");
                    if (!alergensS.isEmpty()) {
                        alergensS += ", ";
                    }
                    alergensS += alergenName;

                }
            }
            s.append(alergensS.replace("{", "").replace("}", ""));
            s.append(")");
            s.append("</p>");

            s.append("<p>Popis:</p>");
            s.append("<table style=\"border-color: #1a237e; width: 650px; margin-left: auto; margin-right: auto;\" border=\"2\"><tbody><tr><td style=\"width: 650px;\"><p>");
            s.append(item.getPopis());
            s.append("</p></td></tr></tbody></table>");

            // The file is named after the bill name, so items with the same bill name write into
            // one file.
            makeFile(item.getNameOnBill(), s.toString());

        }

        // If zipping throws, f stays null and the share block below fails and logs instead of
        // opening a chooser.
        File f = null;


        try {
            f = zipMultiFiles();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        try {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            if (f.exists()) {
                i.setType("application/txt");
                i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f.getPath()));
                i.putExtra(Intent.EXTRA_SUBJECT, "Ceníkové karty");
                i.putExtra(Intent.EXTRA_TEXT, "Ceníkové karty: " + " " + sdf.format(new Date()));
                // The chooser is launched from the settings activity's static context rather than
                // from a caller-supplied one.
                SettingsPriceListActivity.getContext().startActivity(Intent.createChooser(i, App.getStr(R.string.share)));
            }
        }
        catch (Exception e) {
            App.log("AHOJ", e.toString());
        }


    }

    /**
     * Writes the card to karty/<name>.html, creating the folder first if it does not exist. The
     * two branches differ only in that folder creation. FileWriter opens the file in append mode,
     * so text is added after anything already in a file of that name.
     */
    private static void makeFile(String name, String text)
    {
        File folder = new File(Environment.getExternalStorageDirectory() + "/karty");
        if (!folder.exists()) {
            try {
                folder.mkdirs();
            }
            catch (Exception e) {
                e.printStackTrace();

            }
            File cngFile = new File(folder.getPath() + "/" + name + ".html");
            try {
                if (!cngFile.exists()) {
                    if (!cngFile.createNewFile()) return;
                }
                FileWriter fw = new FileWriter(cngFile, true);
                try {
                    fw.append(text);
                } finally {
                    fw.close();
                }
            }
            catch (IOException e) {
                App.log(e);
            }
        } else {
            File cngFile = new File(folder.getPath() + "/" + name + ".html");
            try {
                if (!cngFile.exists()) {
                    if (!cngFile.createNewFile()) return;
                }
                FileWriter fw = new FileWriter(cngFile, true);
                try {
                    fw.append(text);
                } finally {
                    fw.close();
                }
            }
            catch (IOException e) {
                App.log(e);
            }
        }
    }

    /**
     * Filled afresh by each zipMultiFiles call and read again in its finally block to delete the
     * packed files.
     */
    static ArrayList filesToAdd;

    // Packs every file of the cards folder into a zip and deletes the packed files afterwards.
    private static File zipMultiFiles() throws Exception
    {
        String zipFile = null;
        Exception exception = null;

        ZipOutputStream zos = null;
        InputStream is = null;

        try {
            filesToAdd = new ArrayList<File>();
            File folder = new File(Environment.getExternalStorageDirectory() + "/karty");
            if (folder.exists()) {
                // Zip files are skipped, so earlier archives are neither packed again nor deleted.
                for (File file : folder.listFiles()) {
                    if (!file.getName().endsWith(".zip")) {
                        filesToAdd.add(file);
                    }
                }
            }
            // The archive is created only after the folder listing, so it never contains itself.
            // Its name carries the current time in milliseconds.
            zipFile = Environment.getExternalStorageDirectory() + "/karty" + "/cenik_" + System.currentTimeMillis() + ".zip";
            zos = new ZipOutputStream(new FileOutputStream(new File(zipFile)));
            ZipParameters parameters = new ZipParameters();
            parameters.setIncludeRootFolder(false);
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
            parameters.setEncryptFiles(false);

            for (int i = 0; i < filesToAdd.size(); i++) {
                File file = (File) filesToAdd.get(i);
                zos.putNextEntry(file, parameters);

                // A subdirectory gets an entry with no content.
                if (file.isDirectory()) {
                    zos.closeEntry();
                    continue;
                }
                is = new FileInputStream(file);
                byte[] buf = new byte[4096];

                int len;
                // Copies the file in chunks of 4096 bytes.
                while ((len = is.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();
                is.close();
            }
            zos.finish();
        }
        catch (Exception e) {
            // The exception is kept and rethrown after the streams are closed and the files are
            // deleted.
            exception = e;
            App.logE(exception);
        }
        finally {
            if (zos != null) {
                try {
                    zos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Deletion runs even when zipping failed, so the card files are lost in that case too.
            for (int i = 0; i < filesToAdd.size(); i++) {
                File file = (File) filesToAdd.get(i);
                try {
                    file.delete();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the archive only when no exception was recorded.
        if (exception == null) {
            return new File(zipFile);
        } else {
            throw exception;
        }
    }

}
