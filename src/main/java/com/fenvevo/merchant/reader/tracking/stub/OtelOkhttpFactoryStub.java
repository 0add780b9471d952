package com.fenvevo.merchant.reader.tracking.stub;

import javax.inject.Inject;

/**
 * No traced HTTP client in this app.
 */
public class OtelOkhttpFactoryStub {

    @Inject
    public OtelOkhttpFactoryStub() {
    }
}
