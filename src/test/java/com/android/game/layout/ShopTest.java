/*
 * Runs the Shop activity under Robolectric and checks whether its buy button or its purchased text
 * is shown, before and after a click, depending on whether IabHelper.ownedSkus holds the editor
 * SKU.
 */
package com.android.game.layout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.TelleTor.GameTestBase;
import com.TelleTor.R;
import com.android.game.helper.GameShop;
import com.android.vending.billing.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShopTest extends GameTestBase
{
	@Test
	public void unpaidShowsBuyAndBuyingThroughTheStandInLeavesItUnpaid()
	{
		Shop shop = Robolectric.buildActivity(Shop.class).setup().get();
		assertTrue(shown(shop, R.id.button1));
		assertFalse(shown(shop, R.id.textView1));

		// With ownedSkus empty, the helper reports no purchase, so GameShop.is_purchased stays
		// false and the button stays shown.
		shop.findViewById(R.id.button1).performClick();
		assertFalse(GameShop.is_purchased);
		assertTrue(shown(shop, R.id.button1));
		assertFalse(shown(shop, R.id.textView1));
	}

	@Test
	public void anOwnedEditorShowsThePurchasedText()
	{
		// Added before the activity is built, so that the helper reports this SKU as purchased.
		IabHelper.ownedSkus.add("editor.atrevimientos");
		Shop shop = Robolectric.buildActivity(Shop.class).setup().get();
		shop.findViewById(R.id.button1).performClick();
		assertTrue(GameShop.is_purchased);
		assertTrue(shown(shop, R.id.textView1));
		assertFalse(shown(shop, R.id.button1));
	}
}
