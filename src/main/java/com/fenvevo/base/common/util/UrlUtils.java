package com.fenvevo.base.common.util;

import android.content.Context;

import javax.inject.Inject;

/**
 * Web addresses the login screens link to (held by the login activity).
 */
public class UrlUtils {

    private final Context mContext;

    @Inject
    public UrlUtils(Context context) {
        mContext = context;
    }
}
