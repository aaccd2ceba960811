/*
 * Edits the shared app settings: sound volume, whether sound follows the system, board size and
 * the six board colors. onCreate finds the controls, makes this screen their click listener, and
 * checks the ones that match the current app values. onClick then writes each change straight into
 * app fields. A color button records its slot in selectedColorIndex and opens ColorPickerDialog,
 * which calls back onColorChosen to store the picked color in that slot. A board size change sets
 * FloooooodGame.restartPending.
 */
package com.obberel.game.floooooodkorea;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ToggleButton;

public class Settings extends BaseFrame implements ColorPickListener {
	private ToggleButton followSystemToggle;
	private RadioButton soundOffRadio;
	private RadioButton sound25Radio;
	private RadioButton sound50Radio;
	private RadioButton sound75Radio;
	private RadioButton soundRadio100;
	private RadioButton boardSmallRadio;
	private RadioButton boardMediumRadio;
	private RadioButton boardLargeRadio;

	private Button[] colorButtons;
	private Button defaultColorButton;
	/**
	 * Slot 0 to 5 of the color button last clicked. onColorChosen depends on onClick having set it
	 * first.
	 */
	private int selectedColorIndex;

	@Override
	public final void onColorChosen(int color) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this );
		// Every slot saves under the same "color" key, so the picker for any slot then opens on
		// the last color chosen.
		pref.edit().putInt("color", color).commit();
		
		app.boardColors[ selectedColorIndex ] = color;
		
		colorButtons[selectedColorIndex].setBackgroundColor(app.boardColors[ selectedColorIndex ]);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch ( v.getId() ) {
			case ( R.id.button1 ):
			case ( R.id.button2 ):
			case ( R.id.button3 ):
			case ( R.id.button4 ):
			case ( R.id.button5 ):
			case ( R.id.button6 ):
				// The subtraction needs button1 to button6 to have consecutive ids. For example,
				// button3 gives slot 2.
				selectedColorIndex = v.getId() - R.id.button1;
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this );
				// Falls back to -1 when no color has been saved yet.
				int initialColor = pref.getInt("color", -1);
				
				new ColorPickerDialog(this, this, initialColor).show();
				
				break;
			// Needs the five radio ids to be consecutive from radioSoundOff. radioSound75 gives 3
			// × 0.25 = 0.75, which matches the exact checks in onCreate.
			case ( R.id.radioSoundOff ):
			case ( R.id.radioSound25 ):
			case ( R.id.radioSound50 ):
			case ( R.id.radioSound75 ):
			case ( R.id.radioSound100 ):
				// each step of the radio group is a quarter of the full volume
				app.soundVolume = ( v.getId() - R.id.radioSoundOff ) * 0.25F;
				break;
			case ( R.id.tbFollowSystem ):
				// Flips the flag on each click of the toggle.
				app.followSystemSound = ( app.followSystemSound )? false : true;
				break;
			case ( R.id.radioBoardSmall ):
				// The restart is flagged only when the size really changes, so clicking the size
				// already in use leaves the flag alone.
				if ( app.boardSize != 10 )
					FloooooodGame.restartPending = true;
				app.boardSize = 10;				
				break;
			case ( R.id.radioBoardMedium ):
				if ( app.boardSize != 15 )
					FloooooodGame.restartPending = true;
				app.boardSize = 15;				
				break;
			case ( R.id.radioBoardLarge ):
				if ( app.boardSize != 20 )
					FloooooodGame.restartPending = true;
				app.boardSize = 20;				
				break;
			case ( R.id.defaultcolor ):
				// Restores all six slots from app.defaultColors in memory only. The saved "color"
				// preference is not touched.
				for ( int i = 0; i < 6 ; i += 1) {
					app.boardColors[i] = app.defaultColors[i];
					colorButtons[i].setBackgroundColor(app.boardColors[ i ]);
				}
				break;
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		colorButtons = new Button[6];
		
		followSystemToggle = (ToggleButton) this.findViewById( R.id.tbFollowSystem );

		soundOffRadio = (RadioButton) this.findViewById( R.id.radioSoundOff );
		sound25Radio = (RadioButton) this.findViewById( R.id.radioSound25 );
		sound50Radio = (RadioButton) this.findViewById( R.id.radioSound50 );
		sound75Radio = (RadioButton) this.findViewById( R.id.radioSound75 );
		soundRadio100 = (RadioButton) this.findViewById( R.id.radioSound100 );
		
		boardSmallRadio = (RadioButton) this.findViewById( R.id.radioBoardSmall );
		boardMediumRadio = (RadioButton) this.findViewById( R.id.radioBoardMedium );
		boardLargeRadio = (RadioButton) this.findViewById( R.id.radioBoardLarge );
		
		followSystemToggle.setOnClickListener ( this );

		soundOffRadio.setOnClickListener ( this );
		sound25Radio.setOnClickListener ( this );
		sound50Radio.setOnClickListener ( this );
		sound75Radio.setOnClickListener ( this );
		soundRadio100.setOnClickListener ( this );
		
		boardSmallRadio.setOnClickListener ( this );
		boardMediumRadio.setOnClickListener ( this );
		boardLargeRadio.setOnClickListener ( this );
		
		followSystemToggle.setChecked( app.followSystemSound );

		// Exact float checks work because onClick only stores multiples of 0.25, which floats hold
		// exactly. Any other value falls through to 100%.
		if ( app.soundVolume == 0 ) {
			soundOffRadio.toggle();
		}
		else if ( app.soundVolume == 0.25F )
			sound25Radio.toggle();
		else if ( app.soundVolume == 0.5F ) 
			sound50Radio.toggle();
		else if ( app.soundVolume == 0.75F ) 
			sound75Radio.toggle();
		else 
			soundRadio100.toggle();
		
		// Any size other than 10 or 15 checks Large.
		if ( app.boardSize == 10 ) 
			boardSmallRadio.toggle();
		else if ( app.boardSize == 15 ) 
			boardMediumRadio.toggle();
		else
			boardLargeRadio.toggle();
		
		colorButtons[0] = (Button) findViewById(R.id.button1);
		colorButtons[1] = (Button) findViewById(R.id.button2);
		colorButtons[2] = (Button) findViewById(R.id.button3);
		colorButtons[3] = (Button) findViewById(R.id.button4);
		colorButtons[4] = (Button) findViewById(R.id.button5);
		colorButtons[5] = (Button) findViewById(R.id.button6);
		
		int i;
		// Each button is painted with its slot's current color, so the buttons mirror
		// app.boardColors.
		for ( i = 0; i < 6 ; i += 1) {
			colorButtons[i].setOnClickListener(this);
			colorButtons[i].setBackgroundColor(app.boardColors[ i ]);
		}
		
		defaultColorButton = (Button) findViewById(R.id.defaultcolor);
		defaultColorButton.setOnClickListener(this);

	}
}
