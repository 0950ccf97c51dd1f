/*
 * Stand-in for the app store's billing helper, which answers unpaid: the SKUs asked about and the
 * purchases among them.
 */
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private final Map<String, Purchase> _items = new HashMap<String, Purchase>();

	void add(String sku, Purchase purchase)
	{
		_items.put(sku, purchase);
	}

	public boolean hasDetails(String sku) { return _items.containsKey(sku); }

	/** Null when the SKU is not owned. */
	public Purchase getPurchase(String sku) { return _items.get(sku); }
}
