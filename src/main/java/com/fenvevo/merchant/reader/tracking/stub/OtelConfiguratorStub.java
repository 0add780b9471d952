package com.fenvevo.merchant.reader.tracking.stub;

import javax.inject.Inject;

/**
 * No tracing backend in this app.
 */
public class OtelConfiguratorStub {

    @Inject
    public OtelConfiguratorStub() {
    }
}
