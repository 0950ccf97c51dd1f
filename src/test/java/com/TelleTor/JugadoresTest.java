/*
 * Checks the players screen reached from Main's menu: names saved there are trimmed and reach both
 * the board's turn label and the "Main" preferences, while a blank name saves nothing and leaves
 * the screen open.
 */
package com.TelleTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class JugadoresTest extends GameTestBase
{
	@Test
	public void namesSavedFromTheMenuShowOnTheBoard()
	{
		ActivityController<Main> controller = startMain();
		Main main = controller.get();
		click(main, R.string.btn_menu);
		click(main, R.string.btn_jugadores);
		Intent intent = shadowOf(main).getNextStartedActivity();
		controller.pause().stop();

		Jugadores screen = Robolectric.buildActivity(Jugadores.class, intent).setup().get();
		// With no name saved, the first field shows the default "Player #1".
		assertEquals("Player #1", text(screen, R.id.editText1));
		((TextView)screen.findViewById(R.id.editText1)).setText("  Ana ");
		((TextView)screen.findViewById(R.id.editText2)).setText("Ben");
		screen.findViewById(R.id.btnGuardar).performClick();
		assertTrue(screen.isFinishing());

		// Hands the launch intent back to Main as a cancelled result and restarts it; the turn
		// label must then show "Ana", trimmed from "  Ana ".
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		controller.restart().resume();
		idle(100);
		assertEquals("Ana", text(main, R.id.Turno));
		assertEquals("Ben", prefs("Main").getString("_player_1", null));
	}

	@Test
	public void aBlankNameStoresNothingAndKeepsTheScreenOpen()
	{
		Jugadores screen = Robolectric.buildActivity(Jugadores.class).setup().get();
		((TextView)screen.findViewById(R.id.editText2)).setText("   ");
		screen.findViewById(R.id.btnGuardar).performClick();
		assertFalse(screen.isFinishing());
		assertNull(prefs("Main").getString("_player_0", null));
	}
}
