package cz.pelraren.pexeso.core.client.storage.entity.JAC;

/**
 * Answer of the JAC order pause: whether orders are now taken, and the pause length in minutes.
 */
public class StopOrderEntity {

    private boolean active;
    private int length;
    private String message;

    public boolean isActive() {
        return active;
    }

    public int getLength() {
        return length;
    }

    public String getMessage() {
        return message;
    }

}
