package com.fenvevo.identity.auth.data.migration

/**
 * Answer of the auth server to a migration request: a one-time hint that lets the browser login
 * recognise a merchant who signed in with the old (password) login.
 */
data class PreAuthResponse(val hint: String)
