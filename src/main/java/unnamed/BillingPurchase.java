package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the store's purchase JSON. purchaseState is 0 purchased, 1 cancelled,
 * 2 refunded.
 */
public final class BillingPurchase {
	public final String packageName;
	public final String sku;
	public final int purchaseState;

	/**
	 * Throws JSONException unless json is an object; missing fields read as empty strings or 0,
	 * and 0 is purchased.
	 */
	public BillingPurchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		packageName = o.optString("packageName");
		sku = o.optString("productId");
		purchaseState = o.optInt("purchaseState");
	}
}
