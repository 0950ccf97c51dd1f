/*
 * Drives a countdown panel. A seek bar sets a length of 3 to 60 seconds, and starting a round
 * shows a draining progress bar and a clock while GameMusic plays. Create must run first, because
 * every other method uses the views it finds. Repetir starts a MyTimerTask, whose Timer ticks
 * every 200 ms and posts to a Handler that updates the views. When time runs out or Detener has
 * been called, the task stops the music, shows the finished menu and saves the finished flag to
 * the "Main" preferences under the keys LoadState reads.
 */
package com.android.game.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.TelleTor.R;

import java.util.Timer;
import java.util.TimerTask;

public class PlayTask
{
	private FrameLayout _view = null;
	private View _playPanel = null;

	private SeekBar _playSeekBar = null;
	private ProgressBar _playProgressBar = null;
	private TextView _playReloj = null;
	/**
	 * Round length in seconds, kept within 3..60 by the seek bar listener.
	 */
	private int _play_tiempo = 30;

	private boolean _playing = false;
	private boolean _play_finished = false;
	
	/**
	 * Set by Detener and read at the next tick, so a stop takes effect within about 200 ms.
	 */
	private boolean _detener = false;

	public void Create(FrameLayout view, int resource_layout)
	{
		// The inflated panel is added to the frame, and the frame stays hidden until Mostrar.
		_playPanel = LayoutInflater.from(view.getContext()).inflate(resource_layout, null);
		_view = view;
		_view.addView(_playPanel);
		_view.setVisibility(View.GONE);
		
		_playSeekBar = (SeekBar)_playPanel.findViewById(R.id.seekBar1);
		_playProgressBar = (ProgressBar)_playPanel.findViewById(R.id.progressBar1);
		_playReloj = (TextView)_playPanel.findViewById(R.id.textView2);

		// The seek bar position is the length plus 5, so the maximum of 70 would mean 65 seconds
		// before clamping to 60. Setting the progress here does not come from the user, so nothing
		// is saved.
		_playSeekBar.setMax(70);
		_playSeekBar.setOnSeekBarChangeListener(_listenerSeek);
		_playSeekBar.setProgress(_play_tiempo + 5);
	}
	
	/**
	 * Chooses the menu from the state: MenuB while playing, MenuC after a finished round and MenuA
	 * otherwise. In every case the clock shows the full length.
	 */
	public void Mostrar()
	{
		if(_playing)
		{
			_playSeekBar.setVisibility(View.GONE);
			_playProgressBar.setVisibility(View.VISIBLE);
			
			_playPanel.findViewById(R.id.MenuA).setVisibility(View.GONE);
			_playPanel.findViewById(R.id.MenuB).setVisibility(View.VISIBLE);
			_playPanel.findViewById(R.id.MenuC).setVisibility(View.GONE);
		}
		else
		{
			if(_play_finished)
			{
				_playSeekBar.setVisibility(View.VISIBLE);
				_playProgressBar.setVisibility(View.GONE);
				
				_playPanel.findViewById(R.id.MenuA).setVisibility(View.GONE);
				_playPanel.findViewById(R.id.MenuB).setVisibility(View.GONE);
				_playPanel.findViewById(R.id.MenuC).setVisibility(View.VISIBLE);
			}
			else
			{
				_playSeekBar.setVisibility(View.VISIBLE);
				_playProgressBar.setVisibility(View.GONE);

				_playPanel.findViewById(R.id.MenuA).setVisibility(View.VISIBLE);
				_playPanel.findViewById(R.id.MenuB).setVisibility(View.GONE);
				_playPanel.findViewById(R.id.MenuC).setVisibility(View.GONE);
			}
		}

		updateReloj(_play_tiempo);
		
		_view.setVisibility(View.VISIBLE);
	}
	
	public void Ocultar()
	{
		_view.setVisibility(View.GONE);
	}
	
	public void Iniciar()
	{
		Repetir();
	}
	
	public void Detener()
	{
		_detener = true;
	}
	
	/**
	 * Does nothing while a round is running, so a second call cannot start a second timer.
	 * Clearing _detener first keeps an earlier stop request from ending the new round at its first
	 * tick.
	 */
	public void Repetir()
	{
		if(!_playing)
		{
			_playing = true;
			_play_finished = false;

			_detener = false;
			
			commit();
			
			new MyTimerTask();
		}	
	}
	
	/**
	 * Clears the finished flag and saves it; the visible menu changes only at the next Mostrar.
	 */
	public void PlayFinish()
	{
		_play_finished = false;
		
		commit();
	}

