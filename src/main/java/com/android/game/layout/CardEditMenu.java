/*
 * Shows the deck names from the card_list string array as a list, and a tap starts CardEditList
 * with the tapped row's zero-based position under the "baraja" extra; OnAnterior, which a layout
 * button can call, closes the screen.
 */
package com.android.game.layout;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.TelleTor.R;

/**
 * Lists the decks of card_list. Tapping one opens CardEditList with its position as the "baraja"
 * extra.
 */
public class CardEditMenu extends ListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Create(savedInstanceState);
	}
    
	@Override
	public void onResume() 
	{
		super.onResume();
		Resume();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Intent intent = new Intent(this, CardEditList.class);
		// The position indexes card_list, so the fourth row (position 3) sends baraja 3 and opens
		// that deck's cards.
		intent.putExtra("baraja", position);
		startActivity(intent);
	}
	
	private void Create(Bundle savedInstanceState)
	{
		setContentView(R.layout.editor_menu);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.editor_menu_child, R.id.textLine1,
				getResources().getStringArray(R.array.card_list)));
	}
	
	private void Resume()
	{	
	}
	
	public void OnAnterior(View v)
	{
		finish();
	}
}
