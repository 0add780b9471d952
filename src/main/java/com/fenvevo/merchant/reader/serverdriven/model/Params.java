package com.fenvevo.merchant.reader.serverdriven.model;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * Values a checkout screen collected for the next server call.
 */
public class Params implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Key {
        CUSTOMER_MOBILE_PHONE,
        CUSTOMER_EMAIL_ADDRESS,
        PAYMENT_TYPE,
        SIGNATURE,
        TRANSACTION_CODE
    }

    private final EnumMap<Key, Object> mValues = new EnumMap<>(Key.class);

    public Params put(Key key, Object value) {
        mValues.put(key, value);
        return this;
    }

    public boolean hasKey(Key key) {
        return mValues.containsKey(key);
    }

    public Object get(Key key) {
        return mValues.get(key);
    }

    public Map<Key, Object> asMap() {
        return mValues;
    }
}
