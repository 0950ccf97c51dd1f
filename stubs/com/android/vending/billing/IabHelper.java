/*
 * Stand-in for the app store's billing helper: no store can be reached here, so it answers unpaid.
 * Setup succeeds, the inventory has details for each SKU asked about and a purchase only for the
 * SKUs in ownedSkus, which starts empty and only a test's own call fills. It checks no key.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper
{
	public static final Set<String> ownedSkus = new HashSet<String>();

	public interface OnIabSetupFinishedListener
	{
		public void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context, String base64PublicKey) {}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> skus)
	{
		Inventory inventory = new Inventory();
		for (String sku : skus)
			inventory.add(sku, ownedSkus.contains(sku) ? new Purchase(sku) : null);
		return inventory;
	}

	/**
	 * Starts no activity: the listener is answered at once, with a failed result and no purchase
	 * unless the SKU is owned.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		if (ownedSkus.contains(sku))
			listener.onIabPurchaseFinished(new IabResult(true, "Purchase successful."), new Purchase(sku));
		else
			listener.onIabPurchaseFinished(new IabResult(false, "No store is available: nothing was bought."), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void dispose() {}
}
