package com.fenvevo.merchant.reader.api;

import android.os.Bundle;

import com.fenvevo.merchant.reader.models.AffiliateModel;

/**
 * A login request of the host app: its affiliate key and, for a login without the login screen, an
 * access token.
 */
public final class SumUpLogin {

	private final String mAffiliateKey;
	private final String mAccessToken;

	private SumUpLogin(Builder builder) {
		mAffiliateKey = builder.mAffiliateKey;
		mAccessToken = builder.mAccessToken;
	}

	public static Builder builder(String affiliateKey) {
		return new Builder(affiliateKey);
	}

	public String getAffiliateKey() {
		return mAffiliateKey;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(AffiliateModel.EXTRA_AFFILIATE_KEY, mAffiliateKey);
		if (mAccessToken != null) {
			bundle.putString(AffiliateModel.EXTRA_ACCESS_TOKEN, mAccessToken);
		}
		return bundle;
	}

	public static final class Builder {
		private final String mAffiliateKey;
		private String mAccessToken;

		private Builder(String affiliateKey) {
			mAffiliateKey = affiliateKey;
		}

		public Builder accessToken(String accessToken) {
			mAccessToken = accessToken;
			return this;
		}

		/**
		 * @throws IllegalArgumentException without an affiliate key
		 */
		public SumUpLogin build() {
			if (mAffiliateKey == null || mAffiliateKey.trim().isEmpty()) {
				throw new IllegalArgumentException("An affiliate key is required");
			}
			return new SumUpLogin(this);
		}
	}
}
