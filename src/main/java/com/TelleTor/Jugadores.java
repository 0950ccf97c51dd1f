/*
 * Edits two player names kept in the "Main" shared preferences under _player_0 and _player_1,
 * showing "Player #1" and "Player #2" when unset. On creation, stored names are loaded, then any
 * text from saved instance state replaces them. Saving writes both trimmed names and closes; going
 * back closes without saving.
 */
package com.TelleTor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class Jugadores extends Activity {

	private TextView _text1;
	private TextView _text2;

	//CREATE, STATE, RESTORE, SAVE.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Create(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle _state){
		super.onSaveInstanceState(_state);
		_state.putString("_text1", _text1.getText().toString());
		_state.putString("_text2", _text2.getText().toString());
	}
	
	private void RestoreState(Bundle _state){
		if (_state != null){
			_text1.setText(_state.getString("_text1"));
			_text2.setText(_state.getString("_text2"));
		}
	}
	
	private void Create(Bundle _state){
		
		setContentView(R.layout.jugadores);

		_text1 = (TextView) findViewById(R.id.editText1);
		_text2 = (TextView) findViewById(R.id.editText2);
		
		SharedPreferences settings = getSharedPreferences("Main", MODE_PRIVATE);
		_text1.setText(settings.getString("_player_0","Player #1"));
		_text2.setText(settings.getString("_player_1","Player #2"));
		
		// Runs after the preference load so unsaved edits survive recreation; on first launch
		// _state is null and stored names stay.
		RestoreState(_state);
		
	}

	//BUTTONS.
	public void OnAnterior(View view) {
		finish();
	}
	
	public void OnGuardar(View view) {
		
		String text1 = _text1.getText().toString().trim();
		String text2 = _text2.getText().toString().trim();
		
		// If either trimmed name is empty, nothing is saved and the screen stays open.
		if (text1.compareTo("")!=0 && text2.compareTo("")!=0){
			
			SharedPreferences settings = getSharedPreferences("Main", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
	
			editor.putString("_player_0", text1);
			editor.putString("_player_1", text2);
			// commit writes synchronously, so the names are stored before finish closes the
			// screen.
			editor.commit();
			
			finish();
			
		}
	}
	
}
