/*
 * Uses an in-app billing helper to check whether the editor item or one of two subscriptions is
 * owned, and runs the purchase flow for the editor item. open resets the state, then
 * checkInventory sets up the helper asynchronously, queries the three items and passes the outcome
 * to finish. finish answers through the open listener in one of three ways: an error alert
 * followed by onContinue, a buy-or-continue choice when nothing is owned, or onContinue directly.
 * commitBuy reuses the helper left by a successful open or sets up a new one, and the purchase
 * callback updates is_purchased and then calls the buy listener.
 */
package com.android.game.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.TelleTor.R;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public final class GameShop
{
	public static boolean is_opened = false;
	public static boolean is_opening = false;
	public static boolean is_purchased = false;
	
	public static IabHelper helper = null;
	
	private static GameShopOpenListener _open_listener = null;
	private static GameShopBuyListener _buy_listener = null;

	public static void open(Context context, GameShopOpenListener open_listener)
	{
		// Ignored while a check is running or after one has completed, so close must be called
		// before checking again.
		if(!is_opened && !is_opening)
		{
			// Disposes any helper left over from commitBuy or an earlier open before starting
			// again.
			close();
			
			_open_listener = open_listener;
			is_opening = true;

			checkInventory(context);
		}
	}
	
	public static void close()
	{
		closeHelper();
		is_purchased = false;
		is_opening = false;
		is_opened = false;
	}
	
	private static void closeHelper()
	{
		try
		{
			// Exceptions from dispose are swallowed so that the reference is cleared in every
			// case.
			if(helper != null) helper.dispose();
		}
		catch (Exception e) {}
		helper = null;
	}
	
	private final static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	private static final String SKU_EDITOR = "editor.atrevimientos";
  	private static final String SKU_SUBSCRIPTION_CREDITS = "credits";
	private static final String SKU_SUBSCRIPTION_BASIC = "basic";
	
	private static void checkInventory(final Context context)
	{
		try
		{
			helper = new IabHelper(context, BASE64_PUBLIC_KEY);
			
			helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if(!result.isSuccess())
					{
						finish(context, result.getMessage());
					}
					else
					{
						try
						{
							ArrayList<String> skuList = new ArrayList<String> ();
							skuList.add(SKU_EDITOR);
							skuList.add(SKU_SUBSCRIPTION_CREDITS);
				    		skuList.add(SKU_SUBSCRIPTION_BASIC);
							
							// Asks for purchases together with item details for the three SKUs.
							// This runs inside the setup callback because the helper can only be
							// queried after setup succeeds.
							Inventory inventory = helper.queryInventory(true, skuList);
							
							checkInventoryItems(inventory);
							
							finish(context, null);
						}
						catch(Exception e)
						{
							finish(context, e.getMessage());
						} 
					}
				}
			});
		}
		catch (Exception e)
		{
			finish(context, e.getMessage());
		}
	}
	
	/**
	 * Checks the editor item first, then the basic subscription, then the credits subscription,
	 * and stops at the first one that is owned. An item without details is skipped and leaves
	 * is_purchased unchanged. For example, if only the credits subscription has details and is
	 * owned, the first two checks are skipped and the third sets is_purchased to true.
	 */
	private static void checkInventoryItems(Inventory inventory)
	{
		if(inventory.hasDetails(SKU_EDITOR))
		{
			Purchase purchase = inventory.getPurchase(SKU_EDITOR);
			
			is_purchased = purchase != null;
			
			if(is_purchased) return;
		}
		
		if(inventory.hasDetails(SKU_SUBSCRIPTION_BASIC))
		{
			Purchase purchase = inventory.getPurchase(SKU_SUBSCRIPTION_BASIC);
			
			is_purchased = purchase != null;
			
			if(is_purchased) return;
		}
		
		if(inventory.hasDetails(SKU_SUBSCRIPTION_CREDITS))
		{
			Purchase purchase = inventory.getPurchase(SKU_SUBSCRIPTION_CREDITS);
			
			is_purchased = purchase != null;
		}
	}
	
	/**
	 * A null message means the query succeeded. The shop is marked opened even on error, so open
	 * will not retry until close is called.
	 */
	private static void finish(Context context, String message)
	{
		is_opened = true;
		is_opening = false;
		
		if(message != null)
		{
			closeHelper();
			
			Alert.show(context, message, R.string.btn_aceptar, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					_open_listener.onContinue();
				}
			});
		}
		else if(!is_purchased)
		{
			Alert.singleChoice(context, false, R.string.choose_option, context.getResources().getStringArray(R.array.shop_buy_continue), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Index 0 of the shop_buy_continue choices buys and index 1 continues; any
					// other index does nothing.
					switch(which)
					{
					case 0:
						_open_listener.onBuy();
						break;
					case 1:
						_open_listener.onContinue();
						break;
				    }
				}
			});
		}
		else
			_open_listener.onContinue();
	}
	
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	    	boolean res = result.isSuccess();

	    	// Only the editor SKU updates is_purchased, setting it to whether the purchase
	    	// succeeded, and the buy listener is told to continue in every case.
	    	if(purchase != null)
	    	{
	    		if(purchase.getSku().compareTo(SKU_EDITOR) == 0)
	    			is_purchased = res;
	    	}
	    	
	    	_buy_listener.onContinue();
	    }
	};
	
	/**
	 * Request code handed to the purchase flow to tag its activity result.
	 */
	private static final int RC_REQUEST = 201;
	
	public static void commitBuy(final Activity context, GameShopBuyListener buy_listener)
	{
		try
		{
			_buy_listener = buy_listener;
			
			// Without a helper, setup has to finish before the purchase can launch, so the launch
			// happens in the setup callback. A failed setup disposes the helper and shows the
			// error without calling the buy listener.
			if(helper == null)
			{
				helper = new IabHelper(context, BASE64_PUBLIC_KEY);

				helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						
						if(!result.isSuccess())
						{
							closeHelper();
							
							Alert.show(context, result.getMessage());
						}
						else
						{
							helper.launchPurchaseFlow(context, SKU_EDITOR, RC_REQUEST, mPurchaseFinishedListener, "android_id");
						}
					}
				});
			}
			else
			{
				helper.launchPurchaseFlow(context, SKU_EDITOR, RC_REQUEST, mPurchaseFinishedListener, "android_id");
			}
		}
		catch (Exception e)
		{
			Alert.show(context, e.toString());
		}
	}
	
	public interface GameShopOpenListener
	{
		public void onBuy();
		public void onContinue();
	}

	public interface GameShopBuyListener
	{
		public void onContinue();
	}
}
