/*
 * Checks and buys one in-app product, app_upgrade1, through BillingHelper and keeps the outcome in
 * upgradePurchased. Once billing setup succeeds, BillingCallback registers a CallbackReceiver with
 * this object as its callback and queries the inventory; onEvent queries the inventory again. The
 * purchase button in showUpgradeDialog starts the buy flow, and its outcome arrives at
 * purchaseFinishedListener. The constructor publishes the object in the static instance field and
 * takes its activity from main1_activity.appContext, which must be an Activity. Failures are shown
 * as numbered warning dialogs.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

/**
 * In-App purchases of upgrades.
 */
public final class UpgradePurchase implements CallbackReceiver.Callback {
	public boolean upgradePurchased = false;

	public BillingHelper billingHelper;

	public static UpgradePurchase instance;

	public CallbackReceiver purchaseReceiver;

	public String encodedPartA = "IbQ3MTfUFnvVRKdSn@pqukkp3`P1]kRQe1aIDwNa5hDBWrKOlL2fwu2af0kdBBRBRQ~CWNliK?Lqhk2reR^E(p7f5a3jNK";

	public String encodedPartB = "KSZ2HfZ1g2FEda)FTNW[`PnQlekpOOF;ewMJ51G`@PEnXaoRGHWAKuwwcHjoV7SsRZ;i4Jd0zdAv:[kta[aXtxowFaXk:qAwx@xOk305V)Vhtl:-aicf-45ExpMshFMaa`h2rQOuCtOMpw{EeSsrmCOAttgzuw37FHSKFCSC@";

	public String encodedPartC = "NJJAJiBMAdhrkhjD:t3ABRFEBBL@BR;BNJJA@dH@BRFBtztMNMsK;ztoLh1hWuV7e[uZP70ZQB{MfF7vQ5[,IgiF;fm,0Dt`P(m@G0,NzmZuZz[pZGhsE@0GM@bwenTTf";

	public Activity activity;

	BillingHelper.OnInventoryListener inventoryListener = new BillingHelper.OnInventoryListener() {
		@Override
		public void onInventory(BillingResult result, BillingInventory inventory) {
			// A null helper shows warning 884 (772 + 112) and leaves upgradePurchased unchanged.
			if (billingHelper == null) {
				showErrorCode(112);
				return;
			}

			if (result.isFailure()) {
				showWarning(UpgradePurchase.this, 203, result.toString());
				return;
			}

			BillingPurchase p = null;
			p = inventory.purchases.get("app_upgrade1");

			if (p != null) {
				// Purchase states 1 and 2 return at once, leaving upgradePurchased as it was and
				// skipping the orientation reload. Any state other than 0 clears it. State 0 sets
				// it only when the purchase's package name matches the derived payload; otherwise
				// warning 1228 (772 + 456) is shown.
				if (p.purchaseState == 1) {
					return;
				}

				if (p.purchaseState == 2) {
					return;
				}

				if (p.purchaseState != 0) {
					upgradePurchased = false;
				} else {
					if (p.packageName.equals(AppUtils.derivePayload("com.example.android.chartapp"))) {
						upgradePurchased = true;
					} else {
						showErrorCode(456);
						upgradePurchased = false;
					}
				}
			}

			// Also runs when the product is absent from the inventory, using whatever value
			// upgradePurchased already had.
			if (upgradePurchased) {
				AppSettings.loadMapOrientation(main1_activity.appContext);
			}
		}
	};

	BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener = new BillingHelper.OnPurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, BillingPurchase info) {
			new StringBuilder("Purchase finished: ").append(result).append(", purchase: ").append(info);

			if (billingHelper == null) {
				return;
			}

			if (result.isFailure()) {
				showErrorCode(506);
				return;
			} else {
				// On this path the flag can only become true, and only for app_upgrade1. A package
				// mismatch shows two warnings, 1228 and then 1108.
				boolean verified = true;

				if (!info.packageName.equals(AppUtils.derivePayload("com.example.android.chartapp"))) {
					showErrorCode(456);
					verified = false;
				}

				if (verified) {
					if (info.sku.equals("app_upgrade1")) {
						upgradePurchased = true;
					}
				} else {
					showErrorCode(336);
				}

				return;
			}
		}
	};

	/**
	 * Instantiates a new upgrade purchase.
	 */
	public UpgradePurchase() {
		instance = this;
		activity = (Activity) main1_activity.appContext;
	}

	private void showMessage(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(text);
		builder.setNeutralButton("OK", null);
		builder.create().show();
	}

	/**
	 * Shows a warning numbered from the given code (offset by 872), followed by the details.
	 */
	static void showWarning(UpgradePurchase upgrade, int code, String detail) {
		// For example, inventory failure code 203 becomes warning 1075, and setup failure code 444
		// becomes 1316.
		int errno = code + 872;
		new StringBuilder("warning errno = ").append(errno).append(": ").append(detail);
		upgrade.showMessage("warning " + Integer.toString(errno) + ": " + detail);
	}

	@Override
	public final void onEvent() {
		// Assumes billingHelper is set, since the receiver is registered only after setup has
		// found a non-null helper.
		billingHelper.queryInventoryAsync(inventoryListener);
	}

	/**
	 * Shows a warning numbered from the given code (offset by 772).
	 */
	final void showErrorCode(final int value) {
		int errno = 772 + value;

		showMessage("warning " + Integer.toString(errno));
	}

	public final void showUpgradeDialog() {
		AlertDialog dialog = new AlertDialog.Builder(main1_activity.appContext).create();

		dialog.setTitle(main1_activity.appName);

		dialog.setMessage(AppUtils.getStringById(R.string.upgrade_required));

		dialog.setButton(AlertDialog.BUTTON_POSITIVE, AppUtils.getStringById(R.string._purchase), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String extraData = AppUtils.derivePayload("com.example.android.chartapp");
				BillingHelper helper = billingHelper;
				Activity purchaseActivity = (Activity) main1_activity.appContext;
				BillingHelper.OnPurchaseFinishedListener listener = purchaseFinishedListener;

				// The flow runs only if the helper is not disposed and setup is done.
				// flagStartAsync marks an operation in progress, and every early exit below calls
				// flagEndAsync before reporting to the listener.
				helper.checkNotDisposed();
				if (helper.checkSetupDone("launchPurchaseFlow")) {
					helper.flagStartAsync("launchPurchaseFlow");
					try {
						new StringBuilder("Constructing buy intent for ").append("app_upgrade1").append(", item type: ").append("inapp");
						Bundle buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), "app_upgrade1", "inapp", extraData);
						int response = BillingHelper.getResponseCodeFromBundle(buyIntentBundle);
						// Any response other than 0 in the buy-intent bundle is passed to the
						// listener as a failure, with no purchase info.
						if (response != 0) {
							new StringBuilder("Unable to buy item, Error response: ").append(BillingHelper.getResponseDesc(response));
							helper.flagEndAsync();
							BillingResult result = new BillingResult(response, "Unable to buy item");
							if (listener != null) {
								listener.onPurchaseFinished(result, null);
							}
							return;
						}

						PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
						new StringBuilder("Launching buy intent for ").append("app_upgrade1").append(". Request code: 783494390");
						// The request code, listener and item type are recorded on the helper, and
						// the same request code is passed to startIntentSenderForResult.
						helper.requestCode = 783494390;
						helper.purchaseListener = listener;
						helper.purchasingItemType = "inapp";
						purchaseActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 783494390, new Intent(), 0, 0, 0);
						return;
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
						helper.flagEndAsync();
						BillingResult result = new BillingResult(-1004, "Failed to send intent.");
						if (listener != null) {
							listener.onPurchaseFinished(result, null);
						}
						return;
					} catch (RemoteException e) {
						e.printStackTrace();
						helper.flagEndAsync();
						BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
						if (listener != null) {
							listener.onPurchaseFinished(result, null);
						}
						return;
					}
				}
			}
		});

		// Cancel has no handler of its own, so the dialog simply closes. setCancelable(false)
		// below stops the back key from closing it.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, AppUtils.getStringById(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dialog.setIcon(R.drawable.icon_app1_small);
		dialog.setCancelable(false);
		dialog.show();
	}

	/** Registers the purchase receiver and queries the inventory once billing setup has finished. */
	public static final class BillingCallback implements BillingHelper.OnSetupFinishedListener {
		final UpgradePurchase upgrade;

		public BillingCallback(UpgradePurchase upgrade) {
			this.upgrade = upgrade;
		}

		@Override
		public final void onSetupFinished(BillingResult result) {
			// A failed setup shows warning 1316 and registers no receiver, so no inventory query
			// happens.
			if (!result.isSuccess()) {
				UpgradePurchase.showWarning(upgrade, 444, result.toString());
				return;
			}

			if (upgrade.billingHelper == null) {
				return;
			}

			// The receiver gets this UpgradePurchase as its CallbackReceiver.Callback, whose only
			// method here is onEvent.
			upgrade.purchaseReceiver = new CallbackReceiver(upgrade);
			IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
			upgrade.activity.registerReceiver(upgrade.purchaseReceiver, filter);

			upgrade.billingHelper.queryInventoryAsync(upgrade.inventoryListener);
		}
	}
}
