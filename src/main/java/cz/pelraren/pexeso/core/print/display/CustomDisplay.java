/*
 * Contract for customer-facing displays: two-line text, typed data, and a welcome screen.
 */
package cz.pelraren.pexeso.core.print.display;

public interface CustomDisplay {
    public void show(String str, String str2);
    public void showSmart(String type, Object data);

    void showWelcome();
}
