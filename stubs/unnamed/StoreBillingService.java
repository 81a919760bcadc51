// Stands in for the device's store billing service (package com.android.vending): it answers
// "billing supported, nothing purchased". A buy opens the store's purchase screen, which is not on
// this host, so no result comes back unless a test delivers one. Only a test's own call to
// setPurchase makes it report a purchase.
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class StoreBillingService extends BillingService.Stub {
	private static volatile String purchaseData, purchaseSignature;

	private final Context context;

	public StoreBillingService(Context context) {
		this.context = context;
	}

	/** Test hook: the purchase (JSON and its signature) that getPurchases reports from now on. */
	public static void setPurchase(String data, String signature) {
		purchaseData = data;
		purchaseSignature = signature;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	/** The buy intent opens the store's purchase screen; its result goes to the caller's onActivityResult. */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/**
	 * type is ignored: the set purchase is listed for subs as for inapp, where the store lists
	 * only that type's purchases.
	 */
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
