/*
 * Checks Main's challenge panel after a deal. The seek bar sets a time limit kept in the "Main"
 * preferences, and the start, stop and repeat buttons swap the MenuA, MenuB and MenuC rows.
 * Passing or failing a challenge moves the turn on and deals either the next game or a payment
 * card. The @Before step starts Main and deals once, so each test begins with a game on the table.
 */
package com.TelleTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The challenge timer and what follows a passed or a failed challenge. */
public class PlayTest extends GameTestBase
{
	private Main main;
	private View panel;

	@Before
	public void dealt()
	{
		main = startMain().get();
		deal(main);
		panel = main.findViewById(R.id.playPanel);
	}

	@Test
	public void theTimerIsSetFrom3To60SecondsAndEndsOnStopOrTimeOut() throws Exception
	{
		main.findViewById(R.id.btnContinuar).performClick();
		assertTrue(shown(main, R.id.playPanel));
		assertTrue(shown(main, R.id.MenuA));
		// Progress 70 maps to 60 seconds and progress 0 to 3 seconds, each shown as mm:ss and
		// stored as _play_tiempo.
		assertEquals("00:30", text(main, R.id.textView2));

		SeekBar seek = (SeekBar)main.findViewById(R.id.seekBar1);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 70, true);
		assertEquals("01:00", text(main, R.id.textView2));
		assertEquals(60, prefs("Main").getInt("_play_tiempo", 0));
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 0, true);
		assertEquals("00:03", text(main, R.id.textView2));
		assertEquals(3, prefs("Main").getInt("_play_tiempo", 0));

		click(main.findViewById(R.id.MenuA), R.string.btn_iniciar);
		ProgressBar progress = (ProgressBar)main.findViewById(R.id.progressBar1);
		assertTrue(shown(main, R.id.MenuB));
		assertTrue(progress.getVisibility() == View.VISIBLE);
		// With a 3 second limit the bar's maximum is 3000, one unit per millisecond.
		assertEquals(3000, progress.getMax());
		click(panel, R.string.btn_superado);
		assertEquals("a challenge still running is not judged", "Player #1", text(main, R.id.Turno));

		click(panel, R.string.btn_detener);
		waitForEnd();
		// Stopping early ends the run with progress left on the bar, while repeating and letting
		// the run out leaves progress 0 and the clock at 00:00.
		assertTrue(progress.getProgress() > 0);

		click(panel, R.string.btn_repetir);
		assertTrue(shown(main, R.id.MenuB));
		waitForEnd();
		assertEquals(0, progress.getProgress());
		assertEquals("00:00", text(main, R.id.textView2));
	}

	/** The timer ticks on its own thread in real time; its ticks run on the main looper. */
	private void waitForEnd() throws InterruptedException
	{
		// Polls for up to six seconds, sleeping 100 ms so the timer thread advances, then running
		// what it posted to the main looper.
		for(int i = 0; i < 60 && !shown(main, R.id.MenuC); i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shown(main, R.id.MenuC));
		assertFalse(shown(main, R.id.MenuB));
		assertTrue(shown(main, R.id.seekBar1));
	}

	@Test
	public void aPassedChallengeGivesTheTurnToTheOtherPlayerAndDealsANewGame()
	{
		click(panel, R.string.btn_superado);
		assertEquals("1", text(main, R.id.Ronda));
		assertEquals("Player #2", text(main, R.id.Turno));
		assertEquals("iniciarJuego", prefs("Main").getString("_etapa", null));
		idle(10000);
		assertEquals("waitPlay", prefs("Main").getString("_etapa", null));
		// Finds the first dealt slot, the first one whose stored card index is not -1.
		int first = 0;
		while(prefs("Main").getInt("_num_carta_" + first, -1) < 0) first++;
		assertTrue("the player whose turn it is is named first",
			prefs("Main").getString("_subtitle_carta_" + first, "").startsWith("Player #2"));

		click(panel, R.string.btn_superado);
		idle(10000);
		// Once both players have passed, round 2 begins with Player #1.
		assertEquals("2", text(main, R.id.Ronda));
		assertEquals("Player #1", text(main, R.id.Turno));
	}

	@Test
	public void aFailedChallengeDealsAPaymentCardForTheNextPlayerAndPaidDealsANewGame()
	{
		// A failed challenge hands the turn to Player #2, and after the delay the game waits in
		// waitPago with only the slot 5 payment card face up, named for that player; Paid then
		// deals a normal game.
		click(panel, R.string.btn_no_superado);
		assertEquals("Player #2", text(main, R.id.Turno));
		idle(10000);
		assertEquals("waitPago", prefs("Main").getString("_etapa", null));
		assertEquals(main.getString(R.string.play_2), ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.btn_pago_realizado), text(main, R.id.btnContinuar));
		String[] payment = main.getResources().getStringArray(R.array.card_payment);
		int card = prefs("Main").getInt("_num_carta_5", -1);
		assertEquals("Player #2: " + payment[card], cardsUp(main).get(0));
		assertEquals(1, cardsUp(main).size());

		main.findViewById(R.id.btnContinuar).performClick();
		idle(10000);
		assertEquals("waitPlay", prefs("Main").getString("_etapa", null));
		assertFalse(cardsUp(main).isEmpty());
	}
}
