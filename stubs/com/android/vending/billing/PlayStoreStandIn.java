/*
 * Stand-in for the Play Store's in-app billing service (version 3, "inapp" items), which is not
 * rebuilt. It answers unpaid: billing is supported, nothing is owned, and a buy intent opens the
 * BUY_SCREEN activity (the sku and payload as extras), which the app starts. Only a test's own call
 * (buy) returns a purchase from that screen and marks the item owned. The stand-in signs with a key
 * of its own, never the app's, so its purchases fail the app's signature check. Called members only.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
	public static final String BUY_SCREEN = "com.android.vending.billing.standin.BUY";

	private final Context context;
	/** Purchase data and signature of the owned items, by purchase token. */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public PlayStoreStandIn(Context context) {
		this.context = context;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent(BUY_SCREEN).putExtra("sku", sku).putExtra("payload", developerPayload);
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> purchases = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			purchases.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
	}

	/** The buy screen's result when the player pays: the item becomes owned. */
	public Intent buy(Intent screen) throws GeneralSecurityException {
		String token = UUID.randomUUID().toString();
		String data = "{\"productId\":" + JSONObject.quote(screen.getStringExtra("sku"))
				+ ",\"developerPayload\":" + JSONObject.quote(screen.getStringExtra("payload"))
				+ ",\"purchaseToken\":" + JSONObject.quote(token) + "}";
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(generator.generateKeyPair().getPrivate());
		signer.update(data.getBytes());
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		owned.put(token, new String[] { data, signature });
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
	}
}
