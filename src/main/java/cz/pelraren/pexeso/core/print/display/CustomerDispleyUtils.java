/*
 * Picks the CustomDisplay implementation named by the stored display-type preference.
 */
package cz.pelraren.pexeso.core.print.display;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

public class CustomerDispleyUtils {

    public CustomDisplay resolveType() {
        switch (PrefUtils.getTypeCustomDisplay()) {
            case "PX":
                return new  PX();
            case "USB":
                return new  USBDisplay();
            case "IPOS":
                return new  IPOS();
            case SmartPosCustomerDisplay.SMART_POS_CUST_DISPLAY:
                return new SmartPosCustomerDisplay();
            case "WINTEC":
                return new  Wintec();
        }
        // Any unlisted type falls back to aclasDisplay; a null preference throws from the String
        // switch.
        return new aclasDisplay();
    }
}
