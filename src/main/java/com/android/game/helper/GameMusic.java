/*
 * Plays looping background music while a round runs and an optional one-shot alert sound when it
 * ends, using static players that all callers share. prepare reads the "GameMusic" preferences,
 * and start calls it only while no music player exists. stop pauses the music and fires the alert.
 * destroy releases both players, so the next start reads the settings again.
 */
package com.android.game.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public final class GameMusic
{
	private static MediaPlayer _mp = null;

	private static SoundPool _soundPool = null;
	private static int _sound = 0;
	private static int _stream = 0;
	/**
	 * True between start and the next stop, so the alert sounds only for a stop that follows a
	 * start.
	 */
	private static boolean _started = false;

	private static void prepare(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("GameMusic", Context.MODE_PRIVATE);
		
		int gong = context.getResources().getIdentifier("gong", "raw", context.getPackageName());
		int silbido = context.getResources().getIdentifier("silbido", "raw", context.getPackageName());
		
		try
		{
			String music = settings.getString("game_music", "");
			
			// An empty "game_music" path means no music, and any existing player is released.
			// A player that cannot be opened or prepared is released too, and the alert setup below
			// still runs.
			if(music.compareTo("") != 0)
			{
				if(_mp == null)
				{
					_mp = new MediaPlayer();
					_mp.setDataSource(music);
					_mp.setLooping(true);
					_mp.prepare();
				}
			}
			else
			{
				if(_mp != null)
				{
					_mp.release();
					_mp = null;
				}
			}
		}
		catch (Exception e)
		{
			if(_mp != null)
			{
				_mp.release();
				_mp = null;
			}
		}
		
		// 0 turns the alert off, 1 loads the raw "gong" sound and 2 the raw "silbido" sound, while
		// other values leave the pool as it is. A pool that is already loaded is kept, so
		// switching between 1 and 2 takes effect only after the pool is released.
		int id = settings.getInt("game_sound_alert", 1);

		switch(id)
		{
		case 0:				  
			if(_soundPool != null)
			{
				_soundPool.release();
				_soundPool = null;
				_sound = 0;
			}
			break;

		case 1:
			if(_soundPool == null)
			{
				_soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
				_sound = _soundPool.load(context, gong, 1);
			}
			break;

		case 2:		
			if(_soundPool == null)
			{
				_soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
				_sound = _soundPool.load(context, silbido, 1);
			}
			break;		
		}
	}
	
	public static void destroy()
	{
		if(_mp != null)
		{
			_mp.stop();
			_mp.release();
			_mp = null;
		}
		
		if(_soundPool != null)
		{
			_soundPool.stop(_stream);
			_soundPool.release();
			_soundPool = null;
			_sound = 0;
		}
	}
	
	public static void start(Context context)
	{
		if(_mp == null)
			prepare(context);
		
		if(_mp != null)
			_mp.start();
	
		// Silences an alert that is still sounding from the previous stop.
		if(_soundPool != null)
			_soundPool.stop(_stream);
		
		_started = true;
	}
	
	public static void stop()
	{
		if(_mp != null)
			_mp.pause();

		// _sound is set back to 0 wherever the pool is released, so a nonzero _sound means the
		// pool exists. The returned stream id is kept so that start and destroy can stop this
		// alert.
		if(_sound != 0 && _started)
			_stream = _soundPool.play(_sound, 1.0f, 1.0f, 1, 0, 1.0f); 
		
		_started = false;
	}
}
