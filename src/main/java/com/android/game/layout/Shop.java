/*
 * Shows the purchase screen, resolving its layout and view ids by name through getIdentifier.
 * Refresh shows the text view when GameShop.is_purchased is set and the buy button otherwise; it
 * runs on creation and again from the continue callback of GameShop.commitBuy. Activity results go
 * first to GameShop.helper, and only those it doesn't handle reach the superclass.
 */
package com.android.game.layout;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.android.game.helper.GameShop;

public class Shop extends Activity {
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
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		if (!GameShop.helper.handleActivityResult(requestCode, resultCode, data)) {
        	super.onActivityResult(requestCode, resultCode, data);
        } 
	}
	
	private void Create(Bundle savedInstanceState)
	{	
		// The layout is looked up by its name at run time, so a missing "shop" layout shows up
		// only when the screen opens.
		setContentView(getResources().getIdentifier("shop", "layout", getPackageName()));
		Refresh();
	}
	
	private void Resume()
	{	
	}
	
	private void Refresh() {
		Resources resources = getResources();
		int resource_textView1 = resources.getIdentifier("textView1", "id", getPackageName());
		int resource_button1 = resources.getIdentifier("button1", "id", getPackageName());
		
		// The text view and the buy button are shown in opposite cases, so only one of them is
		// visible at a time.
		boolean value = GameShop.is_purchased;
		findViewById(resource_textView1).setVisibility(value ? View.VISIBLE : View.GONE);
		findViewById(resource_button1).setVisibility(!value ? View.VISIBLE : View.GONE);
	}
	
	public void OnAnterior(View v)
	{
		finish();
	}
	
	public void OnComprar(View v)
	{
    	GameShop.commitBuy(this, new GameShop.GameShopBuyListener() {	
			public void onContinue() {
				Refresh();
			}
		});
	}
}
