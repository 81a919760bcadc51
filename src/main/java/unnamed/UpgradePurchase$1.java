package unnamed;

import android.content.IntentFilter;

/** Registers the purchase receiver and queries the inventory once billing setup has finished. */
public final class UpgradePurchase$1 implements BillingHelper.OnSetupFinishedListener {
	final UpgradePurchase upgrade;

	public UpgradePurchase$1(UpgradePurchase upgrade) {
		this.upgrade = upgrade;
	}

	@Override
	public final void onSetupFinished(BillingResult result) {
		if (!result.isSuccess()) {
			UpgradePurchase.showWarning(upgrade, 444, result.toString());
			return;
		}

		if (upgrade.billingHelper == null) {
			return;
		}

		upgrade.purchaseReceiver = new CallbackReceiver(upgrade);
		IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		upgrade.activity.registerReceiver(upgrade.purchaseReceiver, filter);

		upgrade.billingHelper.queryInventoryAsync(upgrade.inventoryListener);
	}
}
