/*
 * Tests Carta's static deck helpers against the "Cards" preferences, where per-card keys of the
 * form carta_<kind>_<deck>_<index> mark a card as enabled, drawn (cogida) or hot, or hold its own
 * text. Draws use a Random seeded with 7, so each run repeats the same draws. ownEditor switches
 * the paid editor on, so its effect on counts, texts and loading can be compared with the unpaid
 * case.
 */
package com.android.game.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Parcel;

import com.TelleTor.GameTestBase;
import com.android.vending.billing.IabHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** The deck rules that dealing and the card editor rest on. */
public class CartaTest extends GameTestBase
{
	private static final String[] TEN = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"};

	private final SharedPreferences cards = prefs("Cards");
	private final Random rnd = new Random(7);

	@Test
	public void drawsOnlyEnabledUndrawnCardsAndRestoresTheDeckWhenNoneIsLeft()
	{
		cards.edit().putBoolean("carta_enabled_2_1", false).commit();
		Set<Integer> drawn = new HashSet<Integer>();
		drawn.add(Carta.nextCarta(cards, 2, 3, rnd));
		drawn.add(Carta.nextCarta(cards, 2, 3, rnd));
		// Deck 2 has three cards and card 1 is disabled, so two draws must give 0 and 2 and leave
		// none available.
		assertEquals(Set.of(0, 2), drawn);
		assertTrue(cards.getBoolean("carta_cogida_2_0", false));
		assertEquals(0, Carta.countDisponibles(cards, 2, 3));

		// Drawing from the emptied deck still yields 0 or 2 and leaves one available, and
		// restoreBaraja then reports 2 for the two enabled cards.
		int again = Carta.nextCarta(cards, 2, 3, rnd);
		assertTrue(again == 0 || again == 2);
		assertEquals(1, Carta.countDisponibles(cards, 2, 3));
		assertEquals(2, Carta.restoreBaraja(cards, 2, 3));
	}

	@Test
	public void unpaidOnlyTheFirstSixPredefinedCardsCountAndOwnCardsHaveNoText()
	{
		cards.edit().putBoolean("carta_enabled_0_12", true).putString("carta_text_0_12", "own").commit();
		// Without the editor, only indexes 0 to 5 count and get drawn, and own card 12 reads as
		// empty.
		assertEquals(6, Carta.countDisponibles(cards, 0, TEN.length));
		for(int i = 0; i < 20; i++)
			assertTrue(Carta.nextCarta(cards, 0, TEN.length, rnd) < 6);
		assertEquals("c", Carta.getText(cards, 0, TEN, 2));
		assertEquals("", Carta.getText(cards, 0, TEN, 12));

		ownEditor();
		Carta.restoreBaraja(cards, 0, TEN.length);
		// With the editor owned the count is 11: the ten predefined cards plus the enabled own
		// card 12.
		assertEquals(11, Carta.countDisponibles(cards, 0, TEN.length));
		assertEquals("own", Carta.getText(cards, 0, TEN, 12));
	}

	@Test
	public void loadGivesHotDefaultsAndEndsWithOneEmptySlot()
	{
		String[] hot = {"", "x", ""};
		cards.edit().putBoolean("carta_hot_4_2", false).commit();
		// Card 0 is expected hot, card 1 not, and card 2 not because carta_hot_4_2 is false; the
		// three cards plus one empty editable slot give 4 items.
		ArrayList<Carta> items = Carta.load(cards, 4, new String[] {"a", "b", "c"}, hot, true);
		assertEquals(4, items.size());
		assertTrue(items.get(0).IsHot);
		assertFalse(items.get(1).IsHot);
		assertFalse(items.get(2).IsHot);
		assertFalse(items.get(0).IsEditable);
		Carta empty = items.get(3);
		assertTrue(empty.IsEditable && empty.IsMultiline && !empty.IsEnabled);
		assertEquals("", empty.Text);

		ownEditor();
		cards.edit().putString("carta_text_4_5", "own").putBoolean("carta_enabled_4_5", true)
			.putBoolean("carta_enabled_4_4", true).commit();
		items = Carta.load(cards, 4, new String[] {"a", "b", "c"}, hot, true);
		// With the editor owned, the list runs through own index 5, the last one with text, and
		// adds one empty slot at index 6, giving 7 items.
		assertEquals(7, items.size());
		assertEquals("own", items.get(5).Text);
		assertTrue(items.get(5).IsEnabled);
		assertFalse("an own card without text stays disabled", items.get(4).IsEnabled);
		assertEquals(6, items.get(6).Index);
	}

	@Test
	public void aCardSurvivesTheParcelRoundTrip()
	{
		Carta carta = new Carta();
		carta.Index = 9;
		carta.Baraja = 4;
		carta.IsMultiline = true;
		carta.IsEnabled = true;
		carta.IsHot = true;
		carta.Text = "one<br />two";
		Parcel parcel = Parcel.obtain();
		carta.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Carta copy = (Carta)Carta.CREATOR.createFromParcel(parcel);
		assertEquals(9, copy.Index);
		assertEquals(4, copy.Baraja);
		assertEquals("one<br />two", copy.Text);
		assertTrue(copy.IsMultiline && copy.IsEnabled && copy.IsHot);
		assertFalse(copy.IsEditable || copy.IsCogida);
	}

	@Test
	public void theShopCountsAnOwnedSubscriptionAsPurchased()
	{
		final List<String> calls = new ArrayList<String>();
		IabHelper.ownedSkus.add("basic");
		// An owned "basic" SKU makes open mark the shop both opened and purchased and call
		// onContinue once, never onBuy.
		GameShop.open(context(), new GameShop.GameShopOpenListener() {
			public void onBuy() { calls.add("buy"); }
			public void onContinue() { calls.add("continue"); }
		});
		assertTrue(GameShop.is_purchased && GameShop.is_opened);
		assertEquals(List.of("continue"), calls);
	}
}
