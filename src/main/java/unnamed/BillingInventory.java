package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases the store reports as owned, keyed by sku.
 */
public final class BillingInventory {
	/**
	 * A HashMap holds one purchase per sku, so a second put for the same sku replaces the first.
	 */
	public final Map<String, BillingPurchase> purchases = new HashMap<String, BillingPurchase>();
}
