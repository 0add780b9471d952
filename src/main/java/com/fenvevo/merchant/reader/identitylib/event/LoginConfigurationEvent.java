package com.fenvevo.merchant.reader.identitylib.event;

/**
 * Posted at the end of a successful login, once the merchant profile, reader configuration and
 * stored login data are in place.
 */
public class LoginConfigurationEvent {
}
