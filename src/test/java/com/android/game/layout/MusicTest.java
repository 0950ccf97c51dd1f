/*
 * Tests the Music settings screen and GameMusic together: a file chooser dialog over external
 * storage, the saved music path and alert choice in the "GameMusic" preferences, and how a running
 * challenge timer plays them. GameMusic's private static fields _mp and _soundPool are read by
 * reflection to see what played. ShadowMediaPlayer is told beforehand which paths can be played
 * and which throw.
 */
package com.android.game.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.TelleTor.GameTestBase;
import com.TelleTor.Main;
import com.TelleTor.R;
import com.android.game.helper.GameMusic;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The music and alert settings, and the timer that uses them. */
public class MusicTest extends GameTestBase
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		for(int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView)list.getAdapter().getView(i, null, list)).getText().toString());
		return rows;
	}

	@Test
	public void theFileChooserListsFoldersFirstGoesUpAndPicksAFile() throws Exception
	{
		File root = folder.newFolder("sd");
		new File(root, "b").mkdir();
		new File(root, "A").mkdir();
		new File(root, "b/x.ogg").createNewFile();
		new File(root, "z.mp3").createNewFile();
		new File(root, "a.mp3").createNewFile();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		Music music = Robolectric.buildActivity(Music.class).setup().get();

		music.findViewById(R.id.button1).performClick();
		ListView list = dialog().getListView();
		// Rows start with ".." and list folders before files, each group in name order.
		assertEquals(List.of("..", "A", "b", "a.mp3", "z.mp3"), rows(list));
		// Row 2 is folder b and opens it, and row 0 ".." goes back up; row 4 in the root picks
		// z.mp3, closes the dialog and puts its absolute path in textFile.
		list.performItemClick(null, 2, 0);
		assertEquals(List.of("..", "x.ogg"), rows(list));
		list.performItemClick(null, 0, 0);
		assertEquals(List.of("..", "A", "b", "a.mp3", "z.mp3"), rows(list));
		list.performItemClick(null, 4, 0);
		assertFalse(dialog().isShowing());
		assertEquals(new File(root, "z.mp3").getAbsolutePath(), text(music, R.id.textFile));
	}

	private static Object field(String name) throws Exception
	{
		Field field = GameMusic.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	@Test
	public void theSettingsAreSavedAndTheTimerPlaysThem() throws Exception
	{
		String song = "/sdcard/song.mp3";
		// Registers a 60-second track for the path so the player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
		prefs("GameMusic").edit().putString("game_music", "/sdcard/old.mp3").commit();
		Music music = Robolectric.buildActivity(Music.class).setup().get();
		// A saved music path preselects radioButton2, and button2 empties the path field.
		assertTrue(((RadioButton)music.findViewById(R.id.radioButton2)).isChecked());
		music.findViewById(R.id.button2).performClick();
		assertEquals("", text(music, R.id.textFile));
		((TextView)music.findViewById(R.id.textFile)).setText(song);
		// radioButtonText3 picks the third alert, stored as game_sound_alert 2; when the timer
		// stops, silbido must play and gong must not.
		music.findViewById(R.id.radioButtonText3).performClick();
		assertFalse(((RadioButton)music.findViewById(R.id.radioButton2)).isChecked());
		music.findViewById(R.id.btnContinuar).performClick();
		assertTrue(music.isFinishing());
		assertEquals(song, prefs("GameMusic").getString("game_music", null));
		assertEquals(2, prefs("GameMusic").getInt("game_sound_alert", -1));

		Main main = startMain().get();
		deal(main);
		main.findViewById(R.id.btnContinuar).performClick();
		click(main.findViewById(R.id.MenuA), R.string.btn_iniciar);
		MediaPlayer player = (MediaPlayer)field("_mp");
		assertTrue(player.isPlaying());
		click(main.findViewById(R.id.playPanel), R.string.btn_detener);
		// The player stops on later main-looper work, so the loop sleeps and idles for up to three
		// seconds.
		for(int i = 0; i < 30 && player.isPlaying(); i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(player.isPlaying());
		SoundPool alert = (SoundPool)field("_soundPool");
		assertTrue(shadowOf(alert).wasResourcePlayed(R.raw.silbido));
		assertFalse(shadowOf(alert).wasResourcePlayed(R.raw.gong));
	}

	@Test
	public void musicThatCannotBeOpenedIsDroppedAndTheAlertStillSounds() throws Exception
	{
		// A device throws from start() on a player that was never prepared.
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		// The path throws IOException when set, and with ASSERT an unprepared start fails the
		// test; both start/stop runs must still play gong, twice in all.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp3"), new IOException());
		prefs("GameMusic").edit().putString("game_music", "/sdcard/gone.mp3").commit();
		GameMusic.start(context());
		GameMusic.stop();
		GameMusic.start(context());
		GameMusic.stop();
		assertEquals(2, shadowOf((SoundPool)field("_soundPool")).getResourcePlaybacks(R.raw.gong).size());
	}

	@Test
	public void anAlertTurnedOffIsSilentAndTurnedOnAgainSoundsTheNewChoice() throws Exception
	{
		GameMusic.start(context());
		// The pool from the first start is kept to check that alert 0 plays nothing; after
		// switching to alert 2 the field is read afresh.
		SoundPool gong = (SoundPool)field("_soundPool");
		prefs("GameMusic").edit().putInt("game_sound_alert", 0).commit();
		GameMusic.start(context());
		GameMusic.stop();
		assertFalse(shadowOf(gong).wasResourcePlayed(R.raw.gong));
		prefs("GameMusic").edit().putInt("game_sound_alert", 2).commit();
		GameMusic.start(context());
		GameMusic.stop();
		assertTrue(shadowOf((SoundPool)field("_soundPool")).wasResourcePlayed(R.raw.silbido));
	}
}
