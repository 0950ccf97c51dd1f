/*
 * Runs a two-player card game screen with six decks, each backed by its own drawables and resource
 * string array, from which a stage machine (enumEtapa) deals cards, animates them onto the board
 * and then waits for the players. Every stage change goes through commitEtapa, which writes stage,
 * game number, round and current player to the "Main" preferences and then posts runEtapa, while
 * commitCarta stores each dealt card's number, text and subtitle under the same preferences. On
 * resume the screen waits for GameShop to open, then LoadResources, LoadView and LoadTablero build
 * the board, measure the header and footer to derive a minimum and maximum scale, and RunGame
 * re-enters the saved stage. The _busy flag makes menu buttons and card sliding ignore input until
 * a waiting stage clears it, and two touch listeners slide the cards sideways or toggle an
 * expanded card-only view.
 */
package com.TelleTor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.game.helper.AnimationFlip;
import com.android.game.helper.AnimationFlipMove;
import com.android.game.helper.AnimationMove;
import com.android.game.helper.AnimationPlayer;
import com.android.game.helper.Carta;
import com.android.game.helper.CartaView;
import com.android.game.helper.GameMusic;
import com.android.game.helper.GameShop;
import com.android.game.helper.PlayTask;
import com.android.game.layout.CardEditMenu;
import com.android.game.layout.Music;
import com.android.game.layout.Shop;

import java.util.Random;

/**
 * All layout positions below are kept in an unscaled frame where one card is 480x720 units;
 * MoveView, SetCarta and AddAnimation multiply them by _scale and add half the display width, so a
 * leftMargin of 0 means the screen's horizontal center.
 */
