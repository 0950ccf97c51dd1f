/*
 * Edits two settings in the "GameMusic" preferences: a music file path picked through ChooseFile
 * and an alert-sound choice from 0 to 2 shown as three radio buttons. Create loads both values,
 * and only OnContinuar writes them back, then calls GameMusic.destroy; OnAnterior leaves without
 * saving.
 */
package com.android.game.layout;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.TelleTor.R;
import com.android.game.helper.ChooseFile;
import com.android.game.helper.GameMusic;

public class Music extends Activity {
	private TextView _textFile;
	private RadioButton _radioButton1;
	private RadioButton _radioButton2;
	private RadioButton _radioButton3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Create(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Resume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void Create(Bundle savedInstanceState) {
		setContentView(R.layout.music);
		_textFile = (TextView)findViewById(R.id.textFile);
		_radioButton1 = (RadioButton)findViewById(R.id.radioButton1);
		_radioButton2 = (RadioButton)findViewById(R.id.radioButton2);
		_radioButton3 = (RadioButton)findViewById(R.id.radioButton3);
		
		SharedPreferences settings = getSharedPreferences("GameMusic", MODE_PRIVATE);
		_textFile.setText(settings.getString("game_music", ""));
		// A missing setting defaults to 1, which selects the second button.
		int sound = settings.getInt("game_sound_alert", 1);
		
		_radioButton1.setChecked(sound == 0);
		_radioButton2.setChecked(sound == 1);
		_radioButton3.setChecked(sound == 2);
		
		// Each listener unchecks the other two when its button turns on, so one stays selected;
		// the nested uncheck calls reach listeners with isChecked false, which do nothing, so
		// there is no loop.
		_radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					_radioButton2.setChecked(false);
					_radioButton3.setChecked(false);
				}
			}
		});
		
		_radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					_radioButton1.setChecked(false);
					_radioButton3.setChecked(false);
				}
			}
		});
		
		_radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					_radioButton1.setChecked(false);
					_radioButton2.setChecked(false);
				}
			}
		});
		
		// Tapping a label selects its radio button, which in turn clears the others through the
		// listeners above.
		findViewById(R.id.radioButtonText1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				_radioButton1.setChecked(true);
			}
		});
		
		findViewById(R.id.radioButtonText2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				_radioButton2.setChecked(true);
			}
		});
		
		findViewById(R.id.radioButtonText3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				_radioButton3.setChecked(true);
			}
		});
	}
	
	private void Resume()
	{	
	}
	
	public void OnChooseFile(View v)
	{
		// The picker callback only updates the shown path; nothing is stored until OnContinuar.
		new ChooseFile(this, new ChooseFile.Result() {
			public void onChooseFile(String filename) {
				_textFile.setText(filename);
			}
		}, R.string.music_choose_file, R.drawable.ic_folder_parent, R.drawable.ic_folder, R.drawable.ic_file);
	}
	
	/**
	 * Clearing the text stores an empty path when the user continues.
	 */
	public void OnDeleteFile(View v) {
		_textFile.setText("");
	}
	
	public void OnAnterior(View v)
	{
		finish();
	}
	
	public void OnContinuar(View v)
	{
		// Maps the selection back to 0, 1 or 2; with no button checked the value stays 0, and a
		// later check wins if more than one is checked.
		int sound = 0;
		if(_radioButton2.isChecked()) sound = 1;
		if(_radioButton3.isChecked()) sound = 2;
		
		SharedPreferences settings = getSharedPreferences("GameMusic", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("game_music", _textFile.getText().toString());
		editor.putInt("game_sound_alert", sound);
		editor.commit();
		
		// Called only after the new settings are committed.
		GameMusic.destroy();
		
		finish();
	}
}
