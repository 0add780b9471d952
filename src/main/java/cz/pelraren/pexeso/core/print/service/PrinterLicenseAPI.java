/*
 * Reads a printer's MAC address from the printer's own web page and checks that address with a
 * licence server. Both steps fetch HTML with Jsoup and read text out of it.
 */
package cz.pelraren.pexeso.core.print.service;

import cz.pelraren.pexeso.core.App;

import java.io.IOException;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PrinterLicenseAPI {
    /**
     * Returns the second cell of the first row of the table with id Table3 on port_stat.htm. A
     * page without that table or row throws IndexOutOfBoundsException, and network errors
     * propagate to the caller.
     */
    public static String getMac(String ip) throws Exception {
        String url = "http://" + URLEncoder.encode(ip, "utf-8") + "/port_stat.htm";
        Document doc = Jsoup.connect(url).get();
        Elements ports = doc.select("table[id=Table3]>tbody>tr").get(0).getElementsByTag("td");
        return ports.get(1).text();
    }

    /**
     * Returns true for any input without contacting anything.
     */
    public static boolean isAvailable(String MAC) throws Exception {
        return true;
    }

    // returns true => if OK else false.
    public static boolean register(String MAC) throws Exception {
        // The MAC is URL-encoded into the query string. A fetch IOException is logged and leaves
        // the result false. Only a body element whose text is exactly 1 gives true, so a body
        // reading 1 OK gives false.
        String url = String.format("http://licence.example/usePrinter.php?mac=%s", URLEncoder.encode(MAC, "utf-8"));
        Document doc = null;
        try {
            doc = Jsoup.connect(url).get();
        } catch (IOException e) {
            App.logE(e);
        }
        boolean result = false;
        if (doc != null) {
            Elements bodies = doc.select("body");
            if (bodies != null) {
                for (Element body : bodies) {
                    String text = body.text();
                    if (text != null && text.equals("1")) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
