/*
 * Drives the built-in LCD of a smart POS device through the zcs SDK, writing accent-stripped text
 * in chunks of up to 15 characters on alternate rows. show and showWelcome both clear the screen
 * first, write the first line starting at row 1, and continue the second line where the first one
 * ended. Typed data is only logged as unsupported, and the API callbacks are empty.
 */
package cz.pelraren.pexeso.core.print.display;

import com.zcs.sdk.DriverManager;
import com.zcs.sdk.Sys;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.shared.Logger;

import java.text.Normalizer;

public class SmartPosCustomerDisplay implements CustomDisplay, APICallListener {

    public static final String SMART_POS_CUST_DISPLAY = "Smart POS";

    private DriverManager driverManager = DriverManager.getInstance();
    private Sys sys = driverManager.getBaseSysDevice();

    public void show(String up, String down) {
        clearAll();
        up = unaccent(up);
        down = unaccent(down);
        int newRowStart = insertTextToNewLine(up, 1);
        newRowStart = insertTextToNewLine(down, newRowStart);
    }

    @Override
    public void showSmart(String type, Object data) {
        Logger.logW("Cannot display data for this " + this.getClass() + "display");
    }

    public void showWelcome() {
        clearAll();
        String fistLine = PrefUtils.getFistLine();
        String secondLine = PrefUtils.getSecondLine();
        fistLine = unaccent(fistLine);
        secondLine = unaccent(secondLine);
        int newRowStart = insertTextToNewLine(fistLine, 1);
        newRowStart = insertTextToNewLine(secondLine, newRowStart);
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex then
     * drops every non-ASCII character, so "č" becomes "c".
     */
    public static String unaccent(String src) {
        return Normalizer.normalize(src, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
    }

    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception exception) {
    }

    /******************** ONLY FOR SMART POS START *****************/
    private int clearAll() {
        return sys.showStringOnLcd(1, 1, "   ", true);
    }

    /**
     * Each chunk goes to column 1 and the row advances by 2; the method returns the next free row,
     * so a 20-character line starting at row 1 uses rows 1 and 3 and returns 5.
     */
    private int insertTextToNewLine(String text, int currentPozRowIndex) {
        String[] splitted = splitString(text, 15);
        for (int i = 0; i < splitted.length; i++) {
            sys.showStringOnLcd(currentPozRowIndex, 1, splitted[i], false);
            currentPozRowIndex += 2;
        }
        return currentPozRowIndex;
    }

    /**
     * Cuts the input into consecutive pieces of partLength, with the last one shorter: 17
     * characters at length 15 give two parts of 15 and 2, and an empty string gives no parts.
     */
    public static String[] splitString(String input, int partLength) {
        int inputLength = input.length();
        int numberOfParts = (int) Math.ceil((double) inputLength / partLength);

        String[] parts = new String[numberOfParts];
        for (int i = 0; i < numberOfParts; i++) {
            int startIndex = i * partLength;
            int endIndex = Math.min(startIndex + partLength, inputLength);
            parts[i] = input.substring(startIndex, endIndex);
        }
        return parts;
    }


    /******************** ONLY FOR SMART POS END *****************/
}
