/*
 * Provides FirebaseWrapperStub through the Factory interface. create always hands back the single
 * InstanceHolder factory, while get and newInstance construct a separate FirebaseWrapperStub each
 * time they are called.
 */
package com.fenvevo.merchant.reader.tracking.stub;

import dagger.internal.Factory;

public final class FirebaseWrapperStub_Factory implements Factory<FirebaseWrapperStub> {
  @Override
  public FirebaseWrapperStub get() {
    return newInstance();
  }

  public static FirebaseWrapperStub_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FirebaseWrapperStub newInstance() {
    return new FirebaseWrapperStub();
  }

  public static final class InstanceHolder {
    private static final FirebaseWrapperStub_Factory INSTANCE = new FirebaseWrapperStub_Factory();

    private InstanceHolder() {
    }
  }
}
