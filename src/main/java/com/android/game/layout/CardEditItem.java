/*
 * Edits one card received as a Carta parcelable in the "item" extra, with check boxes for its
 * enabled and hot flags and, depending on IsEditable, either an editable text box or a scrollable
 * read-only HTML view. Create turns stored break tags into newlines for editing. save reverses
 * that for multiline cards, or turns newlines into spaces for single-line ones, collapses repeated
 * spaces and returns the card as the result. Saving an editable card needs GameShop.is_purchased;
 * otherwise a question dialog offers the Shop screen.
 */
package com.android.game.layout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.TelleTor.R;
import com.android.game.helper.Alert;
import com.android.game.helper.Carta;
import com.android.game.helper.GameShop;

public class CardEditItem extends Activity 
{
	private Carta _item = null;
	private CheckBox _checkBox1;
	private CheckBox _checkBox2;
	private EditText _editText1;
	private TextView _textView1;
	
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
		
		state.putBoolean("enabled", _checkBox1.isChecked());
		state.putBoolean("hot", _checkBox2.isChecked());
		// Only editable cards store their text here, because read-only text comes back unchanged
		// from the intent extra.
		if(_item.IsEditable) state.putString("text", _editText1.getText().toString());
	}
	
	/**
	 * Must run after _item is read from the intent, because it overwrites the card's flags and
	 * text; a null bundle, as on first creation, keeps the intent's values.
	 */
	private void RestoreState(Bundle state) {
		if (state != null) {
			_item.IsEnabled = state.getBoolean("enabled");
			_item.IsHot = state.getBoolean("hot");
			if(_item.IsEditable) _item.Text = state.getString("text");
		}
	}
	
	private void Create(Bundle savedInstanceState)
	{
		setContentView(R.layout.editor_edit_item);
		_checkBox1 = (CheckBox)findViewById(R.id.checkBox1);
		_checkBox2 = (CheckBox)findViewById(R.id.checkBox2);
		_editText1 = (EditText)findViewById(R.id.editText1);
		_textView1 = (TextView)findViewById(R.id.textView1);
		// The caller must supply a Carta under "item"; its Baraja field indexes the card_list
		// array for the title.
		_item = getIntent().getExtras().getParcelable("item");
		RestoreState(savedInstanceState);
		
		String[] list = getResources().getStringArray(R.array.card_list);
		String title = list[_item.Baraja];
		((TextView)findViewById(R.id.title)).setText(title);
		
		// Only on first creation, since restored text was saved from the edit box and already
		// holds newlines. The eight replacements cover spellings of the break tag in both cases,
		// e.g. "a<BR/>b" becomes "a" newline "b".
		if(savedInstanceState == null && _item.IsEditable) {
			String text = _item.Text;
			text = text.replace("<br />", "\n");
			text = text.replace("<br/>", "\n");
			text = text.replace("<br>", "\n");
			text = text.replace("</br>", "\n");
			text = text.replace("<BR />", "\n");
			text = text.replace("<BR/>", "\n");
			text = text.replace("<BR>", "\n");
			text = text.replace("</BR>", "\n");
			_item.Text = text;
		}
		
		_checkBox1.setChecked(_item.IsEnabled);
		_checkBox2.setChecked(_item.IsHot);
		if(_item.IsEditable) _editText1.setText(_item.Text);
		else {
			// Read-only text is rendered as HTML, so break tags show as line breaks; the scrolling
			// movement method lets long text scroll inside the view.
			_textView1.setText(Html.fromHtml(_item.Text));
			_textView1.setMovementMethod(new ScrollingMovementMethod());
		}
		_editText1.setVisibility(_item.IsEditable ? View.VISIBLE : View.GONE);
		_textView1.setVisibility(!_item.IsEditable ? View.VISIBLE : View.GONE);
		
		// Tapping the label next to each check box toggles that box as well.
		findViewById(R.id.checkBoxText1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				_checkBox1.setChecked(!_checkBox1.isChecked());
			}
		});
		
		findViewById(R.id.checkBoxText2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				_checkBox2.setChecked(!_checkBox2.isChecked());
			}
		});
	}
	
	private void Resume()
	{	
	}
	
	private void save() {
		if(_item.IsEditable) {
			String buf;
			if(_item.IsMultiline) {
				// Trim runs before the space collapse; multiline cards keep line breaks as "<br
				// />", which CardEditList renders with Html.fromHtml.
				buf = _editText1.getText().toString().replace("\n", "<br />").trim();
			}
			else buf = _editText1.getText().toString().replace("\n", " ").trim();
			// Each pass replaces non-overlapping pairs, so a run shrinks gradually, e.g. five
			// spaces become three, then two, then one; the loop repeats until no pair is left.
			do {
				buf = buf.replace("  ", " ");
			} while(buf.contains("  "));
			// A card left blank is cleared and forced disabled and not hot, which matches the
			// list's rule that empty cards can't be enabled.
			if(buf.compareTo("") == 0) {
				_item.Text = "";
				_item.IsEnabled = false;
				_item.IsHot = false;
			} else {
				_item.Text = buf;
				_item.IsEnabled = _checkBox1.isChecked();
				_item.IsHot = _checkBox2.isChecked();
			}
		} else {
			_item.IsEnabled = _checkBox1.isChecked();
			_item.IsHot = _checkBox2.isChecked();
		}
		Intent intent = new Intent();
		intent.putExtra("item", _item);
		// RESULT_FIRST_USER is 1, positive, so CardEditList.endEdit takes the card; OnAnterior
		// finishes without a result, giving RESULT_CANCELED (0), which the list ignores.
		setResult(Activity.RESULT_FIRST_USER, intent);
		finish();
	}
	
	public void OnAnterior(View v)
	{
		finish();
	}
	
	public void OnGuardar(View v)
	{
		// Read-only cards save without the purchase check. For editable cards, if the dialog leads
		// to the Shop, nothing is saved, so the user must press save again after returning.
		if(_item.IsEditable && !GameShop.is_purchased) {
    		Alert.question(this, R.string.card_6, R.string.btn_comprar, R.string.no, new DialogInterface.OnClickListener() {		
    			public void onClick(DialogInterface dialog, int which) {
    				Intent intent = new Intent(CardEditItem.this, Shop.class);
    				startActivityForResult(intent, 0);
    			}
    		}, null);
    	} else save();
	}
}
