package com.fenvevo.merchant.reader.identitylib.event;

/**
 * Posted before a login that was not started by a calling app, so listeners can drop the data of
 * an earlier session.
 */
public class PrepareForRegularLoginEvent {
}
