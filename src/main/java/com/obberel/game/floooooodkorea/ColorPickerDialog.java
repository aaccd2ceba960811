/*
 * A dialog without a title that shows one custom view, full width and 160 dp tall. The top three
 * quarters are a left-to-right hue spectrum, and the bottom quarter shows the colour it was opened
 * with. When a finger lifts, the colour under it goes to the listener and the dialog closes.
 */
package com.obberel.game.floooooodkorea;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A strip of hues above a band of the initial colour. A touch hands the touched colour to the
 * listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
	private final ColorPickListener listener;
	private final int initialColor;

	public ColorPickerDialog(Context context, ColorPickListener listener, int initialColor) {
		super( context );
		this.listener = listener;
		this.initialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		// 160 dp in pixels; at density 2 this is 320 px.
		int height = (int) ( 160 * getContext().getResources().getDisplayMetrics().density );
		setContentView( new ColorView( getContext() ), new ViewGroup.LayoutParams( -1, height ) );
	}

	private final class ColorView extends View {
		private final Paint paint = new Paint();

		ColorView(Context context) {
			super( context );
		}

		// the colour at a point: a hue along the top three quarters, the initial colour below
		private int colorAt(float x, float y) {
			// Integer arithmetic sets the band boundary, so a height of 320 puts it at y 240.
			if ( y >= getHeight() * 3 / 4 )
				return initialColor;
			// Hue runs from 0 at the left edge toward 360 at the right, at full saturation and
			// value; the middle of the width gives hue 180.
			return Color.HSVToColor( new float[] { 360F * x / getWidth(), 1F, 1F } );
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for ( int x = 0; x < getWidth(); x += 1 ) {
				paint.setColor( colorAt( x, 0 ) );
				canvas.drawLine( x, 0, x, getHeight() * 3 / 4, paint );
			}
			paint.setColor( initialColor );
			canvas.drawRect( 0, getHeight() * 3 / 4, getWidth(), getHeight(), paint );
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only the finger lift picks, so the colour is where the touch ends; returning true
			// for every event keeps the gesture coming to this view until the lift.
			if ( event.getAction() == MotionEvent.ACTION_UP ) {
				listener.onColorChosen( colorAt( event.getX(), event.getY() ) );
				dismiss();
			}
			return true;
		}
	}
}
