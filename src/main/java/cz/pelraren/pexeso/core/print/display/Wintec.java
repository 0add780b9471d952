package cz.pelraren.pexeso.core.print.display;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.shared.Logger;

/**
 * Two text lines on the customer display built into a Wintec terminal, a 20-column pole display on the terminal's serial port /dev/ttyS2 (9600
 * baud).
 */
public class Wintec implements CustomDisplay {
    static final String DEVICE = "/dev/ttyS2";
    static final int BAUDRATE = 9600;

    public Wintec() {
    }

    @Override
    public void show(String up, String down) {
        SerialPoleDisplay.write(DEVICE, BAUDRATE, PoleDisplayText.twoLines(up, down));
    }

    @Override
    public void showSmart(String type, Object data) {
        Logger.logW("Cannot display data for this " + this.getClass() + "display");
    }

    @Override
    public void showWelcome() {
        show(PrefUtils.getFistLine(), PrefUtils.getSecondLine());
    }
}
