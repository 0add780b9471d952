/*
 * Collects remote config parameter names as string constants in one object, so feature flags,
 * country lists and configuration entries are referenced by symbol instead of repeated literals.
 * The object holds no state and no logic, and every value here is distinct, so no two constants
 * name the same parameter. Constant names often differ from their values, so a search for a
 * parameter has to use the value string.
 */
package com.fenvevo.base.analytics.remoteconfig

/**
 * Blank lines group related keys by feature area, though some groups interleave; nothing in the
 * object depends on order or grouping.
 */
object FirebaseRemoteConfigKeys {
    const val REMOTE_CONFIG_KEY_ZREPORTS_ENABLED = "zreports_enabled"
    const val REMOTE_CONFIG_KEY_DONATE_ENABLED = "donate_enabled"

    const val REMOTE_CONFIG_KEY_EXPENSES_ENABLED = "expenses_enabled"
    const val REMOTE_CONFIG_KEY_EXPENSES_AVAILABLE_COUNTRIES =
        "expenses_available_countries"

    const val REMOTE_CONFIG_KEY_INVOICES_SUPPORTED_COUNTRIES =
        "invoices_supported_countries"

    const val REMOTE_CONFIG_KEY_REFERRALS_SHARE_IMAGE = "referrals_share_image"
    const val REMOTE_CONFIG_KEY_REFERRALS_BUTTON_TITLE_VARIANT =
        "referrals_button_title_variant"
    /**
     * The value writes touchpoint as one word while the name splits it, so a search for
     * "touch_point" misses this parameter.
     */
    const val REMOTE_CONFIG_KEY_REFERRALS_TOUCH_POINT = "referrals_touchpoint"

    const val REMOTE_CONFIG_KEY_ACTIVATION_CODE_COUNTRIES =
        "merchant_activation_code_countries"

    /**
     * The _v2 suffix is part of the key; without it the string would be
     * "qr_code_management_enabled", a different parameter name.
     */
    const val REMOTE_CONFIG_KEY_QR_MANAGEMENT_ENABLED =
        "qr_code_management_enabled_v2"

    const val REMOTE_CONFIG_KEY_PUBLIC_BUSINESS_PROFILE_ENABLED =
        "public_business_profile_enabled"

    const val REMOTE_CONFIG_KEY_PUBLIC_BUSINESS_PROFILE_NEW_INTRO_ENABLED =
        "public_business_profile_new_intro_enabled"

    /**
     * Name and value share only the activation wording: the value is "need_ba_activation_funnel",
     * so trace this flag by its value.
     */
    const val REMOTE_CONFIG_KEY_BUSINESS_ACCOUNT_ACTIVATION_FLOW_ENABLED =
        "need_ba_activation_funnel"

    /**
     * The name says ACTIVE, but the value says available and carries _v2; the next constant, by
     * contrast, also ends in _active in its value.
     */
    const val REMOTE_CONFIG_KEY_PAYMENT_LINKS_CUSTOMER_FEES_ACTIVE =
        "payment_links_customer_fees_available_v2"
    const val REMOTE_CONFIG_KEY_PAYMENT_LINKS_BOLETO_ACTIVE =
        "payment_links_methods_boleto_active"

    const val REMOTE_CONFIG_KEY_INVOICES_SUBSCRIPTION_PLANS_PROMO =
        "invoices_subscription_plans_promo"

    /**
     * From here on, some constants leave KEY_ out of their prefix; the prefix is only part of the
     * Kotlin name and never appears in the values.
     */
    const val REMOTE_CONFIG_PAYMENT_LINKS_SMS_FROM_DETAILS =
        "payment_links_sms_from_details_available"

    const val REMOTE_CONFIG_KEY_INVOICES_ONLINE_PAYMENTS_PROMO =
        "invoices_online_payments_increase_tpv"

    const val REMOTE_CONFIG_KEY_BUSINESS_ACCOUNT_INSIGHTS_BUTTON_ACTION_ENABLED =
        "sumup_business_account_insight_button_action_enabled"

    const val REMOTE_CONFIG_PAYMENT_LINKS_CREATION_FLOW =
        "payment_links_creation_flow"

    const val REMOTE_CONFIG_PAYMENT_LINKS_REUSABLE_LINKS_AVAILABLE =
        "reusable_links_available"

    const val REMOTE_CONFIG_PAYMENT_LINKS_PREVIEW_LINK_AVAILABLE =
        "preview_link_available"

