/*
 * Supplies CardReaderMetricsHelper, which has no dependencies. create returns one shared factory
 * from InstanceHolder, while get builds a new helper on every call.
 */
package com.fenvevo.merchant.reader.helpers;

import dagger.internal.Factory;

public final class CardReaderMetricsHelper_Factory implements Factory<CardReaderMetricsHelper> {
  @Override
  public CardReaderMetricsHelper get() {
    return newInstance();
  }

  public static CardReaderMetricsHelper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CardReaderMetricsHelper newInstance() {
    return new CardReaderMetricsHelper();
  }

  public static final class InstanceHolder {
    private static final CardReaderMetricsHelper_Factory INSTANCE = new CardReaderMetricsHelper_Factory();

    private InstanceHolder() {}
  }
}
