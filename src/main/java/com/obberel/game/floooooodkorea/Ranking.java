/*
 * Shows one server leaderboard, picked by the SCORE_KIND extra. onCreate reads that extra and
 * calls prepareRequest, which sets the request layout fields on the shared app object and builds
 * app.pendingText. onStart then hands the handler and this screen to app.startServerThread, which
 * reports back through onRequestSucceeded or onRequestFailed. A good reply is read from
 * app.fetchedValues as a flat array: four cells per row, then one cell holding the user's own
 * position.
 */
package com.obberel.game.floooooodkorea;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Ranking extends BaseFrame {
	/**
	 * View id of the stat button that chose this board, which is also the key for both switches
	 * below. It starts as least clicks until onCreate replaces it with the extra.
	 */
	private int scoreKind;
	/**
	 * Scratch value, reused for each row while the list is built.
	 */
	private long timeValue;
	private int scoreValue;
	
	public Ranking() {
		scoreKind = R.id.buttonLeastestClicks;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Android calls onStart after onCreate, so pendingText is already built here. It also runs
		// each time the screen comes back to the foreground, which sends the request again.
		app.startServerThread(handler, this);
	}
	
	@Override
	public final void prepareRequest() {
		app.columnCount = 4;
		app.fetchRows = 100;
		// With 100 rows of 4 cells, positionIndex is 400, the slot just past the last row.
		// valueCount of 401 counts that extra position slot.
		app.positionIndex = app.fetchRows* app.columnCount;
		app.valueCount = app.positionIndex + 1;
		app.requestKind = 1;
		
		switch ( scoreKind ) {
			case ( R.id.buttonLeastestClicks ):
				setTitle(this.getString(R.string.statLeastestClicks));
				app.pendingText = "http://scores.example/flooooood/list_lc.php?sum=";
				break;
			case ( R.id.buttonAverageClicks ):
				setTitle(this.getString(R.string.statAverageClicks));
				app.pendingText = "http://scores.example/flooooood/list_ac.php?sum=";
				break;
			case ( R.id.buttonFastestTime ):
				setTitle(this.getString(R.string.statFastestTime));
				app.pendingText = "http://scores.example/flooooood/list_ft.php?sum=";
				break;
			case ( R.id.buttonAverageTime ):
				setTitle(this.getString(R.string.statAverageTime));
				app.pendingText = "http://scores.example/flooooood/list_at.php?sum=";
				break;
			case ( R.id.buttonLargestSpread ):
				setTitle(this.getString(R.string.statLargestSpread));
				app.pendingText = "http://scores.example/flooooood/list_ls.php?sum=";
				break;
		}
		
		// The row count and the device id are appended as query parameters after the
		// board-specific prefix chosen above.
		app.pendingText += app.fetchRows;
		app.pendingText += "&aid=";
		app.pendingText += app.loadDeviceId();
	}

	@Override
	public final void onRequestSucceeded() {
		String temp = this.getString(R.string.textMsgYourPosition);
		// Reads the position cell, index 400 with the sizes set in prepareRequest.
		temp += app.fetchedValues[ app.positionIndex ];
		
		bottomText.setText(temp);
		
		ListView list = (ListView) this.findViewById(R.id.listviewRanking);

		String[] from = {"rowid", "col_1", "col_2", "col_3"};
		int[] to = {R.id.item1, R.id.item2, R.id.item3, R.id.item4};
	
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
	
		// Steps i through 0, 4, …, 396, which is 100 rows. In each row cell 0 is the rank number,
		// cell 1 the first column, cell 2 the score and cell 3 a rank index.
		for (int i = 0; i < app.positionIndex; i += app.columnCount) {
			map = new HashMap<String, String>();
			
			map.put( "rowid", app.fetchedValues[i] );
			map.put( "col_1", app.fetchedValues[i+1] );
			
			switch ( scoreKind ) {
				case ( R.id.buttonLeastestClicks ):
				case ( R.id.buttonLargestSpread ):
					map.put( "col_2" , app.fetchedValues[i+2] );
					break;
				case ( R.id.buttonFastestTime ):
				case ( R.id.buttonAverageTime ):
					timeValue = app.parseLongDigits( app.fetchedValues[i+2] );
					map.put( "col_2", app.formatTime( timeValue ) );
					break;
				case ( R.id.buttonAverageClicks ):
					scoreValue = app.parseIntDigits( app.fetchedValues[i+2] );
					// Average clicks come as an integer in hundredths, so 1234 becomes "12.34".
					temp = String.format( "%d.%02d", scoreValue/100, scoreValue%100 );
					map.put( "col_2" , temp );
					break;
			}
			
			// This overwrites the shared app.rankIndex for every row, so that
			// updateRankTitle(false) formats that row's title. After the loop it holds the last
			// row's value.
			app.rankIndex = app.parseIntDigits( app.fetchedValues[i+3] );
			temp = app.updateRankTitle( false );
			map.put( "col_3", temp );
			
			fillMaps.add(map);
		}

		// Keys in from fill the views in to, matched by position.
		SimpleAdapter adapter = new SimpleAdapter( Ranking.this, fillMaps, R.layout.z_row_ranking, from, to );
		list.setAdapter(adapter);
	}

	@Override
	public final void onRequestFailed() {
		// show the server error message
		centerText.setText( R.string.textMsgServerError ) ;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bun = getIntent().getExtras();
		
		// Needs the extras bundle that the launching screen filled. prepareRequest must run after
		// this line so it sees the right kind.
		scoreKind = bun.getInt( "SCORE_KIND" );
		
		prepareRequest();
	}
}
