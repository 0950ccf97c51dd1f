/*
 * Walks the card editor's three screens under Robolectric: the deck list reached from Main's menu,
 * one deck's card list with its enabled-count label and options dialog, and the single-card screen
 * that returns the edited Carta as a result. Each screen is started from the intent the previous
 * one launched. Tests compare what is allowed with and without the editor owned, including that
 * Main then deals only enabled cards. The editing field keeps the intent of the last opened card
 * so its result can be fed back to the deck list.
 */
package com.android.game.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.TelleTor.GameTestBase;
import com.TelleTor.Main;
import com.TelleTor.R;
import com.android.game.helper.Carta;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Set;

/** The card editor: decks, a deck's cards, one card. */
public class CardEditorTest extends GameTestBase
{
	@Test
	public void theCardsButtonOpensTheDecksAndADeckItsCards()
	{
		Main main = startMain().get();
		click(main, R.string.btn_menu);
		click(main, R.string.btn_ajustes_cartas);
		Intent intent = shadowOf(main).getNextStartedActivity();
		CardEditMenu menu = Robolectric.buildActivity(CardEditMenu.class, intent).setup().get();
		String[] decks = menu.getResources().getStringArray(R.array.card_list);
		ListView list = menu.getListView();
		// Six decks are listed, each row built from editor_menu_child with the deck name in
		// textLine1.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(decks[3], ((TextView)list.getAdapter().getView(3, null, list).findViewById(R.id.textLine1)).getText().toString());

		list.performItemClick(null, 3, 0);
		intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(CardEditList.class.getName(), intent.getComponent().getClassName());
		CardEditList cards = Robolectric.buildActivity(CardEditList.class, intent).setup().get();
		String[] where = menu.getResources().getStringArray(R.array.card_where);
		assertEquals(decks[3], text(cards, R.id.title));
		// Deck 3 is card_where; unpaid, its label reads six enabled out of the predefined total,
		// and the list has one row more than the predefined cards.
		assertEquals("6 / " + where.length, text(cards, R.id.textView1));
		assertEquals(where.length + 1, cards.getListAdapter().getCount());

		menu.findViewById(R.id.btnAnterior).performClick();
		assertTrue(menu.isFinishing());
	}

	private static CardEditList openDeck(int baraja)
	{
		Intent intent = new Intent().putExtra("baraja", baraja);
		return Robolectric.buildActivity(CardEditList.class, intent).setup().get();
	}

	private static View row(CardEditList cards, int position)
	{
		return cards.getListAdapter().getView(position, null, cards.getListView());
	}

