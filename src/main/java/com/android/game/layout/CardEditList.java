/*
 * Lists the cards of one deck, chosen by the "baraja" extra and loaded by Carta.load from the
 * "Cards" preferences plus default and hot string arrays. Each row shows the enabled state, a hot
 * or soft icon and the text. Tapping the icon or check box toggles enabled, and tapping the row or
 * its edit button opens CardEditItem, whose returned card replaces the entry at its Index. Bulk
 * options enable or disable by soft/hot or pick five at random, and countItems refreshes the
 * "enabled / non-empty" counter after every change. Continuing needs at least five enabled cards
 * and a purchase before the cards are written back.
 */
package com.android.game.layout;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelleTor.R;
import com.android.game.helper.Alert;
import com.android.game.helper.Carta;
import com.android.game.helper.GameShop;

import java.util.ArrayList;
import java.util.Random;

public class CardEditList extends ListActivity
{
	private String _title;
	private ArrayList<Carta> _items;
	private MyAdapter _adapter;
	/**
	 * Deck index from the intent; it selects the title and the resource arrays in loadItems.
	 */
	private int _baraja = 0;
	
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
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		
		// Each card's changeable fields are saved under keys carrying its list position, e.g.
		// "Text_3"; RestoreState reads them back by position over the list that loadItems rebuilt.
		for(int i = 0; i < _items.size(); i++) {
			state.putBoolean(String.format("IsHot_%d", i), _items.get(i).IsHot);
			state.putBoolean(String.format("IsEnabled_%d", i), _items.get(i).IsEnabled);
			state.putString(String.format("Text_%d", i), _items.get(i).Text);
		}
	}
	
	/**
	 * Runs after loadItems so _items exists; a null bundle keeps the loaded values.
	 */
	private void RestoreState(Bundle state) {
		if (state != null) {
			for(int i = 0; i < _items.size(); i++) {
				_items.get(i).IsHot = state.getBoolean(String.format("IsHot_%d", i));
				_items.get(i).IsEnabled = state.getBoolean(String.format("IsEnabled_%d", i));
				_items.get(i).Text = state.getString(String.format("Text_%d", i));
			}
        }
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a positive result code carries an edited card; a cancelled editor (0) leaves the
		// list unchanged.
		if(resultCode > 0) endEdit(data);
	}
	
	private void beginEdit(int index) {
		Intent intent = new Intent(this, CardEditItem.class);
		intent.putExtra("item", _items.get(index));
		startActivityForResult(intent, 0);
	}
	
	private void endEdit(Intent data) {
		Carta item = data.getParcelableExtra("item");
		// item.Index puts the edited card back into its own slot; the list is then passed to
		// Carta.addEmptyItem before the adapter redraws and the row is scrolled into view.
		_items.set(item.Index, item);
		Carta.addEmptyItem(_items);
		_adapter.notifyDataSetChanged();
		setSelection(item.Index);
		countItems();
	}
	
	/**
	 * Reads the activity's _items directly; getItem and getItemId return placeholders, so rows
	 * reach their card only through ViewHolder.position.
	 */
	public static class MyAdapter extends BaseAdapter {
		private CardEditList _context;	
		private Drawable _drawable_hot;
		private Drawable _drawable_soft;
	    
		public MyAdapter(CardEditList context) {
			_context = context;
			_drawable_hot = context.getResources().getDrawable(R.drawable.ic_hot_vertical);
			_drawable_soft = context.getResources().getDrawable(R.drawable.ic_soft_vertical);
	    }

		public int getCount() {
			return _context._items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
		
		static class ViewHolder {
			int position;
			ImageView imageView1;
			CheckBox checkBox1;
			TextView textView1;
			ImageButton button1;
		}
		
		/**
		 * Listeners are attached once per inflated view and read holder2.position when clicked;
		 * since position is rewritten on every bind, a recycled row acts on the card it currently
		 * shows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {	
			ViewHolder holder;
			if (convertView == null) {			
				convertView = LayoutInflater.from(_context).inflate(R.layout.editor_list_items_child, null);
				holder = new ViewHolder();
				holder.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
				holder.checkBox1 = (CheckBox)convertView.findViewById(R.id.checkBox1);
				holder.textView1 = (TextView)convertView.findViewById(R.id.textView1);
				holder.button1 = (ImageButton)convertView.findViewById(R.id.button1);
				
				final ViewHolder holder2 = holder;
				holder.imageView1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Empty cards can't be toggled, matching the empty-text skip in the bulk
						// enable options.
						if(_context._items.get(holder2.position).Text.compareTo("") == 0) return;
						_context._items.get(holder2.position).IsEnabled = !_context._items.get(holder2.position).IsEnabled;
						_context.countItems();
						notifyDataSetChanged();
					}
				});
				
				holder.checkBox1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if(_context._items.get(holder2.position).Text.compareTo("") == 0) return;
						_context._items.get(holder2.position).IsEnabled = !_context._items.get(holder2.position).IsEnabled;
						_context.countItems();
						notifyDataSetChanged();
					}
				});
				
				// Row and edit button both open the editor; the button is hidden for non-editable
				// cards, but the row still opens them in read-only form.
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						_context.beginEdit(holder2.position);
					}
				});
				
				holder.button1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						_context.beginEdit(holder2.position);
					}
				});

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.position = position;
			holder.checkBox1.setChecked(_context._items.get(position).IsEnabled);
			holder.textView1.setText(Html.fromHtml(_context._items.get(position).Text));
			holder.imageView1.setImageDrawable(_context._items.get(position).IsHot ? _drawable_hot : _drawable_soft);
			holder.button1.setVisibility(_context._items.get(position).IsEditable ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
	
	private void loadItems() {
		_baraja = getIntent().getExtras().getInt("baraja");
		
		_title = getResources().getStringArray(R.array.card_list)[_baraja];
		
		SharedPreferences prefs = getSharedPreferences("Cards", MODE_PRIVATE);		
		
		// These three arrays are indexed in parallel by _baraja and have six entries each, so the
		// deck index must be 0 to 5. Decks 3 and 4 use separate hot arrays while the others pass
		// the same array twice, and only deck 4 is multiline.
		final int[] res_default = {R.array.card_posture_1, R.array.card_posture_2, R.array.card_action, R.array.card_where, R.array.card_dare, R.array.card_payment};
		String[] text_default = getResources().getStringArray(res_default[_baraja]);
		
		final int[] res_hot = {R.array.card_posture_1, R.array.card_posture_2, R.array.card_action, R.array.card_where_hot, R.array.card_dare_hot, R.array.card_payment};
		String[] text_hot = getResources().getStringArray(res_hot[_baraja]);
		
		final boolean[] is_multiline = {false, false, false, false, true, false};
		
		_items = Carta.load(prefs, _baraja, text_default, text_hot, is_multiline[_baraja]);
	}
	
	private void commitItems() {
		// With fewer than five enabled cards an alert is shown and the screen stays open.
		if(countItems() < 5) {
			Alert.show(this, R.string.card_3, R.string.btn_aceptar, null);
		}
		else if(!GameShop.is_purchased) {
    		Alert.singleChoice(this, false, R.string.choose_option, 
    			getResources().getStringArray(R.array.shop_buy_continue),
    			new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			// Only the first choice opens the Shop; any other choice just closes the
		    			// dialog without saving.
		    			if(which == 0) {
		    				Intent intent = new Intent(CardEditList.this, Shop.class);
		    				startActivityForResult(intent, 0);    				
		    			}
		    		}
    		});
    	} else {	
			SharedPreferences prefs = getSharedPreferences("Cards", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			// Every card writes into one shared editor, and a single commit stores them all.
			for(int i = 0; i < _items.size(); i++) {
				_items.get(i).commit(editor);
			}
			
			editor.commit();
			
			finish();
    	}
	}
	
	/**
	 * Counts enabled cards and non-empty cards and shows them as e.g. "5 / 12"; callers use the
	 * returned enabled count.
	 */
	private int countItems() {
		int cantPlus = 0;
		int cantMax = 0;
		for(int i = 0; i < _items.size(); i++) {
			if(_items.get(i).IsEnabled) cantPlus++;
			if(_items.get(i).Text.compareTo("") != 0) cantMax++;
		}
		((TextView)findViewById(R.id.textView1)).setText(String.format("%d / %d", cantPlus, cantMax));
		return cantPlus;
	}
	
	/**
	 * loadItems must come before RestoreState, and the layout must be set before the adapter and
	 * title. The counter itself is filled by Resume, once textView1 exists.
	 */
	private void Create(Bundle savedInstanceState)
	{
		loadItems();
		RestoreState(savedInstanceState);
		
		setContentView(R.layout.editor_list_items);
		_adapter = new MyAdapter(this);		
		setListAdapter(_adapter);

		((TextView)findViewById(R.id.title)).setText(_title);
	}
	
	private void Resume()
	{	
		countItems();
	}
	
	/**
	 * Clears every card, then runs up to five rounds that each enable the n-th available card,
	 * available meaning non-empty and still disabled. E.g. with three available and n = 2, the
	 * second such card in list order is enabled. It stops early when none are left, so fewer than
	 * five cards are enabled if fewer than five are non-empty.
	 */
	public void OnRandom() {
		for(int i = 0; i < _items.size(); i++) _items.get(i).IsEnabled = false;
		Random rnd = new Random();
		for(int i = 0; i < 5; i++) {
			int disponibles = 0;
			for(int j = 0; j < _items.size(); j++) {
				if(_items.get(j).Text.compareTo("") == 0) continue;
				if(!_items.get(j).IsEnabled) disponibles++;
			}
			if(disponibles < 1) break;
			int n = rnd.nextInt(disponibles)+1;
			int index = 0;
			for(int j = 0; j < _items.size(); j++) {
				if(_items.get(j).Text.compareTo("") == 0) continue;
				if(!_items.get(j).IsEnabled) index++;
				else continue;
				if(index == n) {
					_items.get(j).IsEnabled = true;
					break;
				}
			}
		}
		_adapter.notifyDataSetChanged();
		countItems();
	}
	
	public void OnEnableAll() {
		for(int i = 0; i < _items.size(); i++) {
			if(_items.get(i).Text.compareTo("") == 0) continue;
			_items.get(i).IsEnabled = true;
		}
		_adapter.notifyDataSetChanged();
		countItems();
	}
	
	/**
	 * The soft and hot enable options only add cards; cards already enabled stay enabled.
	 */
	public void OnEnableSoft() {
		for(int i = 0; i < _items.size(); i++) {
			if(_items.get(i).Text.compareTo("") == 0) continue;
			if(!_items.get(i).IsHot) _items.get(i).IsEnabled = true;
		}
		_adapter.notifyDataSetChanged();
		countItems();
	}
	
	public void OnEnableHot() {
		for(int i = 0; i < _items.size(); i++) {
			if(_items.get(i).Text.compareTo("") == 0) continue;
			if(_items.get(i).IsHot) _items.get(i).IsEnabled = true;
		}
		_adapter.notifyDataSetChanged();
		countItems();
	}
	
	public void OnDisableAll() {
		for(int i = 0; i < _items.size(); i++) _items.get(i).IsEnabled = false;
		_adapter.notifyDataSetChanged();
		countItems();
	}
	
	/**
	 * The disable options skip no empty cards, since empty cards are only set disabled.
	 */
	public void OnDisableSoft() {
		for(int i = 0; i < _items.size(); i++) {
			if(!_items.get(i).IsHot) _items.get(i).IsEnabled = false;
		}
		_adapter.notifyDataSetChanged();
		countItems();
	}
	
	public void OnDisableHot() {
		for(int i = 0; i < _items.size(); i++) {
			if(_items.get(i).IsHot) _items.get(i).IsEnabled = false;
		}
		_adapter.notifyDataSetChanged();
		countItems();
	}
	
	public void OnEnableOptions(View view) {
		Alert.singleChoice(this, true, R.string.choose_option, 
			getResources().getStringArray(R.array.card_enable_options),
			new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			// Case numbers follow the order of the card_enable_options array, so
	    			// reordering that array means reordering these cases.
	    			switch(which) {
	    			case 0: OnRandom(); break;
	    			case 1: OnEnableSoft(); break;
	    			case 2: OnEnableHot(); break;
	    			case 3: OnEnableAll(); break;
	    			case 4: OnDisableSoft(); break;
	    			case 5: OnDisableHot(); break;
	    			case 6: OnDisableAll(); break;
	    			}
	    		}
		});
	}
	
	public void OnAnterior(View v)
	{
		finish();
	}
	
	public void OnContinuar(View v)
	{
		commitItems();
	}
}
