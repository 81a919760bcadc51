// Stands in for the device's store billing service (package com.android.vending): it answers
// "billing supported, nothing purchased" and refuses to sell. Only a test's own call to
// setPurchase makes it report a purchase.
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;

public final class StoreBillingService extends BillingService.Stub {
	private static volatile String purchaseData, purchaseSignature;

	/** Test hook: the purchase (JSON and its signature) that getPurchases reports from now on. */
	public static void setPurchase(String data, String signature) {
		purchaseData = data;
		purchaseSignature = signature;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	/** No item is offered: response 4, item unavailable. */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 4);
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
		if (purchaseData != null) {
			data.add(purchaseData);
			signatures.add(purchaseSignature);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}
}
