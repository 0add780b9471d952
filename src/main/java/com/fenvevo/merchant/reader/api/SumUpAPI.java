package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.merchant.reader.di.dagger.DaggerHandler;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity;

/**
 * The entry points for host apps. Login and checkout open the module's screens for a result; the
 * result Intent carries Response.RESULT_CODE and Response.MESSAGE.
 */
public final class SumUpAPI {

	/**
	 * Keys and codes of the result Intent.
	 */
	public static final class Response {
		public static final String RESULT_CODE = "smp-result-code";
		public static final String MESSAGE = "smp-message";
		public static final String RECEIPT_SENT = "smp-receipt-sent";
		public static final String FOREIGN_TRANSACTION_ID = "smp-foreign-tx-id";
		public static final String TX_CODE = "smp-tx-code";

		public static final class ResultCode {
			public static final int SUCCESSFUL = 1;
			public static final int ERROR_TRANSACTION_FAILED = 2;
			public static final int ERROR_GEOLOCATION_REQUIRED = 3;
			public static final int ERROR_INVALID_PARAM = 4;
			public static final int ERROR_INVALID_TOKEN = 5;
			public static final int ERROR_NO_CONNECTIVITY = 6;
			public static final int ERROR_PERMISSION_DENIED = 7;
			public static final int ERROR_NOT_LOGGED_IN = 8;
			public static final int ERROR_DUPLICATE_FOREIGN_TX_ID = 9;
			public static final int ERROR_INVALID_AFFILIATE_KEY = 10;
			public static final int ERROR_ALREADY_LOGGED_IN = 11;
			public static final int ERROR_INVALID_AMOUNT_DECIMALS = 12;
			public static final int ERROR_API_LEVEL_TOO_LOW = 13;

			private ResultCode() {
			}
		}

		private Response() {
		}
	}

	private SumUpAPI() {
	}

	public static boolean isLoggedIn() {
		return DaggerHandler.INSTANCE.getReaderComponent().identityModel().isLoggedIn();
	}

	public static void openLoginActivity(Activity activity, SumUpLogin login, int requestCode) {
		Intent intent = new Intent(activity, SSOLoginActivity.class);
		intent.putExtras(login.toBundle());
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the checkout. The affiliate key is the one of the last login request.
	 */
	public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
		Intent intent = new Intent(activity, CardReaderPaymentAPIDrivenPageActivity.class);
		intent.putExtras(payment.toBundle());
		String affiliateKey = DaggerHandler.INSTANCE.getReaderComponent().affiliateModel()
				.APIInformation().getAffiliateKey();
		if (affiliateKey != null) {
			intent.putExtra(com.fenvevo.merchant.reader.models.AffiliateModel.EXTRA_AFFILIATE_KEY, affiliateKey);
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
