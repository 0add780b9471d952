package com.fenvevo.base.common.eventbus;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The one event bus of the reader module. Registering twice is tolerated (EventBus would throw),
 * unregistering an object that was never registered is a no-op.
 */
@Singleton
public class EventBusWrapper {

	private final EventBus mBus;

	@Inject
	public EventBusWrapper() {
		this(EventBus.getDefault());
	}

	public EventBusWrapper(EventBus bus) {
		mBus = bus;
	}

	public EventBus getBus() {
		return mBus;
	}

	public void register(Object subscriber) {
		if (!mBus.isRegistered(subscriber)) {
			mBus.register(subscriber);
		}
	}

	public void unregister(Object subscriber) {
		if (mBus.isRegistered(subscriber)) {
			mBus.unregister(subscriber);
		}
	}

	public void postEvent(Object event) {
		mBus.post(event);
	}

	public void postStickyEvent(Object event) {
		mBus.postSticky(event);
	}
}