    /**
     * The value puts mobile before inbox and adds a poc segment, so it matches neither the word
     * order nor the wording of the constant name.
     */
    const val REMOTE_CONFIG_KEY_INBOX_MOBILE = "mobile_inbox_poc_enabled"

    const val REMOTE_CONFIG_KEY_PAYMENT_LINKS_METHODS_ENABLED =
        "payment_links_methods_enabled"

    const val REMOTE_CONFIG_KEY_PAYPAL_SUPPORTED_COUNTRIES = "paypal_supported_countries"

    const val REMOTE_CONFIG_KEY_SUMUP_CONNECT_ENABLED = "sumup_connect_enabled"

    const val REMOTE_CONFIG_KEY_SUMUP_BANK = "sumup_bank_enabled"

    const val REMOTE_CONFIG_KEY_SERVICE_ACCOUNT_DETAIL_ENABLED =
        "sumup_bank_service_account_details_enabled"

    /**
     * The value ends in _android and uses natively, wording that the constant name lacks.
     */
    const val REMOTE_CONFIG_KEY_CREATE_BUSINESS_ACCOUNT_ENABLED =
        "ba_create_account_natively_android"

    const val REMOTE_CONFIG_KEY_MODULAR_ACTIVATION_BANNER_ENABLED =
        "sumup_ba_modular_activation_banner"

    /**
     * Like several keys below, the name starts with REMOTE_CONFIG_ without KEY_, while the value
     * still follows the lowercase _enabled pattern.
     */
    const val REMOTE_CONFIG_MIXPANEL_TRACKING_ENABLED =
        "mixpanel_tracking_enabled"

    const val REMOTE_CONFIG_KEY_APP_REVIEW_ENABLED =
        "sumup_app_review_prompt"

    const val REMOTE_CONFIG_KEY_APP_REVIEW_PROFILE_SETTINGS =
        "rate_the_app_profile_settings"

    const val REMOTE_CONFIG_KEY_TRANSACTION_SEARCH = "transaction_search"

    const val REMOTE_CONFIG_OBSERVABILITY_LIB_ENABLED =
        "observabilitykit_enabled"

    /**
     * This value and the payment settings one below keep camelCase segments, and Kotlin string
     * equality is case-sensitive, so "online_store_ishidingtnc" would be a different key.
     */
    const val REMOTE_CONFIG_KEY_ONLINE_IS_HIDING_TNC_CONFIGURATION =
        "online_store_isHidingTnC"

    const val REMOTE_CONFIG_KEY_ONLINE_STORE_AVAILABILITY =
        "online_store_availability"

    const val REMOTE_CONFIG_KEY_ONLINE_STORE_IS_PAYMENT_SETTINGS_VISIBLE_CONFIGURATION =
        "online_store_isPaymentSettingsVisible"

    const val REMOTE_CONFIG_KEY_ONLINE_STORE_CONFIGURATION =
        "online_store_configuration"

    const val REMOTE_CONFIG_KEY_PAYMENT_LINKS_PIX_DEFAULT_ENABLED =
        "payment_links_pix_default_enabled"

    const val REMOTE_CONFIG_KEY_SUPPORT_HOME_ITEM = "support_home_item_enabled"

    const val REMOTE_CONFIG_KEY_CASH_ADVANCE_TILE_ENABLED =
        "cash_advance_tile_enabled"
    /**
     * The tile flag and the general cash advance flag are separate parameters, and neither string
     * contains the other.
     */
    const val REMOTE_CONFIG_KEY_CASH_ADVANCE_ENABLED = "cash_advance_enabled"

    const val REMOTE_CONFIG_KEY_SUPPORT_PAYOUT_DETAILS_BUTTON =
        "support_payouts_detail_button_enabled"

    const val REMOTE_CONFIG_KEY_LATAM_BANK_TRANSFER_FUNDS =
        "sumup_latam_bank_transfer_funds"

    const val REMOTE_CONFIG_KEY_REGISTER_SSO_ENABLED =
        "register_sso_enabled"

    const val REMOTE_CONFIG_KEY_CASHFLOW_MANAGER_BANNER_ENABLED =
        "sumup_bank_cashflow_manager_banner"

    const val REMOTE_CONFIG_KEY_ITEM_CATALOG_UNIFIED_CHECKOUT_MODE_DEFAULT =
        "item_catalog_unified_checkout_mode_default"

    const val REMOTE_CONFIG_KEY_UPDATE_FACTORY_CONFIG =
        "update_factory_config"

