package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Client of the store's in-app billing service (API 3). BillingServiceConnection sets it up; it
 * then queries the owned purchases and reads purchase results, and accepts a purchase only when
 * its signature verifies with the app's public key (base64 X.509, SHA1withRSA).
 */
public final class BillingHelper {
	public interface OnSetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface OnInventoryListener {
		void onInventory(BillingResult result, BillingInventory inventory);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
	}

	public boolean setupDone = false;
	public boolean disposed = false;
	public boolean debugLogging = false;
	public Context context;
	public ServiceConnection serviceConnection;
	public BillingService service;

	/** Request code, listener and item type of the purchase flow in progress. */
	public int requestCode;
	public OnPurchaseFinishedListener purchaseListener;
	public String purchasingItemType;

	private final String publicKey;
	private boolean asyncInProgress = false;
	private String asyncOperation = "";

	public BillingHelper(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
	}

	public void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
		}
	}

	/** False until the service is bound and billing is supported. */
	public boolean checkSetupDone(String operation) {
		// Returns false, without throwing, until setup has finished, and callers then skip the
		// operation.
		return setupDone;
	}

	/** Only one asynchronous operation (inventory query or purchase flow) runs at a time. */
	public synchronized void flagStartAsync(String operation) {
		// A second start while one is running throws and names both operations. The first must be
		// ended with flagEndAsync.
		if (asyncInProgress) {
			throw new IllegalStateException("Can't start " + operation + " while " + asyncOperation + " is in progress.");
		}
		asyncOperation = operation;
		asyncInProgress = true;
	}

	public synchronized void flagEndAsync() {
		asyncOperation = "";
		asyncInProgress = false;
	}

	/**
	 * Queries the owned in-app purchases on a worker thread and reports them on the main looper.
	 * Purchases whose signature does not verify are left out of the inventory.
	 */
	public void queryInventoryAsync(final OnInventoryListener listener) {
		checkNotDisposed();
		if (!checkSetupDone("queryInventory")) {
			return;
		}
		// Ended again on the worker thread below, before the listener is called, so the listener
		// may start the next operation.
		flagStartAsync("refresh inventory");
		final Handler handler = new Handler(Looper.getMainLooper());
		// The service and package name are read on the calling thread, before the worker starts.
		final BillingService service = this.service;
		final String packageName = context.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				final BillingInventory inventory = new BillingInventory();
				BillingResult result = new BillingResult(0, "Inventory refresh successful.");
				try {
					int response = queryPurchases(service, packageName, inventory);
					if (response != 0) {
						result = new BillingResult(response, "Error refreshing inventory (querying owned items).");
					}
				} catch (RemoteException e) {
					// -1001 and -1002 are this helper's own codes. They are kept below 0, apart
					// from the store's codes 0 to 8.
					result = new BillingResult(-1001, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
				}
				// Reached after a failure too, since both exceptions are caught above.
				flagEndAsync();
				final BillingResult finalResult = result;
				handler.post(new Runnable() {
					public void run() {
						// If the helper is disposed of before this post runs, the result is
						// dropped.
						if (!disposed && listener != null) {
							listener.onInventory(finalResult, inventory);
						}
					}
				});
			}
		}).start();
	}

	/** Reads every page of owned purchases (continuation token); returns the store's response code. */
	private int queryPurchases(BillingService service, String packageName, BillingInventory inventory) throws RemoteException, JSONException {
		String token = null;
		do {
			// 3 is the billing API version. token is null for the first page, then the one the
			// store sent back.
			Bundle owned = service.getPurchases(3, packageName, "inapp", token);
			int response = getResponseCodeFromBundle(owned);
			if (response != 0) {
				return response;
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Purchase data and signatures are paired by index. An entry that fails verification
			// is left out without an error.
			for (int i = 0; i < data.size(); i++) {
				if (verifyPurchase(data.get(i), signatures.get(i))) {
					BillingPurchase purchase = new BillingPurchase(data.get(i));
					// Keyed by SKU, so a later purchase of the same SKU replaces the earlier one.
					inventory.purchases.put(purchase.sku, purchase);
				}
			}
			token = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (token != null && token.length() > 0);
		return 0;
	}

	/**
	 * Handles the result of the purchase flow started with requestCode: returns false for any other
	 * request code, otherwise reports the purchase (only if its signature verifies) to
	 * purchaseListener and returns true.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Tested first, so results of other requests pass through untouched for the caller to
		// handle.
		if (requestCode != this.requestCode) {
			return false;
		}
		checkNotDisposed();
		if (!checkSetupDone("handleActivityResult")) {
			return false;
		}
		// The purchase flow ends here whatever the outcome, which frees the helper for the next
		// operation.
		flagEndAsync();

		BillingResult result;
		BillingPurchase purchase = null;
		if (data == null) {
			result = new BillingResult(-1002, "Null data in purchase result.");
		} else {
			int response = getResponseCodeFromBundle(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// Cancellation and unknown result codes take precedence over the response code.
			// Signatures are checked only for an OK response with both extras present.
			if (resultCode == Activity.RESULT_CANCELED) {
				result = new BillingResult(-1005, "User canceled.");
			} else if (resultCode != Activity.RESULT_OK) {
				result = new BillingResult(-1006, "Unknown purchase response.");
			} else if (response != 0) {
				result = new BillingResult(response, "Problem purchasing item.");
			} else if (purchaseData == null || signature == null) {
				result = new BillingResult(-1008, "Null purchase data or signature.");
			} else if (!verifyPurchase(purchaseData, signature)) {
				result = new BillingResult(-1003, "Signature verification failed.");
			} else {
				try {
					purchase = new BillingPurchase(purchaseData);
					result = new BillingResult(0, "Success");
				} catch (JSONException e) {
					result = new BillingResult(-1002, "Failed to parse purchase data.");
				}
			}
		}
		if (purchaseListener != null) {
			purchaseListener.onPurchaseFinished(result, purchase);
		}
		return true;
	}

	/**
	 * True only when signature is a valid SHA1withRSA signature of data under the app's public key;
	 * a key or signature that does not parse verifies nothing.
	 */
	boolean verifyPurchase(String data, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			// The signature covers the UTF-8 bytes of the purchase JSON exactly as received.
			verifier.update(data.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// A missing algorithm, a bad key, or Base64 that does not decode ends here as not
			// verified.
			return false;
		}
	}

	/** The "RESPONSE_CODE" entry, sent as an int or a long; a missing entry means OK. */
	public static int getResponseCodeFromBundle(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// Number covers both Integer and Long; any other type throws ClassCastException.
		return code == null ? 0 : ((Number) code).intValue();
	}

	public static String getResponseDesc(int response) {
		String[] descriptions = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		// Store codes 0 to 8 index the table. Anything else, such as this helper's -1001, gives
		// "-1001:Helper error".
		return response >= 0 && response < descriptions.length ? descriptions[response] : response + ":Helper error";
	}
}