	@Test
	public void continueNeedsFiveEnabledCardsAndUnpaidOffersBuying()
	{
		CardEditList cards = openDeck(0);
		int filled = cards.getResources().getStringArray(R.array.card_posture_1).length;
		cards.findViewById(R.id.btnOptions).performClick();
		// Options item 6 leaves no card enabled (0 / n) and item 0 enables five; with none,
		// Continue shows card_3, and with five but no editor it offers Buy / Continue instead of
		// closing.
		shadowOf(dialog()).clickOnItem(6);
		assertEquals("0 / " + filled, text(cards, R.id.textView1));
		cards.findViewById(R.id.btnContinuar).performClick();
		assertEquals(cards.getString(R.string.card_3), shadowOf(dialog()).getMessage().toString());

		cards.findViewById(R.id.btnOptions).performClick();
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("5 / " + filled, text(cards, R.id.textView1));
		cards.findViewById(R.id.btnContinuar).performClick();
		assertArrayEquals(cards.getResources().getStringArray(R.array.shop_buy_continue), shadowOf(dialog()).getItems());
		assertFalse(cards.isFinishing());
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(Shop.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ownedTheDeckIsSavedAndTheGameDealsOnlyItsEnabledCards()
	{
		ownEditor();
		CardEditList cards = openDeck(2);
		cards.findViewById(R.id.btnOptions).performClick();
		shadowOf(dialog()).clickOnItem(6);
		// Once every card is off, the rows at these positions are ticked, so only cards 1, 3, 5, 6
		// and 7 of deck 2 stay enabled after Continue saves them.
		Set<Integer> enabled = Set.of(1, 3, 5, 6, 7);
		for(int position : enabled)
			row(cards, position).findViewById(R.id.checkBox1).performClick();
		cards.findViewById(R.id.btnContinuar).performClick();
		assertTrue(cards.isFinishing());
		assertTrue(prefs("Cards").getBoolean("carta_enabled_2_7", false));
		assertFalse(prefs("Cards").getBoolean("carta_enabled_2_0", true));

		Main main = startMain().get();
		deal(main);
		// A missing _num_juego reads as game 2, which leaves slot 2 empty, so only deals of
		// another game count until eight slot 2 cards have been checked.
		for(int dealt = 0; dealt < 8; )
		{
			if(prefs("Main").getInt("_num_juego", 2) != 2)
			{
				assertTrue(enabled.contains(prefs("Main").getInt("_num_carta_2", -1)));
				dealt++;
			}
			click(main, R.string.btn_menu);
			click(main, R.string.btn_reset_partida);
			idle(10000);
		}
	}

	private Intent editing;

	private CardEditItem openCard(CardEditList cards, int position)
	{
		// Clicking a row starts CardEditItem, and its intent is kept for receiveResult later.
		row(cards, position).performClick();
		editing = shadowOf(cards).getNextStartedActivity();
		return Robolectric.buildActivity(CardEditItem.class, editing).setup().get();
	}

	@Test
	public void aPredefinedCardIsReadOnlyAndAnOwnCardKeepsItsLineBreaks()
	{
		ownEditor();
		CardEditList cards = openDeck(4);
		int filled = cards.getResources().getStringArray(R.array.card_dare).length;
		// Row 0 is predefined and opens as read-only text; the row after the last predefined card
		// is the empty own slot and opens an edit field.
		CardEditItem item = openCard(cards, 0);
		assertTrue(shown(item, R.id.textView1));
		assertFalse(shown(item, R.id.editText1));

		item = openCard(cards, filled);
		assertTrue(shown(item, R.id.editText1));
		((TextView)item.findViewById(R.id.editText1)).setText(" Sing\nloud  now ");
		((CheckBox)item.findViewById(R.id.checkBox1)).setChecked(true);
		item.findViewById(R.id.btnGuardar).performClick();
		Intent result = shadowOf(item).getResultIntent();
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(item).getResultCode());
		// The saved text is trimmed, inner runs of spaces collapse to one and the newline becomes
		// <br />; it returns as the "item" extra with RESULT_FIRST_USER.
		assertEquals("Sing<br />loud now", ((Carta)result.getParcelableExtra("item")).Text);

		shadowOf(cards).receiveResult(editing, Activity.RESULT_FIRST_USER, result);
		// Fed back, the new enabled card raises both counts to filled + 1 and a fresh empty row is
		// appended; reopening the card shows the break as a newline again.
		assertEquals((filled + 1) + " / " + (filled + 1), text(cards, R.id.textView1));
		assertEquals(filled + 2, cards.getListAdapter().getCount());
		assertEquals("Sing\nloud now", text(openCard(cards, filled), R.id.editText1));

		item = openCard(cards, filled + 1);
		((TextView)item.findViewById(R.id.editText1)).setText("   ");
		((CheckBox)item.findViewById(R.id.checkBox1)).setChecked(true);
		item.findViewById(R.id.btnGuardar).performClick();
		assertFalse("an empty card is disabled", ((Carta)shadowOf(item).getResultIntent().getParcelableExtra("item")).IsEnabled);
	}

	@Test
	public void unpaidSavingAnOwnCardOffersBuying()
	{
		CardEditList cards = openDeck(0);
		int filled = cards.getResources().getStringArray(R.array.card_posture_1).length;
		CardEditItem item = openCard(cards, filled);
		((TextView)item.findViewById(R.id.editText1)).setText("Mine");
		item.findViewById(R.id.btnGuardar).performClick();
		// Without the editor, saving an own card shows card_6 and keeps the screen open; the
		// positive button leads to Shop once the looper runs.
		assertEquals(item.getString(R.string.card_6), shadowOf(dialog()).getMessage().toString());
		assertFalse(item.isFinishing());
		dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(Shop.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
	}
}
