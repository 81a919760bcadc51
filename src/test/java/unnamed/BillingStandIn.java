package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.robolectric.RuntimeEnvironment;

import com.welvanix.android.chart57app.AppStartTest;

/** Test side of the billing stand-in. */
public final class BillingStandIn {
	/**
	 * Registers StoreBillingService with Robolectric as the device's store billing service: the
	 * package manager finds a service for the app's bind Intent, and binding it connects to the
	 * stand-in, which reports nothing purchased. Call it before the activity resumes; Robolectric
	 * forgets it after each test.
	 */
	public static void register() {
		// Clears a purchase left by an earlier test, so the service reports nothing purchased.
		StoreBillingService.setPurchase(null, null);
		Application app = RuntimeEnvironment.getApplication();
		// This Intent must match the app's bind Intent in action and package, or neither the
		// resolve info nor the bound service is found for it.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "com.android.vending";
		service.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name), new StoreBillingService(app));
	}

	/** The purchase data the store reports for the upgrade. */
	public static final String PURCHASE = "{\"packageName\":\"com.example.android.chartapp\",\"productId\":\"app_upgrade1\",\"purchaseState\":0}";

	/** Signs purchase data with SHA1withRSA, as the store does. */
	public static String sign(KeyPair pair, String data) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(pair.getPrivate());
		// Signs the UTF-8 bytes. A signature only verifies against the same bytes of the same
		// string.
		s.update(data.getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 signature on one line with no line breaks.
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}

	/**
	 * Buys the upgrade the way the store reports a purchase, with a key pair of the test's own: the
	 * stand-in reports a purchase signed with it, and a billing helper holding its public key verifies
	 * the purchase on the purchases-updated broadcast.
	 */
	public static void purchase(Activity a) throws Exception {
		// A new key pair on every call, so no purchase from an earlier call can verify.
		KeyPair own = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		BillingHelper helper = new BillingHelper(a, Base64.encodeToString(own.getPublic().getEncoded(), Base64.NO_WRAP));
		new BillingServiceConnection(helper, null).onServiceConnected(null, new StoreBillingService(a));
		// Replaces the app's helper with this one, so verification uses own's public key.
		UpgradePurchase.instance.billingHelper = helper;
		StoreBillingService.setPurchase(PURCHASE, sign(own, PURCHASE));
		a.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		// Blocks until the broadcast has been handled and the upgrade recorded.
		AppStartTest.waitFor(() -> UpgradePurchase.instance.upgradePurchased);
	}
}
