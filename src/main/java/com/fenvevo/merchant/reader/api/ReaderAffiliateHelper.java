package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.merchant.reader.models.AffiliateModel;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands the outcome of an API call back to the calling app: the result code (SumUpAPI.Response
 * codes, also used as the activity result code) and a message in the result Intent.
 */
@Singleton
public class ReaderAffiliateHelper {

	private final AffiliateModel mAffiliateModel;

	@Inject
	public ReaderAffiliateHelper(AffiliateModel affiliateModel) {
		mAffiliateModel = affiliateModel;
	}

	public Intent createResultIntent(int resultCode, String message, boolean receiptSent) {
		Intent data = new Intent();
		data.putExtra(SumUpAPI.Response.RESULT_CODE, resultCode);
		data.putExtra(SumUpAPI.Response.MESSAGE, message);
		data.putExtra(SumUpAPI.Response.RECEIPT_SENT, receiptSent);
		String foreignId = mAffiliateModel.APIInformation().getForeignTransactionId();
		if (foreignId != null) {
			data.putExtra(SumUpAPI.Response.FOREIGN_TRANSACTION_ID, foreignId);
		}
		return data;
	}

	/**
	 * Sets the activity result for the calling app; nothing happens without an activity.
	 */
	public void sendAffiliateResponse(Activity activity, int resultCode, String message, boolean receiptSent) {
		if (activity == null) {
			return;
		}
		activity.setResult(resultCode, createResultIntent(resultCode, message, receiptSent));
	}
}
