package com.fenvevo.base.common.config

/**
 * Details of the logged-in merchant that logs carry.
 */
interface UserDetailsProvider {
    /** ISO code of the merchant's business country, null before login. */
    val businessCountryCode: String?
}
