/*
 * Stand-in for the app store's billing helper, which answers unpaid: one owned SKU.
 */
package com.android.vending.billing;

public class Purchase
{
	private final String _sku;

	public Purchase(String sku)
	{
		_sku = sku;
	}

	public String getSku() { return _sku; }
}
