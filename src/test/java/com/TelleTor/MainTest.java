/*
 * Drives Main through Robolectric to check the start dialog, dealing, the menu, card enlarging and
 * dragging, and that a game survives recreation. Four of the six tests begin through startMain and
 * deal, then read both the views and the "Main" SharedPreferences, which hold the stage (_etapa),
 * the game number and each slot's card index, text and subtitle. Waiting is done by advancing the
 * main looper's clock rather than sleeping.
 */
package com.TelleTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.game.helper.CartaView;
import com.android.game.layout.Shop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Start, deal, menu, enlarged cards and kept state of the game screen. */
public class MainTest extends GameTestBase
{
	@Test
	public void startOffersBuyOrContinueAndContinueShowsTheBoard()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertNull("the loading screen shows while the shop opens", main.findViewById(R.id.gameView));
		idle(100);
		// Item 1 of the Buy / Continue list is Continue; item 0 is Buy, which buyOpensTheShop
		// follows to Shop.
		assertArrayEquals(main.getResources().getStringArray(R.array.shop_buy_continue), shadowOf(dialog()).getItems());
		shadowOf(dialog()).clickOnItem(1);
		idle(100);
		assertTrue(shown(main, R.id.gameView));
		assertEquals("1", text(main, R.id.Ronda));
		assertEquals("Player #1", text(main, R.id.Turno));
		assertEquals(main.getString(R.string.btn_iniciar), text(main, R.id.btnContinuar));
	}

	@Test
	public void buyOpensTheShop()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle(100);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(Shop.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachGameIsDealtFromItsDecksWithThePlayersNames()
	{
		prefs("Main").edit().putString("_player_0", "Ana").putString("_player_1", "Ben").commit();
		Main main = startMain().get();
		String and = " " + main.getString(R.string.and) + " ", or = " " + main.getString(R.string.or) + " ";
		// For games 0 to 2, the player names each of the six slots should carry; null marks a slot
		// left empty, whose stored card index is -1. For example, game 0 slot 2 reads "Ana or Ben"
		// and game 2 slot 4 reads "Ana and Ben".
		String[][] subtitles = {
			{"Ana", "Ben", "Ana" + or + "Ben", null, null, null},
			{null, null, "Ana", "Ben", null, null},
			{null, null, null, null, "Ana" + and + "Ben", null}};
		// Slot i is dealt from decks[i], so a stored _num_carta_i indexes that string array.
		int[] decks = {R.array.card_posture_1, R.array.card_posture_2, R.array.card_action,
			R.array.card_where, R.array.card_dare, R.array.card_payment};
		SharedPreferences state = prefs("Main");
		Set<Integer> games = new HashSet<Integer>();
		deal(main);
		// Resets and deals again until all three games have been seen, giving up after 200 rounds,
		// in which case the final count check fails.
		for(int round = 0; round < 200 && games.size() < 3; round++)
		{
			assertEquals("waitPlay", state.getString("_etapa", null));
			assertEquals(main.getString(R.string.btn_play), text(main, R.id.btnContinuar));
			assertEquals(main.getString(R.string.play_1), ShadowToast.getTextOfLatestToast());
			int game = state.getInt("_num_juego", -1);
			games.add(game);
			List<String> expected = new ArrayList<String>();
			for(int slot = 0; slot < 6; slot++)
			{
				int card = state.getInt("_num_carta_" + slot, -1);
				if(subtitles[game][slot] == null)
				{
					assertEquals(-1, card);
					continue;
				}
				String text = main.getResources().getStringArray(decks[slot])[card];
				assertEquals(text, state.getString("_texto_carta_" + slot, null));
				assertEquals(subtitles[game][slot], state.getString("_subtitle_carta_" + slot, null));
				// The board shows the card text parsed as HTML, so the expected string goes
				// through Html.fromHtml too; comparing sets ignores order.
				expected.add(subtitles[game][slot] + ": " + Html.fromHtml(text));
			}
			assertEquals(new HashSet<String>(expected), new HashSet<String>(cardsUp(main)));
			click(main, R.string.btn_menu);
			click(main, R.string.btn_reset_partida);
			idle(10000);
		}
		assertEquals(3, games.size());
	}

	@Test
	public void theMenuShowsAndHidesStartsANewGameAndExits()
	{
		Main main = startMain().get();
		click(main, R.string.btn_menu);
		assertTrue(shown(main, R.id.menu));
		// Back hides an open menu and opens a closed one.
		main.onBackPressed();
		assertFalse(shown(main, R.id.menu));
		main.onBackPressed();
		assertTrue(shown(main, R.id.menu));
		click(main, R.string.btn_menu);
		assertFalse(shown(main, R.id.menu));

		deal(main);
		// Passing hands the turn to Player #2; the reset then puts round 1 and Player #1 back at
		// once with stage iniciarJuego, which the delayed steps carry on to waitPlay.
		click(main.findViewById(R.id.playPanel), R.string.btn_superado);
		idle(10000);
		assertEquals("Player #2", text(main, R.id.Turno));
		click(main, R.string.btn_menu);
		click(main, R.string.btn_reset_partida);
		assertFalse(shown(main, R.id.menu));
		assertEquals("1", text(main, R.id.Ronda));
		assertEquals("Player #1", text(main, R.id.Turno));
		assertEquals("iniciarJuego", prefs("Main").getString("_etapa", null));
		idle(10000);
		assertEquals("waitPlay", prefs("Main").getString("_etapa", null));

		click(main, R.string.btn_menu);
		click(main, R.string.btn_salir);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aShortTapEnlargesTheCardsAndADragMovesThemSideways()
	{
		Main main = startMain().get();
		deal(main);
		FrameLayout board = (FrameLayout)((ViewGroup)main.findViewById(R.id.gameView)).getChildAt(0);
		CartaView card = null;
		for(int i = 0; i < board.getChildCount(); i++)
			if(board.getChildAt(i) instanceof CartaView && board.getChildAt(i).getVisibility() == View.VISIBLE)
				card = (CartaView)board.getChildAt(i);
		// Width of the last visible card on the board, compared after each tap.
		int width = card.getLayoutParams().width;

		// A 50 ms touch with no movement is a tap: the first hides Head, Foot and Info and widens
		// the card, the second restores both.
		touch(board, 0, 50);
		assertFalse(shown(main, R.id.Head));
		assertFalse(shown(main, R.id.Foot));
		assertFalse(shown(main, R.id.Info));
		assertTrue(card.getLayoutParams().width > width);
		touch(board, 0, 50);
		assertTrue(shown(main, R.id.Head));
		assertTrue(shown(main, R.id.Foot));
		assertTrue(shown(main, R.id.Info));
		assertEquals(width, card.getLayoutParams().width);

		int left = ((FrameLayout.LayoutParams)card.getLayoutParams()).leftMargin;
		// Moving 40 pixels and lifting after 400 ms shifts the card's left margin by 40 without
		// counting as a tap.
		touch(board, 40, 400);
		assertEquals(left + 40, ((FrameLayout.LayoutParams)card.getLayoutParams()).leftMargin);
		assertTrue("a long touch is no tap", shown(main, R.id.Head));

		// On the card itself, whose text moves under the finger and is laid out between moves.
		idle(20);
		int[] at = new int[2];
		card.text.getLocationInWindow(at);
		View window = main.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		// Down 5 pixels inside the card's text, three 10-pixel moves with layout between them,
		// then up 30 pixels along; the earlier 40 plus these 30 give left + 70.
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		for(int dx = 10; dx <= 30; dx += 10)
		{
			window.dispatchTouchEvent(MotionEvent.obtain(down, down + dx, MotionEvent.ACTION_MOVE, at[0] + 5 + dx, at[1] + 5, 0));
			idle(20);
		}
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, at[0] + 35, at[1] + 5, 0));
		assertEquals("the card follows the finger", left + 70, ((FrameLayout.LayoutParams)card.getLayoutParams()).leftMargin);
	}

	/** A touch low on the board, below the cards, moved dx to the right and lifted after millis. */
	private static void touch(View board, int dx, long millis)
	{
		long down = SystemClock.uptimeMillis();
		// The y position sits 5 pixels above the board's bottom edge; a dx of 0 sends no move
		// event, so only down and up reach the board.
		float y = board.getHeight() - 5;
		board.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, y, 0));
		if(dx != 0) board.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 5 + dx, y, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 5 + dx, y, 0));
	}

	@Test
	public void aNewOrRecreatedMainResumesTheSameGame()
	{
		ActivityController<Main> controller = startMain();
		deal(controller.get());
		click(controller.get().findViewById(R.id.playPanel), R.string.btn_superado);
		idle(10000);
		List<String> cards = cardsUp(controller.get());
		assertFalse(cards.isEmpty());

		// Recreation offers Buy / Continue again; after Continue the same face-up cards, round 1,
		// Player #2 and the Play button must be back, and again in a fresh Main after the old one
		// is destroyed.
		controller.recreate();
		idle(100);
		shadowOf(dialog()).clickOnItem(1);
		idle(10000);
		assertKept(controller.get(), cards);

		controller.pause().stop().destroy();
		assertKept(startMain().get(), cards);
	}

	private static void assertKept(Main main, List<String> cards)
	{
		assertEquals(cards, cardsUp(main));
		assertEquals("1", text(main, R.id.Ronda));
		assertEquals("Player #2", text(main, R.id.Turno));
		assertEquals(main.getString(R.string.btn_play), text(main, R.id.btnContinuar));
	}
}
