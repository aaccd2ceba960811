/*
 * Base of the Settings, Statistics and Ranking screens. onCreate picks the layout whose resource
 * name is the subclass's simple name in lower case, and finds the shared text views and the two
 * bottom buttons by id, so each such layout must define them. Both bottom buttons save everything
 * through ApplicationDefine.saveOptions and close the frame. The three request hooks do nothing
 * here. ApplicationDefine.startServerThread calls the two result hooks through this frame's
 * handler.
 */
package com.obberel.game.floooooodkorea;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * Base of the Settings, Statistics and Ranking frames, each laid out by the layout named after
 * its class, with buttonLeft and buttonRight at the bottom.
 */
public abstract class BaseFrame extends Activity implements View.OnClickListener {
	protected ApplicationDefine app;
	// runs the score server thread's result on the UI thread
	protected Handler handler;
	protected TextView centerText;
	protected TextView bottomText;

	// prepares the score server request
	public void prepareRequest() {
	}

	// the score server request succeeded
	public void onRequestSucceeded() {
	}

	// the score server request failed
	public void onRequestFailed() {
	}

	@Override
	public void onClick(View v) {
		// Either bottom button saves every option and statistic before closing, so changes made on
		// the frame are stored.
		switch ( v.getId() ) {
			case ( R.id.buttonLeft ):
			case ( R.id.buttonRight ):
				app.saveOptions();
				this.finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (ApplicationDefine) getApplication();
		// Bound to the main looper so that server results posted from the background thread run
		// where views may be changed.
		handler = new Handler( Looper.getMainLooper() );

		// For example, Statistics loads the layout statistics; Locale.ROOT keeps the lowercasing
		// the same whatever the device language.
		setContentView( getResources().getIdentifier(
				getClass().getSimpleName().toLowerCase( Locale.ROOT ), "layout", getPackageName() ) );

		centerText = (TextView) findViewById( R.id.centerText );
		bottomText = (TextView) findViewById( R.id.bottomText );
		findViewById( R.id.buttonLeft ).setOnClickListener( this );
		findViewById( R.id.buttonRight ).setOnClickListener( this );
	}
}
