package cz.pelraren.shared.payment;

import java.math.BigDecimal;

/**
 * A card payment terminal the till hands a price to.
 */
public interface PaymentTerminal {

    /** Checks that the terminal is reachable and signed in, signing in when needed. */
    void proveTerminal();

    /** Starts a card payment of the price; showDialog lets the terminal show its own progress. */
    void sendPrice(BigDecimal price, boolean showDialog);
}
