package cz.pelraren.pexeso.core.client.storage.entity.JAC;

/**
 * Detail of a JAC "payProgress" action: the guest's bills at a table are locked while the
 * guest pays online, and unlocked afterwards.
 */
public class PayProgresentity {

    private String GUID;
    private int table;
    private boolean lock;

    public String getGUID() {
        return GUID;
    }

    public int getTable() {
        return table;
    }

    public boolean isLock() {
        return lock;
    }

}
