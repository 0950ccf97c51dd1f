/*
 * Gives every Robolectric test of the game a shared base. Static shop, music and owned-SKU state
 * is cleared before and after each test. Static helpers read preferences, advance the main
 * looper's clock, fetch the latest dialog, and find and click views by their text. startMain and
 * deal walk Main through the opening Buy / Continue choice and a first deal, and cardsUp reads
 * which cards lie face up on the board, so subclasses can assert on game state without repeating
 * these steps.
 */
package com.TelleTor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.game.helper.CartaView;
import com.android.game.helper.GameMusic;
import com.android.game.helper.GameShop;
import com.android.vending.billing.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Resets the app's static state and drives Main as a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	/**
	 * Runs both before and after each test because GameShop, GameMusic and IabHelper.ownedSkus
	 * keep static state that would otherwise carry into the next test in the same JVM.
	 */
	@Before
	@After
	public void resetStatics()
	{
		GameShop.close();
		GameMusic.destroy();
		IabHelper.ownedSkus.clear();
	}

	protected static Context context()
	{
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs(String name)
	{
		return context().getSharedPreferences(name, 0);
	}

	protected static void idle(long millis)
	{
		// Advances the paused main looper's clock by millis and runs each task that falls due in
		// that span, so delayed posts complete without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static AlertDialog dialog()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog is shown", dialog);
		return dialog;
	}

	/** Marks the editor owned in the billing stand-in and lets the shop find it. */
	protected static void ownEditor()
	{
		// The listener does nothing because only the shop's owned state matters to the callers.
		IabHelper.ownedSkus.add("editor.atrevimientos");
		GameShop.open(context(), new GameShop.GameShopOpenListener() {
			public void onBuy() {}
			public void onContinue() {}
		});
	}

	/** Starts Main and, when the shop offers Buy / Continue, answers Continue. */
	protected static ActivityController<Main> startMain()
	{
		// Read before Main is built: the Buy / Continue dialog is expected only if the shop was
		// not yet open, and item 1 (Continue) is clicked only when no purchase is recorded.
		boolean offered = !GameShop.is_opened;
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		idle(100);
		if(offered && !GameShop.is_purchased) shadowOf(dialog()).clickOnItem(1);
		idle(100);
		return controller;
	}

	/** The texts of the cards face up on Main's board. */
	protected static List<String> cardsUp(Activity main)
	{
		List<String> texts = new ArrayList<String>();
		// The board is the first child of the gameView container, and only its CartaView children
		// are read.
		ViewGroup board = (ViewGroup)((ViewGroup)main.findViewById(R.id.gameView)).getChildAt(0);
		for(int i = 0; i < board.getChildCount(); i++)
			if(board.getChildAt(i) instanceof CartaView)
			{
				CartaView card = (CartaView)board.getChildAt(i);
				// A card counts only when both the card and its faceUp part are visible, and it is
				// reported as "subtitle: text".
				if(card.getVisibility() == View.VISIBLE && card.faceUp.getVisibility() == View.VISIBLE)
					texts.add(card.subtitle.getText() + ": " + card.text.getText());
			}
		return texts;
	}

	/** From the board's start, deals a game and waits until it is on the table. */
	protected static void deal(Activity main)
	{
		main.findViewById(R.id.btnContinuar).performClick();
		// Ten seconds of looper time lets the deal's delayed steps run to the end.
		idle(10000);
	}

	protected static String text(Activity activity, int id)
	{
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity activity, int id)
	{
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks the view under root whose text is the given string. */
	protected static void click(View root, int stringId)
	{
		View view = find(root, root.getContext().getString(stringId));
		assertNotNull("a view reads " + root.getContext().getString(stringId), view);
		view.performClick();
	}

	protected static void click(Activity activity, int stringId)
	{
		click(activity.getWindow().getDecorView(), stringId);
	}

	/**
	 * Depth-first search returning the first TextView, buttons included, whose text equals the
	 * string exactly, or null when none matches.
	 */
	private static View find(View view, String text)
	{
		if(view instanceof TextView && ((TextView)view).getText().toString().equals(text)) return view;
		if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				View found = find(((ViewGroup)view).getChildAt(i), text);
				if(found != null) return found;
			}
		return null;
	}
}
