package com.fenvevo.merchant.reader.tracking.stub;

import javax.inject.Inject;

/**
 * No observability backend in this app.
 */
public class ObservabilityWrapperStub {

    @Inject
    public ObservabilityWrapperStub() {
    }
}