public class Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every onCreate, including recreation after a configuration change, but only
		// restores data; views are built later from Resume once the shop channel is ready.
		Create( savedInstanceState );
	}

    @Override
    public void onDestroy(){
    	super.onDestroy();
	    // GameShop and GameMusic are used through static members, so they are shut down here once
	    // the activity is destroyed.
	    GameShop.close();
	    GameMusic.destroy();
    }

    @Override
    protected void onResume() {
    	super.onResume();
		// Resume rebuilds the content view on every resume, including the return from any child
		// activity started below.
		Resume();
    }

    @Override
    public void onPause() {
    	super.onPause();
    }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any child activity's return, whatever its request or result code, rereads the player names
    // from the "Main" preferences, so names stored under those keys while the child was open
    // appear on the next VerTurno.
    LoadPlayers();
  }

	@Override
	public void onBackPressed() {
	    // super is never called, so Back never finishes the activity; before the shop channel is
	    // open it does nothing at all.
	    if( GameShop.is_opened ) OnBack();
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Guardar estado del juego
		outState.putString( "_etapa", _etapa.toString() );
		// Bundle keys mirror the preference keys written by commitEtapa and commitCarta, with card
		// keys suffixed by the deck index 0 to 5, so RestoreState and LoadState read the same
		// names.
		outState.putInt( "_num_juego", _num_juego );
		for( int i=0; i<NUM_CARDS; i++ )
		{
			outState.putInt( String.format("_num_carta_%d", i), _num_carta[i] );
			outState.putString( String.format("_texto_carta_%d", i), _texto_carta[i] );
			outState.putString( String.format("_subtitle_carta_%d", i), _subtitle_carta[i] );
		}
		outState.putInt( "_ronda", _ronda );
		outState.putInt( "_num_player", _num_player );
		outState.putString( "_player_0", _player[0] );
		outState.putString( "_player_1", _player[1] );
		
		// Guardar estado del play panel
		if( _playTask != null )
			_playTask.SaveInstanceState( outState );
	}

  private void RestoreState( Bundle savedInstanceState )
  {
		// A null bundle means a fresh start, so state comes from persistent preferences; otherwise
		// the bundle wins, including player names, which LoadPlayers is not called for here.
		if( savedInstanceState == null )
			// Recuperar los datos del juego
			LoadState();
		else
		{
      // Recuperar el estado del juego
      _etapa = enumEtapa.valueOf( savedInstanceState.getString("_etapa") );
      _num_juego = savedInstanceState.getInt( "_num_juego" );
      for( int i=0; i<NUM_CARDS; i++ )
      {
        _num_carta[i] = savedInstanceState.getInt( String.format("_num_carta_%d", i) );
        _texto_carta[i] = savedInstanceState.getString( String.format("_texto_carta_%d", i) );
        _subtitle_carta[i] = savedInstanceState.getString( String.format("_subtitle_carta_%d", i) );
      }
      _ronda = savedInstanceState.getInt( "_ronda" );
      _num_player = savedInstanceState.getInt( "_num_player" );
      _player[0] = savedInstanceState.getString( "_player_0" );
      _player[1] = savedInstanceState.getString( "_player_1" );
			// Recuperar el estado del play panel
			_playTask.RestoreState( savedInstanceState );
		}
	}

	/*
	 * Cargar estado de la aplicación
	*/
  private void LoadState()
  {
    SharedPreferences settings = getSharedPreferences( "Main", MODE_PRIVATE );
    // Defaults for a first launch: stage waitInicio, game 0, round 0 and player 0.
    _etapa = enumEtapa.valueOf( settings.getString("_etapa", enumEtapa.waitInicio.toString()) );
    _num_juego = settings.getInt( "_num_juego", 0 );
    for( int i=0; i<NUM_CARDS; i++ )
    {
      // -1 is the no-card marker that cogerCarta, animarJuego1, animarJuego2 and
      // PosicionarCartaEnPila test with a less-than-zero check.
      _num_carta[i] = settings.getInt( String.format("_num_carta_%d", i), -1 );
      _texto_carta[i] = settings.getString( String.format("_texto_carta_%d", i), "" );
      _subtitle_carta[i] = settings.getString( String.format("_subtitle_carta_%d", i), "" );
    }
    _ronda = settings.getInt( "_ronda", 0 );
    _num_player = settings.getInt( "_num_player", 0 );
    _playTask.LoadState( settings );
    LoadPlayers();
  }	

	private void LoadPlayers()
	{
		SharedPreferences settings = getSharedPreferences( "Main", MODE_PRIVATE );
		// These literals are used only when the keys have never been written.
		_player[0] = settings.getString( "_player_0", "Player #1" );
		_player[1] = settings.getString( "_player_1", "Player #2" );
	}
	
	/**
	 * The stage and counters are written synchronously with commit() before anything runs, so a
	 * restart re-enters the stage just chosen; card fields are not written here but by
	 * commitCarta.
	 */
	private void commitEtapa( enumEtapa nuevaEtapa )
	{
		_etapa = nuevaEtapa;
		SharedPreferences.Editor editor = getSharedPreferences( "Main", MODE_PRIVATE ).edit();
		editor.putString( "_etapa", _etapa.toString() );
		editor.putInt( "_num_juego", _num_juego );
		editor.putInt( "_ronda", _ronda );
		editor.putInt( "_num_player", _num_player );
		editor.commit();
		(new Handler()).postDelayed(new Runnable()
		{
		public void run()
		{ runEtapa(); }
		}, 10);
	}
	
	/**
	 * Called after every change to one deck's card, so a restart in the middle of a deal finds
	 * each dealt card again.
	 */
	private void commitCarta( int pos )
	{
		SharedPreferences.Editor editor = getSharedPreferences( "Main", MODE_PRIVATE ).edit();
		editor.putInt( String.format("_num_carta_%d", pos), _num_carta[pos] );
		editor.putString( String.format("_texto_carta_%d", pos), _texto_carta[pos] );
		editor.putString( String.format("_subtitle_carta_%d", pos), _subtitle_carta[pos] );
		editor.commit();
	}
	
	/**
	 * Alternates players 0 and 1 and counts a round after player 1; for example player 1 in round
	 * 4 becomes player 0 in round 5.
	 */
	private void nextTurno()
	{
		_num_player++;
		if( _num_player > 1 )
		{
			// Pasar a la siguiente ronda
			_num_player = 0;
			_ronda++;
			// VerTurno shows _ronda+1, so after displayed round 32001 the display returns to 1.
			if( _ronda > 32000 ) _ronda = 0;
		}
		VerTurno();
	}

    /**
     * Four small image views per deck form its pile: pila0 holds the empty-slot image and pila1 to
     * pila3 show stacked backs, with pila2 and pila3 drawn 8 and 16 units lower.
     */
    private FrameLayout.LayoutParams[] _paramsPila0 = new FrameLayout.LayoutParams[NUM_CARDS];
    private FrameLayout.LayoutParams[] _paramsPila1 = new FrameLayout.LayoutParams[NUM_CARDS];
    private FrameLayout.LayoutParams[] _paramsPila2 = new FrameLayout.LayoutParams[NUM_CARDS];
    private FrameLayout.LayoutParams[] _paramsPila3 = new FrameLayout.LayoutParams[NUM_CARDS];
    /**
     * Five face-up positions, indexes 0 to 4, shared by all decks; LoadResources fills them and
     * SetCarta, animarJuego1-3 and animarCartaPago pick from them.
     */
    private FrameLayout.LayoutParams[] _paramsCartaFlip = new FrameLayout.LayoutParams[NUM_CARDS-1];

    /**
     * Set in LoadTablero; half of it is added to every scaled leftMargin to center the board.
     */
    private int _displayWidth = 0;
    private FrameLayout _tablero = null;
    private PlayTask _playTask = null;
    private View _viewMenu = null;
    private ViewGroup _viewGame = null;
    private CartaView[] _viewCarta = new CartaView[NUM_CARDS];
    private ImageView[] _viewPila0 = new ImageView[NUM_CARDS];
    private ImageView[] _viewPila1 = new ImageView[NUM_CARDS];
    private ImageView[] _viewPila2 = new ImageView[NUM_CARDS];
    private ImageView[] _viewPila3 = new ImageView[NUM_CARDS];
    private enumEtapa _etapa = enumEtapa.waitInicio;
    /**
     * _num_carta[i] holds the card number dealt from deck i, or -1 when deck i has no card on the
     * board.
     */
    private int _num_juego = 0, _num_carta[] = new int[NUM_CARDS];
    private String[] _texto_carta = new String[NUM_CARDS];
    private String[] _subtitle_carta = new String[NUM_CARDS];
    private int _ronda = 0, _num_player = 0;
    private String[] _player = new String[2];
    private Random _rnd = null;
    private Drawable[] _drawable_carta = new Drawable[NUM_CARDS];
    private Drawable[] _drawable_carta_up = new Drawable[NUM_CARDS];
    private Drawable _drawable_sin_carta = null;
    /**
     * Defaults only until LoadResources replaces them with the localized words padded by spaces.
     */
    private String _and = "and", _or = "or";
    /**
     * True while a stage that needs no player input runs; it is set by Create and runEtapa and
     * cleared only by the waitInicio, waitPlay, waitPago and default branches.
     */
    private boolean _busy = false;
    /**
     * One resource string array per deck; each array's length is passed to Carta as that deck's
     * size.
     */
    private String[][] _cartaReservedText = new String[NUM_CARDS][];
    /**
     * Cards still available in each deck: decremented on every deal, refilled from
     * Carta.restoreBaraja when below 1, and read by PosicionarPila to decide how many backs to
     * show.
     */
    private int[] _cartas_disponibles = new int[NUM_CARDS];
    /**
     * Toggled by each flipping AddAnimation, so consecutive flips alternate between the combined
     * flip-move and the move-then-flip variants.
     */
    private boolean _invertAnimation = false;
    /**
     * 0 is the normal view with header, footer and piles at _minScale; 1 is the expanded card-only
     * view at _maxScale.
     */
    private int _modo = 0;

    /**
     * _minScale of 0 doubles as the not-yet-measured flag tested in LoadTablero.
     */
    private float _scale = 1.0f, _minScale = 0, _maxScale = 0;

    private AnimationPlayer _animation_player = new AnimationPlayer();

    private void Create( Bundle savedInstanceState )
    {
    	// Input stays blocked from creation until the first waiting stage clears the flag.
    	_busy = true;
		_playTask = new PlayTask();
		RestoreState( savedInstanceState );
    }
    
    private void Resume()
    {
        // When the channel is already open the game is built at once; while an open is still in
        // progress nothing happens here and the open listener's onContinue builds it instead.
        if( GameShop.is_opened ) LoadGame();
        else if( !GameShop.is_opening )
        {
        	// Abrir el canal de compras
        	setContentView( R.layout.load );
        	(new Handler()).postDelayed(new Runnable()
            {
            public void run()
            {
            	// onContinue builds the board; onBuy starts the Shop activity for a result, whose
            	// return triggers onActivityResult and then this same Resume path again.
            	GameShop.open( Main.this, new GameShop.GameShopOpenListener()
        		{
            	public void onContinue()
            	{ LoadGame(); }
            	public void onBuy()
            	{
            		Intent intent = new Intent( Main.this, Shop.class );
            		startActivityForResult( intent, 0 );
            	}
        		});
            }
            }, 100);
        }
    }
    
    private void LoadGame()
    {
    	LoadResources();
    	LoadView();
    	LoadTablero();
    }
    
    private void LoadResources()
    {
    	// Crear los generadores si es necesario
    	if( _rnd == null )
    	{
			// Crear generador de números aleatorios
    		_rnd = new Random();
			Resources resources = getResources();
			// Deck indexes match the drawable indexes below; deck 5 is the one cogerCartaPago and
			// animarCartaPago deal.
			_cartaReservedText[0] = resources.getStringArray(R.array.card_posture_1);
			_cartaReservedText[1] = resources.getStringArray(R.array.card_posture_2);
			_cartaReservedText[2] = resources.getStringArray(R.array.card_action);
			_cartaReservedText[3] = resources.getStringArray(R.array.card_where);
			_cartaReservedText[4] = resources.getStringArray(R.array.card_dare);
			_cartaReservedText[5] = resources.getStringArray(R.array.card_payment);
			_drawable_sin_carta = resources.getDrawable( R.drawable.carta_sin );
			_drawable_carta[0] = resources.getDrawable( R.drawable.carta_a );
			_drawable_carta[1] = resources.getDrawable( R.drawable.carta_b );
			_drawable_carta[2] = resources.getDrawable( R.drawable.carta_c );
			_drawable_carta[3] = resources.getDrawable( R.drawable.carta_d );
			_drawable_carta[4] = resources.getDrawable( R.drawable.carta_e );
			_drawable_carta[5] = resources.getDrawable( R.drawable.carta_f );
			_drawable_carta_up[0] = resources.getDrawable( R.drawable.carta_up_a );
			_drawable_carta_up[1] = resources.getDrawable( R.drawable.carta_up_b );
			_drawable_carta_up[2] = resources.getDrawable( R.drawable.carta_up_c );
			_drawable_carta_up[3] = resources.getDrawable( R.drawable.carta_up_d );
			_drawable_carta_up[4] = resources.getDrawable( R.drawable.carta_up_e );
			_drawable_carta_up[5] = resources.getDrawable( R.drawable.carta_up_f );
			_and = " "+resources.getString(R.string.and)+" ";
			_or = " "+resources.getString(R.string.or)+" ";

			// Preparar posiciones de inicio y fin
			_paramsCartaFlip[0] = new FrameLayout.LayoutParams( CARD_WIDTH, CARD_HEIGHT );
			_paramsCartaFlip[0].gravity = Gravity.TOP|Gravity.LEFT;
			_paramsCartaFlip[0].bottomMargin = 0;
			_paramsCartaFlip[0].rightMargin = 0;
			_paramsCartaFlip[0].leftMargin = -CARD_WIDTH/2;
			_paramsCartaFlip[0].topMargin = 0;
			_paramsCartaFlip[1] = new FrameLayout.LayoutParams( CARD_WIDTH, CARD_HEIGHT );
			_paramsCartaFlip[1].gravity = Gravity.TOP|Gravity.LEFT;
			_paramsCartaFlip[1].bottomMargin = 0;
			_paramsCartaFlip[1].rightMargin = 0;
			_paramsCartaFlip[1].leftMargin = -CARD_WIDTH;
			_paramsCartaFlip[1].topMargin = 0;
			_paramsCartaFlip[2] = new FrameLayout.LayoutParams( CARD_WIDTH, CARD_HEIGHT );
			_paramsCartaFlip[2].gravity = Gravity.TOP|Gravity.LEFT;
			_paramsCartaFlip[2].bottomMargin = 0;
			_paramsCartaFlip[2].rightMargin = 0;
			_paramsCartaFlip[2].leftMargin = 0;
			_paramsCartaFlip[2].topMargin = 0;
			_paramsCartaFlip[3] = new FrameLayout.LayoutParams( CARD_WIDTH, CARD_HEIGHT );
			_paramsCartaFlip[3].gravity = Gravity.TOP|Gravity.LEFT;
			_paramsCartaFlip[3].bottomMargin = 0;
			_paramsCartaFlip[3].rightMargin = 0;
			_paramsCartaFlip[3].leftMargin = -CARD_WIDTH*3/2;
			_paramsCartaFlip[3].topMargin = 0;
			_paramsCartaFlip[4] = new FrameLayout.LayoutParams( CARD_WIDTH, CARD_HEIGHT );
			_paramsCartaFlip[4].gravity = Gravity.TOP|Gravity.LEFT;
			_paramsCartaFlip[4].bottomMargin = 0;
			_paramsCartaFlip[4].rightMargin = 0;
			_paramsCartaFlip[4].leftMargin = CARD_WIDTH/2;
			_paramsCartaFlip[4].topMargin = 0;
			// Posiciones de las pilas de cartas pequeñas
			final int CARD_MINI_WIDTH = CARD_WIDTH/4, CARD_MINI_HEIGHT = CARD_MINI_WIDTH*3/2;
			final int CARDS_MINI_LEFT = -CARD_MINI_WIDTH*3, CARDS_MINI_TOP = CARD_HEIGHT;
			for( int i=0; i<NUM_CARDS; i++ )
			{
				_paramsPila0[i] = new FrameLayout.LayoutParams( CARD_MINI_WIDTH, CARD_MINI_HEIGHT );
				_paramsPila0[i].gravity = Gravity.TOP|Gravity.LEFT;
				_paramsPila0[i].bottomMargin = 0;
				_paramsPila0[i].rightMargin = 0;
				// For example deck 2 gets 2*120-360 = -120, so its pile spans -120 to 0.
				_paramsPila0[i].leftMargin = i*CARD_MINI_WIDTH+CARDS_MINI_LEFT;
				_paramsPila0[i].topMargin = CARDS_MINI_TOP;
				_paramsPila1[i] = new FrameLayout.LayoutParams( CARD_MINI_WIDTH, CARD_MINI_HEIGHT );
				_paramsPila1[i].gravity = Gravity.TOP|Gravity.LEFT;
				_paramsPila1[i].bottomMargin = 0;
				_paramsPila1[i].rightMargin = 0;
				_paramsPila1[i].leftMargin = i*CARD_MINI_WIDTH+CARDS_MINI_LEFT;
				_paramsPila1[i].topMargin = CARDS_MINI_TOP;
				_paramsPila2[i] = new FrameLayout.LayoutParams( CARD_MINI_WIDTH, CARD_MINI_HEIGHT );
				_paramsPila2[i].gravity = Gravity.TOP|Gravity.LEFT;
				_paramsPila2[i].bottomMargin = 0;
				_paramsPila2[i].rightMargin = 0;
				_paramsPila2[i].leftMargin = i*CARD_MINI_WIDTH+CARDS_MINI_LEFT;
				_paramsPila2[i].topMargin = CARDS_MINI_TOP+8;
				_paramsPila3[i] = new FrameLayout.LayoutParams( CARD_MINI_WIDTH, CARD_MINI_HEIGHT );
				_paramsPila3[i].gravity = Gravity.TOP|Gravity.LEFT;
				_paramsPila3[i].bottomMargin = 0;
				_paramsPila3[i].rightMargin = 0;
				_paramsPila3[i].leftMargin = i*CARD_MINI_WIDTH+CARDS_MINI_LEFT;
				_paramsPila3[i].topMargin = CARDS_MINI_TOP+16;
			}
    	}
    }
    
    /**
     * Each call replaces the content view and builds new views for every deck, so earlier view
     * references are dropped.
     */
    private void LoadView()
    {
    	// Cargar la vista
		setContentView( R.layout.quickgame );
		_viewMenu = findViewById( R.id.menu );
		_playTask.Create( (FrameLayout)findViewById(R.id.playPanel), R.layout.play_panel );
		_tablero = new FrameLayout( this );
		_tablero.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT) );
		_tablero.setClickable( true );
		_tablero.setFocusable( true );
		_tablero.setOnTouchListener(new TouchTablero());
		for( int i=0; i<NUM_CARDS; i++ )
		{
			_viewCarta[i] = new CartaView( this, _drawable_carta[i], _drawable_carta_up[i],
                R.style.CardSubTitle, R.style.CardText, CARD_PADDING, CARD_SUBTITLE_HEIGHT );
			// The listener sits on the card's text child, so a drag that starts on a card's text
			// slides all cards.
			_viewCarta[i].text.setOnTouchListener(new TouchCarta());
			_viewPila0[i] = new ImageView( this );
			_viewPila1[i] = new ImageView( this );
			_viewPila2[i] = new ImageView( this );
			_viewPila3[i] = new ImageView( this );
			_viewPila0[i].setImageDrawable( _drawable_sin_carta );
			_viewPila1[i].setImageDrawable( _drawable_carta[i] );
			_viewPila2[i].setImageDrawable( _drawable_carta[i] );
			_viewPila3[i].setImageDrawable( _drawable_carta[i] );
			// Children added later draw above earlier ones in a FrameLayout, so each deck stacks
			// as empty slot, pila3, pila2, pila1 and finally the card on top, which starts exactly
			// over pila1.
			_tablero.addView( _viewPila0[i] );
			_tablero.addView( _viewPila3[i] );
			_tablero.addView( _viewPila2[i] );
			_tablero.addView( _viewPila1[i] );
			_tablero.addView( _viewCarta[i] );
		}
		_viewGame = (ViewGroup)findViewById( R.id.gameView );
		_viewGame.addView( _tablero );
    }

    /**
     * Scales are computed once per instance; later calls go straight to RunGame.
     */
    private void LoadTablero()
    {
		if( _minScale != 0 ) 
			RunGame();
		else
		{
			int headHeight = findViewById(R.id.Head).getHeight();
			// A height of 0 means layout has not run yet, so the else branch reposts this method
			// to the main looper until the header has been measured.
			if( headHeight != 0 )
			{
				// Calcular tamaño óptimo
				int footHeight = findViewById(R.id.Foot).getHeight() + findViewById(R.id.Info).getHeight();

				Display display = getWindowManager().getDefaultDisplay();
				_displayWidth = display.getWidth();
				int displayHeight = display.getHeight();
				// adHeight is again the Foot height, and it is subtracted in both loops below.
				int adHeight = findViewById(R.id.Foot).getHeight();
				int width, height;

				// Escala mínima: carta, pilas, cabecera y pie caben en pantalla
				width = _displayWidth;
				// Shrinks width by 2 until two card widths fit across and one card plus a
				// mini-card row fit between header and footer; for a 480x800 display with Head 50,
				// Foot 50 and Info 50, width falls to 240, height 360, mini height 90, leaving
				// 800-50-100-50-360-90 = 150, so _minScale = 0.5.
				do
				{
					height = (int)(width*3/2.0);
					final int CARD_MINI_WIDTH = width/4;
					final int CARD_MINI_HEIGHT = (int)(CARD_MINI_WIDTH*3/2.0);
				  final int spareHeight = displayHeight-headHeight-footHeight-adHeight-height-CARD_MINI_HEIGHT;
				  final int spareWidth = _displayWidth-width*2;
				  if( spareHeight < 0 || spareWidth < 0 ) width -= 2;
				  else break;
				}
				while( true );
				_minScale = width/(float)CARD_WIDTH;

				// Escala máxima: solo la carta ocupa la pantalla
				width = _displayWidth;
				// Only one card and the ad height must fit; on the same 480x800 display width 480
				// gives height 720 and 800-50-720 = 30 spare, so _maxScale = 1.0.
				do
				{
					height = (int)(width*3/2.0);
				  final int spareHeight = displayHeight-adHeight-height;
				  final int spareWidth = _displayWidth-width*1;
				  if( spareHeight < 0 || spareWidth < 0 ) width -= 2;
				  else break;
				}
				while( true );
				_maxScale = width/(float)CARD_WIDTH;
				// Play always starts in normal mode at the minimum scale.
				_scale = _minScale;
				RunGame();
			}
			else
			{
				(new Handler()).post( new Runnable()
					{
						public void run()
						{ LoadTablero(); }
					});
			}
		}
    }
    
    /**
     * Re-entering the saved stage means a stage saved mid-animation replays that animation from
     * its pile.
     */
    private void RunGame()
    {
		VerTurno();
		// Posicionar barajas y cartas
		SetPilasCartas( true );
		// Mostrar el tablero de juego
		_viewGame.setVisibility(View.VISIBLE);
		// Iniciar el juego
		runEtapa();
    }

  /**
   * With setText true the available counts are recounted from the "Cards" preferences and the
   * stored texts reapplied; SetTableroScale passes false so a rescale only repositions.
   */
  private void SetPilasCartas( boolean setText )
	{
		for( int i=0; i<NUM_CARDS; i++ )
		{
			if( setText )
			{
				_cartas_disponibles[i] = Carta.countDisponibles( getSharedPreferences("Cards", MODE_PRIVATE), i, _cartaReservedText[i].length );
			_viewCarta[i].subtitle.setText( _subtitle_carta[i] );
			_viewCarta[i].text.setText( Html.fromHtml(_texto_carta[i]) );
			}
			SetCarta( i );
			PosicionarPila( i );
		}
	}
	
  /**
   * In waitPago only deck 5 is shown, centered; otherwise game 0 shows decks 0, 1 and 2 at
   * positions 3, 4 and 0, game 1 shows decks 2 and 3 at 1 and 2, and game 2 shows deck 4 centered.
   * Any deck without a position, and every deck in waitInicio, is hidden at position 0.
   */
  private void SetCarta( int i )
  {
    FrameLayout.LayoutParams params = null;
    if( i == 5 && _etapa == enumEtapa.waitPago )
      // Carta de pago mostrada arriba
      params = _paramsCartaFlip[0];
    else if( _etapa != enumEtapa.waitPago )
    {
      if( _num_juego == 0 )
      {
        // Juego 1: 0, 1 y 2 mostradas
        switch( i )
        {
          case 0:
            params = _paramsCartaFlip[3]; break;
          case 1:
            params = _paramsCartaFlip[4]; break;
          case 2:
            params = _paramsCartaFlip[0]; break;
        }
      }
      else if( _num_juego == 1 )
      {
        // Juego 2: 2 y 3 mostradas
        switch( i )
        {
          case 2:
            params = _paramsCartaFlip[1]; break;
          case 3:
            params = _paramsCartaFlip[2]; break;
        }
      }
      else
      {
        // Juego 3: 4 mostrada arriba
        switch( i )
        {
          case 4:
            params = _paramsCartaFlip[0]; break;
        }
      }
    }
    final CartaView.Face visibility;
    if( params != null && _etapa != enumEtapa.waitInicio )
    {
      visibility = CartaView.Face.UP;
      // Text styles follow _modo, so a mode switch through SetPilasCartas also restyles the
      // face-up cards.
      _viewCarta[i].text.setTextAppearance( this, _modo == 0 ? R.style.CardText : R.style.CardTextExpanded );
      _viewCarta[i].subtitle.setTextAppearance( this, _modo == 0 ? R.style.CardSubTitle : R.style.CardSubTitleExpanded );
    }
    else
    {
      // Carta escondida
      params = _paramsCartaFlip[0];
      visibility = CartaView.Face.GONE;
    }
    // A new LayoutParams copying size, gravity and left and top margins goes to moveRelative, so
    // the shared template object itself is not passed to the view.
    FrameLayout.LayoutParams pos = new FrameLayout.LayoutParams( params.width, params.height );
    pos.gravity = params.gravity;
    pos.leftMargin = params.leftMargin;
    pos.topMargin = params.topMargin;
    _viewCarta[i].moveRelative( pos, _scale, _displayWidth/2, 0 );
    _viewCarta[i].setVisibility( visibility );
  }
	
    /**
     * Pile visibility by count: 0 shows only the empty slot, 1 shows the slot under one back, 2
     * shows two backs and 3 or more three backs; expanded mode hides every pile.
     */
    private void PosicionarPila( int i )
    {
    	if( _modo == 1 )
    	{
    		_viewPila0[i].setVisibility(View.GONE);
    		_viewPila1[i].setVisibility(View.GONE);
    		_viewPila2[i].setVisibility(View.GONE);
    		_viewPila3[i].setVisibility(View.GONE);
    	}
    	else
    	{
			MoveView( _viewPila0[i], _paramsPila0[i] );
			MoveView( _viewPila1[i], _paramsPila1[i] );
			MoveView( _viewPila2[i], _paramsPila2[i] );
			MoveView( _viewPila3[i], _paramsPila3[i] );
			_viewPila0[i].setVisibility( _cartas_disponibles[i]<2 ? View.VISIBLE : View.GONE );
			_viewPila1[i].setVisibility( _cartas_disponibles[i]>0 ? View.VISIBLE : View.GONE );
			_viewPila2[i].setVisibility( _cartas_disponibles[i]>1 ? View.VISIBLE : View.GONE );
			_viewPila3[i].setVisibility( _cartas_disponibles[i]>2 ? View.VISIBLE : View.GONE );
    	}
    }

	private void VerTurno()
	{
		((TextView)findViewById(R.id.Ronda)).setText( String.format("%d", _ronda+1) );
		((TextView)findViewById(R.id.Turno)).setText( _player[_num_player] );
	}
	
	/**
	 * For example at scale 0.5 on a 480-wide display, deck 0's pile leftMargin of -360 becomes
	 * -180+240 = 60 pixels.
	 */
	private void MoveView( View view, FrameLayout.LayoutParams to_params )
	{
		int left = _displayWidth/2;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int)(to_params.width*_scale), (int)(to_params.height*_scale) );
		params.gravity = to_params.gravity;
		params.leftMargin = (int)(to_params.leftMargin*_scale)+left;
		params.topMargin = (int)(to_params.topMargin*_scale);
		view.setLayoutParams( params );
		view.requestLayout();
	}
	
	/**
	 * The dealt card is placed face down exactly over its pile's top back, where the flip
	 * animation starts from, and hidden while the deck has no card.
	 */
	private void PosicionarCartaEnPila( int i )
	{
		MoveView(_viewCarta[i], _paramsPila1[i]);
		_viewCarta[i].setVisibility(_num_carta[i]<0 ? CartaView.Face.GONE : CartaView.Face.DOWN);
	}
	
	private void SetTableroScale( float new_scale )
	{
		_scale = new_scale;
		SetPilasCartas( false );
	}

	/**
	 * Both positions are converted the same way MoveView does before being queued; nothing plays
	 * until the caller invokes play.
	 */
	private void AddAnimation( CartaView view, boolean flip, int duracion, int demora,
			FrameLayout.LayoutParams pos_ini, FrameLayout.LayoutParams pos_fin )
	{
		int left = _displayWidth/2;
		FrameLayout.LayoutParams ini_params = new FrameLayout.LayoutParams(
				(int)(pos_ini.width*_scale), (int)(pos_ini.height*_scale) );
		ini_params.gravity = pos_ini.gravity;
		ini_params.leftMargin = (int)(pos_ini.leftMargin*_scale)+left;
		ini_params.topMargin = (int)(pos_ini.topMargin*_scale);
		FrameLayout.LayoutParams end_params = new FrameLayout.LayoutParams(
				(int)(pos_fin.width*_scale), (int)(pos_fin.height*_scale) );
		end_params.gravity = pos_fin.gravity;
		end_params.leftMargin = (int)(pos_fin.leftMargin*_scale)+left;
		end_params.topMargin = (int)(pos_fin.topMargin*_scale);
		if( flip )
		{
			// Flips alternate: one AnimationFlipMove over the whole duration, or two items, a move
			// over half the duration with the given delay and a flip in place at the end position
			// over the other half with delay 0.
			_invertAnimation = !_invertAnimation;
			if( _invertAnimation )
				_animation_player.add( (new AnimationFlipMove( view, view.faceDn, view.faceUp,
						duracion, demora, ini_params, end_params )).item );
			else
			{
				_animation_player.add( (new AnimationMove( view, duracion/2, demora,
						ini_params, end_params )).item );
				_animation_player.add( (new AnimationFlip( view, view.faceDn, view.faceUp,
						duracion/2, 0, end_params, end_params )).item );
			}
		}
		else
			_animation_player.add( (new AnimationMove( view, duracion, demora,
					ini_params, end_params )).item );
	}
	
	/**
	 * Round and player reset here are persisted only by the next commitEtapa, so the button
	 * relabel and cleared _busy wait for OnContinuar.
	 */
	private void waitInicio()
	{
		// Esperar a iniciar juego
		_viewMenu.setVisibility(View.GONE);
		_playTask.PlayFinish();
		_ronda = 0;
		_num_player = 0;
		VerTurno();
		((Button)findViewById(R.id.btnContinuar)).setText( R.string.btn_iniciar );
		_busy = false;
	}
	
	private void iniciarJuego()
	{
		// Preparar baraja
		for( int i=0; i<NUM_CARDS; i++ )
			_viewCarta[i].setVisibility(CartaView.Face.GONE);
		// The draw weights the games: values 0-2 give game 0 (one half), 3-4 give game 1 (one
		// third) and 5 gives game 2 (one sixth).
		int carta_inicial = _rnd.nextInt(6);

		// Elegir uno de los 3 juegos
		switch( carta_inicial )
		{
			case 0:
			case 1:
			case 2:
				_num_juego = 0; break;
			case 3:
			case 4:
				_num_juego = 1; break;
			case 5:
				_num_juego = 2; break;
		}

		// Vaciar todas las cartas
		for( int i=0; i<NUM_CARDS; i++ )
		{
			_num_carta[i] = -1;
			_texto_carta[i] = "";
			commitCarta( i );
		}

		// Continuar por la siguiente etapa
		commitEtapa( enumEtapa.cogerCarta );
	}
		
	/**
	 * Fills the lowest empty deck of the current game and hands off to that game's animation
	 * stage, which commits cogerCarta again; for game 1 the loop deals 2, animates, deals 3,
	 * animates, then moves to waitPlay.
	 */
	private void cogerCarta()
	{
		// Asignar la siguiente carta
		if( _num_juego == 0 )
		{
			if( _num_carta[0] < 0 )
			{
				prepararCarta(0);
				commitEtapa( enumEtapa.animarJuego1 );
			}
			else if( _num_carta[1] < 0 )
			{
				prepararCarta(1);
				commitEtapa( enumEtapa.animarJuego1 );
			}
			else if( _num_carta[2] < 0 )
			{
				prepararCarta(2);
				commitEtapa( enumEtapa.animarJuego1 );
			}
			else
				commitEtapa( enumEtapa.waitPlay );
		}
		else if( _num_juego == 1 )
		{
			if( _num_carta[2] < 0 )
			{
				prepararCarta(2);
				commitEtapa( enumEtapa.animarJuego2 );
			}
			else if( _num_carta[3] < 0 )
			{
				prepararCarta(3);
				commitEtapa( enumEtapa.animarJuego2 );
			}
			else
				commitEtapa( enumEtapa.waitPlay );
		}
		else
		{
			if( _num_carta[4] < 0 )
			{
				prepararCarta(4);
				commitEtapa( enumEtapa.animarJuego3 );
			}
			else
				commitEtapa( enumEtapa.waitPlay );
		}
	}
	
	/**
	 * Refills the deck if needed, writes the subtitle from the current player's view, draws a card
	 * through Carta, then persists it and places it face down on its pile ready for animation.
	 */
	private void prepararCarta( int i )
	{
		final SharedPreferences cardsPreferences = getSharedPreferences( "Cards", MODE_PRIVATE );
		//===================
		// Miramos si quedan cartas por repartir
		//===================
		if( _cartas_disponibles[i] < 1 )
		    // Restaurar la baraja
		    _cartas_disponibles[i] = Carta.restoreBaraja( cardsPreferences, i, _cartaReservedText[i].length );

		//===================
		// Ponemos el título
		//===================
		if( _num_juego == 0 )
		{
		// The current player comes first: with player 1 to move and names A and B, deck 0 reads B,
		// deck 1 reads A and deck 2 reads B or A.
		if( _num_player == 0 )
			switch( i )
			{
			case 0: _subtitle_carta[0] = _player[0]; break;
			case 1: _subtitle_carta[1] = _player[1]; break;
			case 2: _subtitle_carta[2] = _player[0]+_or+_player[1]; break;
			}
		else
			switch( i )
			{
			case 0: _subtitle_carta[0] = _player[1]; break;
			case 1: _subtitle_carta[1] = _player[0]; break;
			case 2: _subtitle_carta[2] = _player[1]+_or+_player[0]; break;
			}
		}
		else if( _num_juego == 1 )
		{
			if( _num_player == 0 )
			switch( i )
			{
			case 2: _subtitle_carta[2] = _player[0]; break;
			case 3: _subtitle_carta[3] = _player[1]; break;
			}
		else
			switch( i )
			{
			case 2: _subtitle_carta[2] = _player[1]; break;
			case 3: _subtitle_carta[3] = _player[0]; break;
			}
		}
		else
		{
		if( _num_player == 0 )
			_subtitle_carta[4] = _player[0]+_and+_player[1];
		else
			_subtitle_carta[4] = _player[1]+_and+_player[0];
		}
		//===================
		// Elegimos una carta
		//===================
		_num_carta[i] = Carta.nextCarta( cardsPreferences, i, _cartaReservedText[i].length, _rnd );
		_texto_carta[i] = Carta.getText( cardsPreferences, i, _cartaReservedText[i], _num_carta[i] );

		_viewCarta[i].text.setText( Html.fromHtml(_texto_carta[i]) );
		_viewCarta[i].subtitle.setText( _subtitle_carta[i] );
		// The count drops after the deal so the PosicionarPila call below shows one back fewer.
		_cartas_disponibles[i]--;
		commitCarta( i );
		PosicionarPila( i );
		PosicionarCartaEnPila( i );
	}
	
	/**
	 * Which card was just dealt is inferred from which later slots are still empty: card 0 flips
	 * to the center and then slides left, card 1 flips to the center and slides right, and card 2
	 * flips to the center and stays there.
	 */
	private void animarJuego1()
	{
		_animation_player.clear();
		final int BASE = 0;
		if( _num_carta[BASE+1] < 0 && _num_carta[BASE+2] < 0 )
      {
			AddAnimation( _viewCarta[BASE+0], true, 1000, 0, _paramsPila1[BASE+0], _paramsCartaFlip[0] );
			AddAnimation( _viewCarta[BASE+0], false, 400, 600, _paramsCartaFlip[0], _paramsCartaFlip[3] );
      }
		else if( _num_carta[BASE+2] < 0 )
      {
			AddAnimation( _viewCarta[BASE+1], true, 1000, 0, _paramsPila1[BASE+1], _paramsCartaFlip[0] );
			AddAnimation( _viewCarta[BASE+1], false, 400, 600, _paramsCartaFlip[0], _paramsCartaFlip[4] );
      }
		else
      {
			AddAnimation( _viewCarta[BASE+2], true, 1000, 0, _paramsPila1[BASE+2], _paramsCartaFlip[0] );
      }
		_animation_player.play( new AnimationPlayer.AnimationPlayerListener()
			{
			public void onFinish()
			{
				commitEtapa( enumEtapa.cogerCarta );
			}
			});
	}

	/**
	 * Card 2 flips to the center and then moves to the left half; card 3 flips directly to the
	 * right half.
	 */
	private void animarJuego2()
	{
		_animation_player.clear();
		final int BASE = 2;
		if( _num_carta[BASE+1] < 0 )
      {
			AddAnimation( _viewCarta[BASE+0], true, 1000, 0, _paramsPila1[BASE+0], _paramsCartaFlip[0] );
			AddAnimation( _viewCarta[BASE+0], false, 600, 0, _paramsCartaFlip[0], _paramsCartaFlip[1] );
		}
		else
      {
			AddAnimation( _viewCarta[BASE+1], true, 1000, 0, _paramsPila1[BASE+1], _paramsCartaFlip[2] );
      }
		_animation_player.play( new AnimationPlayer.AnimationPlayerListener()
			{
			public void onFinish()
			{
				commitEtapa( enumEtapa.cogerCarta );
			}
			});
	}

	private void animarJuego3()
	{
		_animation_player.clear();
		final int BASE = 4;
		AddAnimation( _viewCarta[BASE+0], true, 1000, 0, _paramsPila1[BASE+0], _paramsCartaFlip[0] );
		_animation_player.play( new AnimationPlayer.AnimationPlayerListener()
			{
			public void onFinish()
			{ commitEtapa( enumEtapa.cogerCarta ); }
			});
	}

	/**
	 * OnRetoNoSuperado advances the turn before committing this stage, so _num_player here is
	 * already the next player and the subtitle names that player.
	 */
	private void cogerCartaPago()
	{
		final int CARD_INDEX = 5;
		final SharedPreferences cardsPreferences = getSharedPreferences( "Cards", MODE_PRIVATE );
		//===================
		// Miramos si quedan cartas por repartir
		//===================
		if( _cartas_disponibles[CARD_INDEX] < 1 )
			// Restaurar la baraja
			_cartas_disponibles[CARD_INDEX] = Carta.restoreBaraja( cardsPreferences, CARD_INDEX, _cartaReservedText[CARD_INDEX].length );

			//===================
			// Ponemos el título
			//===================
		if( _num_player == 0 )
			_subtitle_carta[CARD_INDEX] = _player[0];
		else
			_subtitle_carta[CARD_INDEX] = _player[1];

		//===================
		// Elegimos una carta
		//===================
		_num_carta[CARD_INDEX] = Carta.nextCarta( cardsPreferences, CARD_INDEX, _cartaReservedText[CARD_INDEX].length, _rnd );
		_texto_carta[CARD_INDEX] = Carta.getText( cardsPreferences, CARD_INDEX, _cartaReservedText[CARD_INDEX], _num_carta[CARD_INDEX] );

		_viewCarta[CARD_INDEX].text.setText( Html.fromHtml(_texto_carta[CARD_INDEX]) );
		_viewCarta[CARD_INDEX].subtitle.setText( _subtitle_carta[CARD_INDEX] );
		_cartas_disponibles[CARD_INDEX]--;
		commitCarta( CARD_INDEX );
		PosicionarPila( CARD_INDEX );
		PosicionarCartaEnPila( CARD_INDEX );
		// Quitar cartas existentes
		for( int i=0; i<NUM_CARDS-1; i++ )
		{
			_viewCarta[i].setVisibility(CartaView.Face.GONE);
		}
		commitEtapa( enumEtapa.animarCartaPago );
	}
	
	private void animarCartaPago()
	{
		_animation_player.clear();
		final int BASE = 5;
		AddAnimation( _viewCarta[BASE+0], true, 1000, 0, _paramsPila1[BASE], _paramsCartaFlip[0] );
		_animation_player.play( new AnimationPlayer.AnimationPlayerListener()
			{
			public void onFinish()
			{ commitEtapa( enumEtapa.waitPago ); }
			});
	}
	
	/**
	 * The scale change goes through SetPilasCartas(false), so positions and text styles follow the
	 * new mode without reloading card texts.
	 */
	private void setModo( int modo )
	{
		_modo = modo;

		switch( _modo )
		{
		case 0:
			{
				// Mostrar cabecera y pie
				findViewById(R.id.Head).setVisibility(View.VISIBLE);
				findViewById(R.id.Foot).setVisibility(View.VISIBLE);
				findViewById(R.id.Info).setVisibility(View.VISIBLE);
				SetTableroScale( _minScale );
			}
		break;
		case 1:
			{
				// Ocultar cabecera, pie y menú
  			findViewById(R.id.Head).setVisibility(View.GONE);
  			findViewById(R.id.Foot).setVisibility(View.GONE);
  			findViewById(R.id.Info).setVisibility(View.GONE);
				_viewMenu.setVisibility(View.GONE);
				_playTask.Ocultar();
				SetTableroScale( _maxScale );
			}
		break;
		}
	}
	
	/**
	 * Every stage begins with input blocked and the menu hidden; animation and dealing stages
	 * chain onward through commitEtapa, while waiting stages relabel the Continue button and
	 * unblock input.
	 */
	private void runEtapa()
	{
		_busy = true;
		_viewMenu.setVisibility(View.GONE);
		switch( _etapa )
		{
    case waitInicio: waitInicio(); break;
  case iniciarJuego: iniciarJuego(); break;
    case cogerCarta: cogerCarta(); break;
  case animarJuego1: animarJuego1(); break;
  case animarJuego2: animarJuego2(); break;
  case animarJuego3: animarJuego3(); break;
		case waitPlay:
				Toast.makeText( this, R.string.play_1, Toast.LENGTH_SHORT ).show();
    		((Button)findViewById(R.id.btnContinuar)).setText( R.string.btn_play );
			_busy = false;
		break;
  case cogerCartaPago: cogerCartaPago(); break;
  case animarCartaPago: animarCartaPago(); break;
  case waitPago:
				Toast.makeText( this, R.string.play_2, Toast.LENGTH_SHORT ).show();
				((Button)findViewById(R.id.btnContinuar)).setText( R.string.btn_pago_realizado );
			_busy = false;
		break;
  default:
			_busy = false;
		break;
		}
	}
	
	public void OnPlayIniciar( View view )
	{
		_playTask.Iniciar();
	}
	
	public void OnPlayDetener( View view )
	{
		_playTask.Detener();
	}
	
	public void OnPlayRepetir( View view )
	{
		_playTask.Repetir();
	}
	
  /**
   * Ignored while the play panel is still playing; a passed challenge advances the turn and starts
   * a new deal.
   */
  public void OnRetoSuperado( View view )
  {
    if( !_playTask.isPlaying() )
    {
      _playTask.Ocultar();
      _playTask.PlayFinish();
      nextTurno();
      commitEtapa( enumEtapa.iniciarJuego );
    }
  }

  /**
   * A failed challenge advances the turn and goes to the payment card instead of a new deal.
   */
  public void OnRetoNoSuperado( View view )
  {
    if( !_playTask.isPlaying() )
    {
      _playTask.Ocultar();
      _playTask.PlayFinish();
      nextTurno();
      commitEtapa( enumEtapa.cogerCartaPago );
    }
  }

    public void OnExit( View view )
	{
		if( !_busy ) finish();
	}
	
	public void OnPlayerSettings( View view )
	{
		if( !_busy )
		{
			_viewMenu.setVisibility(View.GONE);
			Intent intent = new Intent( this, Jugadores.class );
			startActivityForResult( intent, 0 );
		}
	}
	
	public void OnCardSettings( View view )
	{
		if( !_busy )
		{
		_viewMenu.setVisibility(View.GONE);
		Intent intent = new Intent( this, CardEditMenu.class );
		startActivityForResult( intent, 0 );
		}
	}

	public void OnMusicSettings( View view )
	{
		if( !_busy )
		{
		_viewMenu.setVisibility(View.GONE);
		Intent intent = new Intent( this, Music.class );
		startActivityForResult( intent, 0 );
		}
	}
	
	public void OnShop( View view )
	{
		if( !_busy )
		{
		_viewMenu.setVisibility(View.GONE);
		Intent intent = new Intent( this, Shop.class );
		startActivityForResult( intent, 0 );
		}
	}
	
	/**
	 * Back first hides the play panel, otherwise leaves expanded mode, and only in normal mode
	 * toggles the menu.
	 */
	public void OnBack()
	{
		if( !_busy )
		{
			if( _playTask.isVisible() ) _playTask.Ocultar();
			else if( _modo == 1 )
				setModo(0);
			else
				_viewMenu.setVisibility(_viewMenu.getVisibility()!=View.GONE?View.GONE:View.VISIBLE);
		}
	}
	
	public void OnMenu( View view )
	{
		if( !_busy )
		{
			if( _playTask.isVisible() ) {
				_playTask.Ocultar();
				_viewMenu.setVisibility(View.VISIBLE);
			}
			else
				_viewMenu.setVisibility(_viewMenu.getVisibility()!=View.GONE?View.GONE:View.VISIBLE);
		}
	}
	
	/**
	 * Counters reset here are persisted by the commitEtapa that starts the new deal.
	 */
	public void OnResetGame( View view )
	{
		if( !_busy )
		{
			_viewMenu.setVisibility(View.GONE);
			_playTask.PlayFinish();
			_ronda = 0;
			_num_player = 0;
			VerTurno();
			commitEtapa( enumEtapa.iniciarJuego );
		}
	}

	/**
	 * Continue depends on the stage: in waitPlay it toggles the play panel, in waitInicio and
	 * waitPago it starts a new deal, and in other stages it does nothing.
	 */
	public void OnContinuar( View view )
	{
		if( !_busy )
		{
			_viewMenu.setVisibility(View.GONE);
			if( _etapa == enumEtapa.waitPlay )
			{
				if( _playTask.isVisible() )
					_playTask.Ocultar();
				else
					_playTask.Mostrar();
			}
			else if( _etapa == enumEtapa.waitInicio )
		    		commitEtapa( enumEtapa.iniciarJuego );
      else if( _etapa == enumEtapa.waitPago )
                commitEtapa( enumEtapa.iniciarJuego );
		}
	}
    

  /**
   * Horizontal drags during waitPlay or waitPago shift every card's leftMargin by each event's
   * delta, and a short tap toggles the view mode. Returning false lets the board's own handling
   * run; since the board is clickable it takes ACTION_DOWN, so MOVE and UP events keep arriving.
   */
  private class TouchTablero implements View.OnTouchListener
  {
    private long _downTime = 0;
    private int _currentX, _lastX, _difX;
    @Override
    public boolean onTouch( View view, MotionEvent event )
    {
      switch( event.getAction() )
      {
      case MotionEvent.ACTION_DOWN:
        _downTime = event.getEventTime();
        _lastX = (int)(event.getX());
        break;
      case MotionEvent.ACTION_MOVE:
        _currentX = (int)(event.getX());
        if( !_busy && (_etapa == enumEtapa.waitPlay || _etapa == enumEtapa.waitPago) )
        {
          _difX = _currentX-_lastX;
          for( int i=0; i<NUM_CARDS; i++ )
          {
            ((FrameLayout.LayoutParams)_viewCarta[i].getLayoutParams()).leftMargin += _difX;
          }
          _tablero.invalidate();
          _tablero.requestLayout();
        }
        // _lastX advances even when not sliding, so no stored delta builds up while input is
        // blocked.
        _lastX = _currentX;
        break;
      case MotionEvent.ACTION_UP:
        // A tap is any press shorter than 150 ms regardless of movement, and this check does not
        // look at _busy.
        if( event.getEventTime()-_downTime<150 && (_etapa == enumEtapa.waitPlay|| _etapa == enumEtapa.waitPago) )
        {
          setModo(_modo==0?1:0);
        }
        break;
      }
      return false;
    }
  }

  /**
   * Same tap rule as TouchTablero, but the drag is locked to the first dominant axis and moves
   * cards by a running total.
   */
  private class TouchCarta implements View.OnTouchListener
	{
		private long _downTime = 0;
		private int _currentX, _currentY, _lastX, _lastY, _difX, _difY, _totX;
		private boolean _move_horizontal, _move_vertical;
		@Override
		public boolean onTouch( View view, MotionEvent event ) {
			switch( event.getAction() )
			{
			case MotionEvent.ACTION_DOWN:
				_downTime = event.getEventTime();
				_lastX = (int)(event.getX());
				_lastY = (int)(event.getY());
				// Per-gesture state is reset on every press, so the axis lock and running total
				// never carry over between drags.
				_totX = 0;
				_move_horizontal = false;
				_move_vertical = false;
				break;
			case MotionEvent.ACTION_MOVE:
				_currentX = (int)(event.getX());
				_currentY = (int)(event.getY());
				if( !_busy && (_etapa == enumEtapa.waitPlay || _etapa == enumEtapa.waitPago) )
				{
					_difX = _currentX-_lastX;
					_difY = _currentY-_lastY;
					_totX += _difX;
					// The first axis to dominate a drag locks in until the next ACTION_DOWN. Only
					// horizontal drags slide the cards. The text moves with them, so its x counts from
					// where the last move put it, and adding the running total keeps them under the finger.
					if( Math.abs(_difY)>Math.abs(_difX) && !_move_horizontal ) _move_vertical = true;
					if( Math.abs(_difX)>Math.abs(_difY) && !_move_vertical ) _move_horizontal = true;
					if( _move_horizontal )
					{
						for( int i=0; i<NUM_CARDS; i++ )
						{
							((FrameLayout.LayoutParams)_viewCarta[i].getLayoutParams()).leftMargin += _totX;
						}
						_tablero.invalidate();
						_tablero.requestLayout();
					}
				}
				_lastX = _currentX;
				_lastY = _currentY;
				break;
			case MotionEvent.ACTION_UP:
				if( event.getEventTime()-_downTime<150 && (_etapa == enumEtapa.waitPlay|| _etapa == enumEtapa.waitPago) )
				{
					setModo(_modo==0?1:0);
				}
				break;
			}
			return false;
		}
	}
	
	/**
	 * Stages are saved by name through toString and restored with valueOf, so the names matter for
	 * saved data while the declaration order does not.
	 */
	private enum enumEtapa
	{
		waitInicio,
		iniciarJuego,
		cogerCarta,
		animarJuego1,
		animarJuego2,
		animarJuego3,
		waitPlay,
        cogerCartaPago,
        animarCartaPago,
        waitPago
	}

	/**
	 * Padding and subtitle height are in the same 480x720 card units handed to CartaView.
	 */
	private static final Rect CARD_PADDING = new Rect(76, 172, 76, 82);
	private static final int CARD_SUBTITLE_HEIGHT = 96;
	/**
	 * The 2:3 width-to-height ratio matches the height = width*3/2 used in LoadTablero.
	 */
	private static final int CARD_WIDTH = 480;
	private static final int CARD_HEIGHT = 720;
	/**
	 * Six decks: indexes 0 to 4 belong to the three games and 5 is the payment deck; per-deck
	 * arrays use this size while _paramsCartaFlip holds one fewer.
	 */
	private static final int NUM_CARDS = 6;
}
