/*
 * Callback through which ColorPickerDialog hands over the colour it picked.
 */
package com.obberel.game.floooooodkorea;

/**
 * Receives the colour chosen in a ColorPickerDialog.
 */
public interface ColorPickListener {
	void onColorChosen(int color);
}
