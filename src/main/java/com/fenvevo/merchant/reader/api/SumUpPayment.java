package com.fenvevo.merchant.reader.api;

import android.os.Bundle;

import com.fenvevo.merchant.reader.models.AffiliateModel;

import java.math.BigDecimal;

/**
 * A card payment the host app asks for: amount, currency, title, the app's own transaction id and
 * which result screens to skip.
 */
public final class SumUpPayment {

	/**
	 * Currencies a merchant account can take, with their number of decimal places.
	 */
	public enum Currency {
		BGN(2), BRL(2), CHF(2), CLP(0), COP(2), CZK(2), DKK(2), EUR(2), GBP(2), HUF(2),
		NOK(2), PLN(2), RON(2), SEK(2), USD(2);

		private final int mDecimals;

		Currency(int decimals) {
			mDecimals = decimals;
		}

		public int getDecimals() {
			return mDecimals;
		}

		public String getIsoCode() {
			return name();
		}
	}

	private final BigDecimal mTotal;
	private final Currency mCurrency;
	private final String mTitle;
	private final String mForeignTransactionId;
	private final String mReceiptEmail;
	private final String mReceiptPhone;
	private final boolean mSkipSuccessScreen;
	private final boolean mSkipFailedScreen;

	private SumUpPayment(Builder builder) {
		mTotal = builder.mTotal;
		mCurrency = builder.mCurrency;
		mTitle = builder.mTitle;
		mForeignTransactionId = builder.mForeignTransactionId;
		mReceiptEmail = builder.mReceiptEmail;
		mReceiptPhone = builder.mReceiptPhone;
		mSkipSuccessScreen = builder.mSkipSuccessScreen;
		mSkipFailedScreen = builder.mSkipFailedScreen;
	}

	public static Builder builder() {
		return new Builder();
	}

	public BigDecimal getTotal() {
		return mTotal;
	}

	public Currency getCurrency() {
		return mCurrency;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getForeignTransactionId() {
		return mForeignTransactionId;
	}

	public boolean isSkipSuccessScreen() {
		return mSkipSuccessScreen;
	}

	public boolean isSkipFailedScreen() {
		return mSkipFailedScreen;
	}

	/**
	 * True when the amount has no more decimal places than the currency allows.
	 */
	public boolean hasValidDecimals() {
		return mTotal.stripTrailingZeros().scale() <= mCurrency.getDecimals();
	}

	Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(AffiliateModel.EXTRA_TOTAL, mTotal.toPlainString());
		bundle.putString(AffiliateModel.EXTRA_CURRENCY, mCurrency.getIsoCode());
		bundle.putString(AffiliateModel.EXTRA_TITLE, mTitle);
		bundle.putString(AffiliateModel.EXTRA_FOREIGN_TRANSACTION_ID, mForeignTransactionId);
		bundle.putString(AffiliateModel.EXTRA_RECEIPT_EMAIL, mReceiptEmail);
		bundle.putString(AffiliateModel.EXTRA_RECEIPT_PHONE, mReceiptPhone);
		bundle.putBoolean(AffiliateModel.EXTRA_SKIP_SUCCESS_SCREEN, mSkipSuccessScreen);
		bundle.putBoolean(AffiliateModel.EXTRA_SKIP_FAILED_SCREEN, mSkipFailedScreen);
		return bundle;
	}

	public static final class Builder {
		private BigDecimal mTotal;
		private Currency mCurrency;
		private String mTitle;
		private String mForeignTransactionId;
		private String mReceiptEmail;
		private String mReceiptPhone;
		private boolean mSkipSuccessScreen;
		private boolean mSkipFailedScreen;

		private Builder() {
		}

		public Builder total(BigDecimal total) {
			mTotal = total;
			return this;
		}

		public Builder currency(Currency currency) {
			mCurrency = currency;
			return this;
		}

		public Builder title(String title) {
			mTitle = title;
			return this;
		}

		public Builder foreignTransactionId(String foreignTransactionId) {
			mForeignTransactionId = foreignTransactionId;
			return this;
		}

		public Builder receiptEmail(String email) {
			mReceiptEmail = email;
			return this;
		}

		public Builder receiptSMS(String phone) {
			mReceiptPhone = phone;
			return this;
		}

		public Builder skipSuccessScreen() {
			mSkipSuccessScreen = true;
			return this;
		}

		public Builder skipFailedScreen() {
			mSkipFailedScreen = true;
			return this;
		}

		/**
		 * @throws IllegalArgumentException without a total or a currency (an amount that is not
		 *         positive is refused by the checkout, with its result code)
		 */
		public SumUpPayment build() {
			if (mTotal == null) {
				throw new IllegalArgumentException("A total is required");
			}
			if (mCurrency == null) {
				throw new IllegalArgumentException("A currency is required");
			}
			return new SumUpPayment(this);
		}
	}
}
