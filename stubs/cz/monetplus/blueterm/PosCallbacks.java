/*
 * Stand-in for the Monet+ BlueTerm card-terminal library (a payment-terminal vendor's SDK, not
 * served here): the callbacks the terminal makes during a transaction.
 */
package cz.monetplus.blueterm;

public interface PosCallbacks {
    void progress(String data);

    Boolean ticketLine(String line);

    void ticketFinish(Character ticketType);

    Boolean isSignOk();

    Boolean isConnectivity();
}