    /**
     * The value leaves out the BR qualifier that the name has, unlike the neighbouring bank keys
     * whose values include br.
     */
    const val REMOTE_CONFIG_KEY_BANK_PIX_BR = "bank_pix_enabled"
    const val REMOTE_CONFIG_KEY_BANK_BR_KYC = "sumup_bank_br_kyc"
    const val REMOTE_CONFIG_KEY_BANK_BR_KYC_UNICO =
        "sumup_bank_br_kyc_unico"
    const val REMOTE_CONFIG_KEY_BANK_BR_CHANGE_PAYOUT =
        "sumup_bank_br_change_payout"
    /**
     * The word order differs from the neighbours: this value has br before bank, while the
     * surrounding keys put bank before br.
     */
    const val REMOTE_CONFIG_KEY_BR_BANK_INTEREST_ON_BALANCE =
        "sumup_br_bank_interest_on_balance"
    const val REMOTE_CONFIG_KEY_BANK_BR_SETTINGS =
        "sumup_bank_br_settings"
    const val REMOTE_CONFIG_KEY_BANK_BR_VERIFICATION_TILE =
        "sumup_bank_br_verification_tile"
    const val REMOTE_CONFIG_KEY_BANK_BR_ACCOUNT_TILE =
        "sumup_bank_br_account_tile"
    /**
     * It sits among the BR bank keys, yet neither its name nor its value carries a region
     * qualifier.
     */
    const val REMOTE_CONFIG_KEY_BANK_TILE_RESILIENCE =
        "sumup_bank_tile_resilience"
    const val REMOTE_CONFIG_KEY_BANK_BR_OUTDATED_FIELDS =
        "sumup_bank_br_outdated_fields"

    const val REMOTE_CONFIG_KEY_BANK_BR_SHOULD_ORDER_A_NEW_CARD =
        "sumup_bank_br_should_order_a_new_card"

    /**
     * This is a separate parameter from the account tile key above; its value only extends that
     * string with _everyone, so the two can be set independently.
     */
    const val REMOTE_CONFIG_KEY_BANK_BR_ACCOUNT_TILE_EVERYONE =
        "sumup_bank_br_account_tile_everyone"

    const val REMOTE_CONFIG_KEY_BANK_BR_OPEN_BANKING =
        "sumup_bank_br_open_banking_enabled"

    const val REMOTE_CONFIG_KEY_BANK_EU_CARD =
        "sumup_bank_eu_card"

    const val REMOTE_CONFIG_KEY_BANK_BR_CARD_URL =
        "sumup_bank_br_card_url"

    const val REMOTE_CONFIG_KEY_BANK_BR_IS_DEBIT_CARD_ENABLED =
        "sumup_bank_br_is_debit_card_enabled"

    const val REMOTE_CONFIG_KEY_ACCESS_TOKEN_VALIDITY_BACKOFF =
        "access_token_validity_backoff"

    const val REMOTE_CONFIG_KEY_BANK_BR_PIX_CAMPAIGN =
        "sumup_bank_br_pix_campaign"

    const val REMOTE_CONFIG_KEY_BANK_BR_PIX_BRANCH_ACCOUNT_ENABLED =
        "sumup_bank_br_pix_branch_account_enabled"

    const val REMOTE_CONFIG_KEY_BANK_EU_BA_LOGIN =
        "sumup_bank_eu_ba_login"

    const val REMOTE_CONFIG_KEY_BANK_EU_BANK_MOBILE =
        "sumup_bank_eu_bank_mobile"

    const val REMOTE_CONFIG_KEY_FORCE_KYC_ENABLED =
        "sumup_bank_force_kyc_enabled"

    const val REMOTE_CONFIG_KEY_SKIP_BUTTON_FORCE_KYC_ENABLED =
        "sumup_bank_skip_button_force_kyc_enabled"

    const val REMOTE_CONFIG_KEY_BANK_EU_CARD_SCA =
        "sumup_bank_eu_card_sca"

    const val REMOTE_CONFIG_KEY_BANK_BR_NEW_INTEREST_API =
        "sumup_bank_br_new_interest_api"

    const val REMOTE_CONFIG_KEY_BANK_BR_HIDE_INTEREST_ON_BALANCE =
        "sumup_bank_br_hide_interest_on_balance"

    /**
     * The name reads ABC but the value spells a_b, so a search for abc finds only this constant,
     * not the parameter.
     */
    const val REMOTE_CONFIG_CARD_ACTIVATION_ABC_TEST =
        "card_activation_a_b_test"

