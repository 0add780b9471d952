package cz.pelraren.pexeso.core.cache;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;

import java.lang.reflect.Field;

/**
 * App cache states, or events.
 */
public enum CacheEvent {
    UPDATE_STARTED(App.getStr(R.string.notification_update_started)),
    NOT_UPDATED(App.getStr(R.string.notification_not_updated_yet)),
    ABORTED(App.getStr(R.string.error_cache_update_aborted)),
    DONE(App.getStr(R.string.notification_data_mode_updated)),
    BILL_PAID("bill paid"),
    SCREEN_CHANGED("screen changed"),
    BILL_CREATED("bill created"),
    BILL_CHANGED("bill items updated"),

    USERS_UPDATED_(App.getStr(R.string.notification_users_updated)),
    SECTIONS_UPDATED_(App.getStr(R.string.notification_sections_updated)),
    GROUPS_UPDATED_(App.getStr(R.string.notification_groups_updated)),
    VATS_UPDATED_(App.getStr(R.string.notification_vats_updated)),
    PRICE_LIST_ITEMS_UPDATED_(App.getStr(R.string.notification_price_list_items_updated)),
    BILLS_UPDATED_(App.getStr(R.string.notification_bills_updated));

    public static final String ENTITY_UPDATED_SUFFIX = "_UPDATED_";

    /**
     * Count of entity update events
     */
    public static final int UPDATED_COUNT;

    static {
        final Field[] fields = CacheEvent.class.getFields();

        int i = 0;
        for (Field field : fields) {
            if (field.getName().endsWith(CacheEvent.ENTITY_UPDATED_SUFFIX)) {
                i += 1;
            }
        }

        UPDATED_COUNT = i;
    }

    private final String mName;

    private Object mData;

    CacheEvent(String name) {
        mName = name;
    }

    public void setData(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    /**
     * @return {@code true} if cache update process finished, {@code false} otherwise.
     */
    public boolean isEndState() {
        return (CacheCallbacks.isUpdated()
                || this == DONE
                || this == ABORTED
                || this == NOT_UPDATED);
    }

    @Override
    public String toString() {
        return mName;
    }

}