	public void SaveInstanceState(Bundle out)
	{
		out.putInt("_play_tiempo", _play_tiempo);
		out.putBoolean("_play_finished", _play_finished);
	}

	public void RestoreState(Bundle savedInstanceState)
	{
		_play_tiempo = savedInstanceState.getInt("_play_tiempo");
		_play_finished = savedInstanceState.getBoolean("_play_finished");
	}

	public void LoadState(SharedPreferences settings)
	{
		_play_tiempo = settings.getInt("_play_tiempo", 30);
		_play_finished = settings.getBoolean("_play_finished", false);
	}

	private void commit(){
		SharedPreferences settings_main = _view.getContext().getSharedPreferences("Main", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings_main.edit();

		editor.putBoolean("_play_finished", _play_finished);

		editor.commit();
	}
	
	public boolean isVisible(){ return _view.getVisibility() == View.VISIBLE; }
	
	public boolean isPlaying(){ return _playing; }
	
	private void commitTiempo()
	{
		SharedPreferences settings_main = _view.getContext().getSharedPreferences("Main", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings_main.edit();
		
		editor.putInt("_play_tiempo", _play_tiempo);
		
		editor.commit();
	}

	private SeekBar.OnSeekBarChangeListener _listenerSeek = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {}
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			if(fromUser)
			{			
				// Example: dragging to 2 gives -3, which is clamped to 3, and the bar snaps back
				// to 8.
				_play_tiempo = progress - 5;
				
				if(_play_tiempo < 3) _play_tiempo = 3;
				if(_play_tiempo > 60) _play_tiempo = 60;

				commitTiempo();
				
				_playSeekBar.setProgress(_play_tiempo + 5);
				
				updateReloj(_play_tiempo);
			}
		}
	};

	private void updateReloj(int tiempo)
	{
		// Example: 75 seconds gives m=1 and s=15, shown as "01:15".
		int m = tiempo / 60;
		int s = tiempo % 60;
		
		_playReloj.setText(String.format("%02d:%02d", m, s));
	}

	@SuppressLint("HandlerLeak")
	class MyTimerTask extends TimerTask
	{
		Timer _playTimer;
		int	_playProgress;

		public MyTimerTask()
		{
			_playPanel.findViewById(R.id.MenuA).setVisibility(View.GONE);
			_playPanel.findViewById(R.id.MenuB).setVisibility(View.VISIBLE);
			_playPanel.findViewById(R.id.MenuC).setVisibility(View.GONE);
			
			// The countdown is kept in milliseconds: 30 seconds gives 30000, drained by 200 per
			// tick over 150 ticks.
			_playProgress = _play_tiempo * 1000;

			_playProgressBar.setMax(_playProgress);
			_playProgressBar.setProgress(_playProgress);
			_playProgressBar.setVisibility(View.VISIBLE);

			_playSeekBar.setVisibility(View.GONE);
			
			GameMusic.start(_view.getContext());
			
			_playTimer = new Timer();
			// The first run comes after 200 ms and then every 200 ms, on the Timer's own thread.
			_playTimer.schedule(this, 200, 200);
		}

		@Override
		public void run()
		{
			// Runs on the Timer thread and only posts a message, so the views are changed by the
			// Handler instead.
			updateUI.sendEmptyMessage(0);
		}

		/**
		 * A Handler built without a Looper binds to the looper of the thread that constructs the
		 * task, which is the thread that called Repetir.
		 */
		private Handler updateUI = new Handler(){
			@Override
			public void dispatchMessage(Message msg)
			{
				super.dispatchMessage(msg);

				_playProgress -= 200;
				if(_playProgress < 0) _playProgress = 0;

				_playProgressBar.setProgress(_playProgress);

				// When the round ends, the clock shows the whole seconds left: 0 when time ran
				// out, or for example 12 when Detener stopped it with 12400 ms remaining.
				if(_playProgress <= 0 || _detener)
				{
					_playTimer.cancel();

					GameMusic.stop();

					updateReloj(_playProgress / 1000);

					_playSeekBar.setVisibility(View.VISIBLE);
					_playProgressBar.setVisibility(View.GONE);

					_playPanel.findViewById(R.id.MenuA).setVisibility(View.GONE);
					_playPanel.findViewById(R.id.MenuB).setVisibility(View.GONE);
					_playPanel.findViewById(R.id.MenuC).setVisibility(View.VISIBLE);
					
					_playing = false;
					_play_finished = true;
					
					commit();
				}
				else
				{
					// Adds one so the display rounds up: with 29800 ms left it still reads 00:30
					// and it shows 00:01 through the last second, so 00:00 appears only at the
					// end.
					updateReloj((_playProgress / 1000) + 1);
				}
			}
		};
	}
}