    const val REMOTE_CONFIG_KEY_BANK_BR_PIX_OUT_ENABLED =
        "sumup_bank_br_pix_out_enabled"

    const val REMOTE_CONFIG_KEY_BANK_OVERVIEW_ENABLED =
        "sumup_bank_overview_enabled"

    /**
     * The AB_TESTING name maps to a value with an _ab_ segment rather than any testing wording.
     */
    const val REMOTE_CONFIG_KEY_AB_TESTING_CASHFLOW_MANAGER_TITLE =
        "sumup_ab_bank_cashflow_manager_title"

    const val REMOTE_CONFIG_KEY_BUSINESS_ACCOUNT_BUTTONS_ACTIONS_ENABLED =
        "sumup_business_account_buttons_actions_enabled"

    const val REMOTE_CONFIG_KEY_BUSINESS_ACCOUNT_HIDE_BALANCE_ENABLED =
        "sumup_business_account_hide_balance_enabled"

    /**
     * This is distinct from the modular activation banner and activation funnel keys earlier;
     * three separate parameters carry activation wording.
     */
    const val REMOTE_CONFIG_KEY_BA_ACTIVATION_BANNER_ENABLED =
        "sumup_android_home_screen_ba_activation_banner"

    const val REMOTE_CONFIG_PROMOTION_POS_LITE_ENABLED =
        "promotion_pos_lite_enabled"

    const val REMOTE_CONFIG_QR_CODE_ACTIVATION =
        "qr_code_activation_enabled"

    /**
     * The SUPPORT_ group below leaves out the REMOTE_CONFIG prefix and gives some names a _CONFIG
     * suffix; neither affects the values.
     */
    const val SUPPORT_OFFLINE_MESSAGE_CONFIG =
        "offline_messages"

    const val SUPPORT_DECISION_TREE_CONFIG =
        "support_decision_tree"

    const val SUPPORT_SCREEN_CONFIG =
        "support_screen_configuration"

    const val SUPPORT_DEVICE_TROUBLESHOOTING_CONFIG =
        "support_device_troubleshooting"

    const val SUPPORT_TAB_NEW_DESIGN_CONFIG =
        "support_tab_new_design_enabled"
    /**
     * These three values begin with uppercase IDS_, and the constant prefix SUPPORT_IDS_ adds a
     * segment that the values lack.
     */
    const val SUPPORT_IDS_NEW_SERVICE_OPTIONS =
        "IDS_service_options_new_design_enabled"

    const val SUPPORT_IDS_LOADING_SCREEN =
        "IDS_service_option_loading_enabled"

    const val SUPPORT_IDS_PROGRESS_BAR =
        "IDS_progress_bar_enabled"

    const val SUPPORT_TAB_CALL_US_CONFIG =
        "support_call_us_enabled"

    const val SUPPORT_TAB_PHONE_BY_COUNTRY =
        "support_phone_number_by_country"

    /**
     * The value ends in uppercase MIAW; lowercasing it produces a different string.
     */
    const val SUPPORT_MIAW_CONFIG =
        "support_salesforce_MIAW"

    const val SUPPORT_CHAT_CONFIG =
        "support_direct_chat"
    const val REMOTE_CONFIG_KEY_CURRENCY_ON_BALANCE_TILE_ENABLED =
        "currency_on_ba_tile_enabled"

    const val REMOTE_CONFIG_KEY_TAX_MANAGEMENT_ENABLED =
        "tax_management_latam"

    const val REMOTE_CONFIG_KEY_PIX_QR_CODE_ENABLED =
        "pix_qr_code_enabled"

    const val REMOTE_CONFIG_KEY_PAYMENT_ITEMISED_REFUNDS =
        "itemised_refunds"

    const val REMOTE_CONFIG_KEY_DEVICES_AND_MFA_PENDING_CHALLENGES =
        "devices_and_mfa_pending_challenges"

    const val REMOTE_CONFIG_KEY_PROPER_BT_DISCONNECT =
        "proper_bt_disconnect"

    const val REMOTE_CONFIG_KEY_SUMMARY_BOX =
        "summary_box_enabled"

    const val REMOTE_CONFIG_KEY_SALES_USE_SALES_PLATFORM_READ =
        "sales_use_sales_platform_read"

    const val REMOTE_CONFIG_KEY_POS_USE_SALES_RECEIPTS =
        "pos_use_sales_receipts"

