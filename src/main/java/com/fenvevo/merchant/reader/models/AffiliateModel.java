package com.fenvevo.merchant.reader.models;

import android.content.Intent;
import android.os.Bundle;

import java.math.BigDecimal;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * What the calling app passed when it opened the reader module through the API (login or
 * checkout): affiliate key, optional access token, and for a checkout the payment data.
 */
@Singleton
public class AffiliateModel {

	public static final String EXTRA_AFFILIATE_KEY = "smp-affiliate-key";
	public static final String EXTRA_ACCESS_TOKEN = "smp-access-token";
	public static final String EXTRA_TOTAL = "smp-total";
	public static final String EXTRA_CURRENCY = "smp-currency";
	public static final String EXTRA_TITLE = "smp-title";
	public static final String EXTRA_FOREIGN_TRANSACTION_ID = "smp-foreign-tx-id";
	public static final String EXTRA_SKIP_SUCCESS_SCREEN = "smp-skip-success-screen";
	public static final String EXTRA_SKIP_FAILED_SCREEN = "smp-skip-failed-screen";
	public static final String EXTRA_RECEIPT_EMAIL = "smp-receipt-email";
	public static final String EXTRA_RECEIPT_PHONE = "smp-receipt-phone";

	private final APIInformation mAPIInformation = new APIInformation();

	@Inject
	public AffiliateModel() {
	}

	public APIInformation APIInformation() {
		return mAPIInformation;
	}

	/**
	 * The call data of the current API request. Empty until init() reads a calling Intent.
	 */
	public static class APIInformation {
		private String mAffiliateKey;
		private String mAccessToken;
		private BigDecimal mTotal;
		private String mCurrency;
		private String mTitle;
		private String mForeignTransactionId;
		private boolean mSkipSuccessScreen;
		private boolean mSkipFailedScreen;
		private String mReceiptEmail;
		private String mReceiptPhone;

		/**
		 * Reads the extras of the calling Intent; an Intent without extras clears the data.
		 */
		public synchronized void init(Intent intent) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null) {
				clear();
				return;
			}
			mAffiliateKey = extras.getString(EXTRA_AFFILIATE_KEY);
			mAccessToken = extras.getString(EXTRA_ACCESS_TOKEN);
			String total = extras.getString(EXTRA_TOTAL);
			try {
				mTotal = total == null ? null : new BigDecimal(total);
			} catch (NumberFormatException e) {
				mTotal = null;
			}
			mCurrency = extras.getString(EXTRA_CURRENCY);
			mTitle = extras.getString(EXTRA_TITLE);
			mForeignTransactionId = extras.getString(EXTRA_FOREIGN_TRANSACTION_ID);
			mSkipSuccessScreen = extras.getBoolean(EXTRA_SKIP_SUCCESS_SCREEN, false);
			mSkipFailedScreen = extras.getBoolean(EXTRA_SKIP_FAILED_SCREEN, false);
			mReceiptEmail = extras.getString(EXTRA_RECEIPT_EMAIL);
			mReceiptPhone = extras.getString(EXTRA_RECEIPT_PHONE);
		}

		public synchronized void clear() {
			mAffiliateKey = null;
			mAccessToken = null;
			mTotal = null;
			mCurrency = null;
			mTitle = null;
			mForeignTransactionId = null;
			mSkipSuccessScreen = false;
			mSkipFailedScreen = false;
			mReceiptEmail = null;
			mReceiptPhone = null;
		}

		/**
		 * True while the module serves a call from another app (it then reports results back).
		 */
		public synchronized boolean isApiInformationPopulated() {
			return mAffiliateKey != null;
		}

		public String getAffiliateKey() {
			return mAffiliateKey;
		}

		public String getAccessToken() {
			return mAccessToken;
		}

		public BigDecimal getTotal() {
			return mTotal;
		}

		public String getCurrency() {
			return mCurrency;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getForeignTransactionId() {
			return mForeignTransactionId;
		}

		public boolean shouldSkipSuccessScreen() {
			return mSkipSuccessScreen;
		}

		public boolean shouldSkipFailedScreen() {
			return mSkipFailedScreen;
		}

		public String getReceiptEmail() {
			return mReceiptEmail;
		}

		public String getReceiptPhone() {
			return mReceiptPhone;
		}
	}
}
