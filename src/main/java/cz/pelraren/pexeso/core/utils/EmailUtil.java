/*
 * Wraps an HTML fragment in a fixed e-mail page made of a styled header with a logo link, a grey
 * body area and a dark footer with a vendor link.
 */
package cz.pelraren.pexeso.core.utils;

public class EmailUtil
{

    /**
     * Ends inside the opened body and inner divs, so the message is placed within the .body .inner
     * box, which is at most 1000px wide.
     */
    static String header = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
            "<html>" +
            "<head><meta charset=\"UTF-8\" />" +
            "<title></title>" +
            "<style>" +
            "*{margin: 0 auto;padding: 0;font-family: Arial;}" +
            ".header{width:100%;background: #fff;height: 60px;border-bottom: 2px solid #ddd;}" +
            ".header img{margin: 13px 0 14px 20px;max-height: 35px;}" +
            ".body{background: #eee;padding: 30px 0;}" +
            ".body .inner{box-sizing: border-box;padding: 20px;background: #fff;}" +
            ".footer{background: #1e1e1e;width: 100%;padding: 5px 0;}" +
            ".footer img{margin: 5px 0;max-height: 30px;}" +
            ".inner{max-width: 1000px;width: 100%;padding: 0 20px;box-sizing: border-box;}" +
            ".footer .inner{display: flex;flex-wrap: wrap;justify-content: space-arround;}" +
            ".footer .inner div{/*width: 33.3333%;*/display: inline-block;/*float: left;*/height: 40px;}" +
            ".footer a{font-size: 14px;line-height: 40px;color: #fff;}" +
            ".footer .part2{text-align: center;min-width: 300px;}" +
            ".footer .part3{text-align: right;}" +
            ".footer .part3 a{text-decoration: none;}" +
            "table{width: 100%;border-collapse: separate;border: 1px solid #dedede;border-spacing: 1px;}" +
            "table th{background: #dedede;}table td, table th{padding: 5px;}" +
            "h1,h2,h3,p,table{margin-bottom: 35px;}" +
            "</style></head>" +
            "<body>" +
            "<div class=\"header\">" +
            "<div class=\"inner\">" +
            "<a href=\"https://www.shop.example/\" title=\"www.shop.example\">" +
            "<img src=\"https://www.cdn.example/wp-content/uploads/2016/12/logo_Pexeso_facelift.png\" " +
            "alt=\"Pokladna pexeso logo hlavička\" />" +
            "</a>" +
            "</div>" +
            "</div>" +
            "<div class=\"body\">" +
            "<div class=\"inner\">";

    /**
     * Closes the two divs that header leaves open, then adds the footer and ends the document.
     */
    static String footer = "</div></div>" +
            "<div class=\"footer\">" +
            "<div class=\"inner\">" +
            "<a href=\"http://www.vendor.example/\" title=\"Vendor, s.r.o.\">Vendor, s.r.o.</a>" +
            "</div>" +
            "</div>" +
            "</body>" +
            "</html>";

    /**
     * The message is inserted verbatim without escaping, so it must already be valid HTML.
     */
    public static String makeEmail(String msg)
    {
        return header + msg + footer;
    }
}