    /**
     * The name says POS_LITE but the value is pos_first_navigation_enabled, which has no link to
     * the promotion_pos_lite_enabled key above.
     */
    const val REMOTE_CONFIG_KEY_POS_LITE_NAVIGATION =
        "pos_first_navigation_enabled"

    const val REMOTE_CONFIG_KEY_FISKALY_ACTIVATION_FLOW_ENABLED =
        "fiskaly_activation_flow_enabled"

    const val REMOTE_CONFIG_KEY_VERIFICATION_USE_NEW_FLOW =
        "verification_use_eid_new_flow"

    const val REMOTE_CONFIG_KEY_DASHBOARD_COOKIE_AUTH =
        "dashboard_cookie_auth_enabled"

    /**
     * Despite the ENABLED suffix, the value names an experiment, reports_web_view_experiment.
     */
    const val REMOTE_CONFIG_KEY_REPORTS_ENABLED =
        "reports_web_view_experiment"

    const val REMOTE_CONFIG_KEY_BR_DIGITAL_PAYMENTS_MARKETPLACE =
        "br_digital_payments_marketplace"

    const val REMOTE_CONFIG_KEY_E_INVOICES_ENABLED =
        "e_invoices_enabled"

    const val REMOTE_CONFIG_CART_LEVEL_DISCOUNT =
        "cart_level_discount_enabled"

    const val REMOTE_CONFIG_KEY_PROMOTION_COMPONENT_ENABLED =
        "promotion_component_enabled"

    /**
     * The value leaves out the in and enabled wording and adds _v2; it shares only its
     * virtual_terminal prefix with the settings key below.
     */
    const val REMOTE_CONFIG_KEY_VIRTUAL_TERMINAL_IN_CHECKOUT_ENABLED =
        "virtual_terminal_checkout_v2"

    const val REMOTE_CONFIG_KEY_VIRTUAL_TERMINAL_IN_SETTINGS =
        "virtual_terminal_settings"

    const val REMOTE_CONFIG_SUPER_APP_BALANCE_BANK_TILE_TYPE =
        "super_app_balance_bank_tile_type"

    const val REMOTE_CONFIG_SUPER_APP_KYC_BANNER_TYPE =
        "super_app_kyc_banner_type"

    const val REMOTE_CONFIG_KEY_SIDE_NAVIGATION_ON_TABLET =
        "use_side_navigation_on_tablet"

    const val REMOTE_CONFIG_KEY_SETTINGS_BADGES_ENABLED =
        "settings_badges_enabled"

    /**
     * The name is plural TITLES, but the value is singular settings_badges_title.
     */
    const val REMOTE_CONFIG_KEY_SETTINGS_BADGES_TITLES =
        "settings_badges_title"

    const val REMOTE_CONFIG_KEY_CATALOG_MULTIDIMENSIONAL_VARIANTS =
        "catalog_multidimensional_variants"

    const val REMOTE_CONFIG_KEY_PAYOUT_SETTINGS =
        "payout_settings_v2"
    const val REMOTE_CONFIG_VOUCHER_UNIFIED_TERMS_AND_CONDITIONS_ENABLED =
        "vouchers_unified_terms_and_conditions_enabled"

    const val REMOTE_CONFIG_ALWAYS_LOAD_CATALOG =
        "items_always_load_catalog"

    const val REMOTE_CONFIG_KEY_MERGED_CHECKOUT_CALLS =
        "merged_checkout_calls"

    /**
     * The value mentions glide and leaves out experimental, the reverse of the constant name's
     * wording.
     */
    const val REMOTE_CONFIG_KEY_EXPERIMENTAL_ITEM_CATALOG_IMAGE_LOADING =
        "image_loading_in_item_catalog_with_glide"

    const val REMOTE_CONFIG_FEES_CALCULATOR_WEB_VIEW =
        "br_fee_calculator_webview_v2"

    /**
     * This is the only FEATURE_ prefixed constant, and its value names a disabled state, where
     * many flags here end in _enabled.
     */
    const val FEATURE_TABLET_UNIFIED_MODE_DISABLED =
        "tablet_unified_mode_disabled"

    const val REMOTE_CONFIG_SMART_TIPPING = "smart_tipping"

    const val REMOTE_CONFIG_BA_CR_BUNDLE_ENABLED = "ba_cr_bundle_promo_campaign_enabled"

    /**
     * This is the last key in the object; a new key can go anywhere, since the order has no effect
     * on an object of constants.
     */
    const val REMOTE_CONFIG_BANK_UPCOMING_PAYMENT = "sumup_bank_upcoming_payment"
}
