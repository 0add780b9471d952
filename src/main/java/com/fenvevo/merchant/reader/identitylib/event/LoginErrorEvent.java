package com.fenvevo.merchant.reader.identitylib.event;

/**
 * Posted when the server refused the login with the access token.
 */
public class LoginErrorEvent {
}
