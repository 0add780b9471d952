package com.fenvevo.merchant.reader.tracking.stub;

import com.fenvevo.base.analytics.observability.FirebaseWrapper;

import javax.inject.Inject;

/**
 * Crash reporting is not wired into this app: the user identifier is only kept.
 */
public class FirebaseWrapperStub implements FirebaseWrapper {

    private String mUserIdentifier;

    @Inject
    public FirebaseWrapperStub() {
    }

    @Override
    public void setUserIdentifier(String userIdentifier) {
        mUserIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return mUserIdentifier;
    }
}
