/*
 * Shows the player's locally kept statistics from the app fields, with detail toasts, a name
 * dialog, links out, leaderboard screens and an upload. The left button calls prepareRequest to
 * build the upload text and then starts the server thread; the result comes back through
 * onRequestSucceeded or onRequestFailed, which show toasts prepared in onCreate. Each leaderboard
 * button passes its own view id as SCORE_KIND, and Ranking switches on that id to choose its
 * board.
 */
package com.obberel.game.floooooodkorea;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Statistics extends BaseFrame {

	private TextView yourRankText;
	/**
	 * Package-private, unlike the other views, so other classes in this package can reach it.
	 */
	TextView yourNameText;
	private TextView totalClearText;
	private TextView totalClicksText;
	private TextView leastClicksText;
	private TextView averageClicksText;
	private TextView fastestTimeText;
	private TextView averageTimeText;
	private TextView largestSpreadText;
	
	private TextView versionText;
	
    private Button rankDetailButton;
    private Button nameButton;
    private Button totalClearButton;
    private Button totalClicksButton;
    private Button leastClicksButton;
    private Button averageClicksButton;
    private Button fastestTimeButton;
    private Button averageTimeButton;
    private Button largestSpreadButton;
    private Button updateHistoryButton;
    
    private Button blogButton;
    private Button sendEmailButton;
    private Button moreGamesButton;
    
    /**
     * One field is reused for the text of every detail toast.
     */
    private String rankMessage;
    
    /**
     * Replaced on each detail click. An earlier toast is not cancelled first.
     */
    private Toast rankToast;
    
    /**
     * Both are built in onCreate, so the request callbacks only have to show them. The callbacks
     * therefore depend on onCreate having run.
     */
    private Toast uploadOkToast;
    private Toast uploadErrorToast;
	
	@Override
	public final void prepareRequest() {
		// requestKind 0 marks an upload, while Ranking uses 1 for a list fetch. Every value below
		// is read from the app fields at call time.
		app.requestKind = 0;
		app.pendingText = "http://scores.example/flooooood/insert.php?aid=";
		app.pendingText += app.loadDeviceId();
		app.pendingText += "&name=";
		app.pendingText += app.encodeUsername();
		app.pendingText += "&lo=";
		app.pendingText += app.encodeCountry();
		app.pendingText += "&ra=";
		app.pendingText += app.rankIndex;
		app.pendingText += "&lc=";
		app.pendingText += app.leastClicks;
		app.pendingText += "&ac=";
		// averageClicks is sent as its raw integer in hundredths, not in the "12.34" form shown on
		// screen.
		app.pendingText += app.averageClicks;
		app.pendingText += "&ft=";
		app.pendingText += app.fastestTime;
		app.pendingText += "&at=";
		app.pendingText += app.averageTime;
		app.pendingText += "&ls=";
		app.pendingText += app.largestSpread;
		app.pendingText += "&fu=";
		app.pendingText += app.buildVersionTag();
	}

	@Override
	public final void onRequestSucceeded() {
		uploadOkToast.show();
	}


	@Override
	public final void onRequestFailed() {
		// tell the user the upload failed
		uploadErrorToast.show();
	}

	@Override
	public void onClick(View v) {
		Intent it;
		
		switch( v.getId() ) {
			case( R.id.buttonLeft ):
        		// Order matters: the server thread sends app.pendingText, so it must be built
        		// before the thread starts.
        		prepareRequest();
        		app.startServerThread( handler, this );
				break;
			case( R.id.buttonRight ):
        		this.finish();
				break;
			case( R.id.buttonRankDetail ):
				// The returned title is discarded. The message below reads app.rankGap after this
				// call.
				app.updateRankTitle(true);
        		rankMessage = String.format( this.getString(R.string.msgYourRank), app.rankGap );
        		rankToast = Toast.makeText(this, rankMessage, 200);
        		rankToast.setGravity(Gravity.CENTER, 0, 0);
        		rankToast.show();
				break;
			case( R.id.buttonName ):
		        final AlertDialog.Builder enterUsernameDialog = new AlertDialog.Builder(this);
		        enterUsernameDialog.setTitle(R.string.msgEYNtitle);
		        
		        LayoutInflater factory = LayoutInflater.from(this);
		        final View textDialogView = factory.inflate( R.layout.dialog_name, null);
		        final EditText input = (EditText) textDialogView.findViewById( R.id.username_edit );
		        input.setText(app.username);
		        enterUsernameDialog.setView(textDialogView);
		        // Each dialog listener gets this screen, and the OK listener also gets the text
		        // field to read the new name from.
		        enterUsernameDialog.setPositiveButton(R.string.buttonOk, new NameConfirmListener( this, input ) );
		        enterUsernameDialog.setNegativeButton(R.string.buttonCancel, new NameCancelListener( this ) );
		       
		        // The result of create() is discarded. The builder itself is handed to
		        // NameDialogRunnable.
		        enterUsernameDialog.create();
		        
		        // onClick already runs on the UI thread, so runOnUiThread runs the runnable at
		        // once.
		        runOnUiThread( new NameDialogRunnable( this , enterUsernameDialog ) );
		        
				break;
			case( R.id.buttonTotalClear ):
				rankMessage = String.format( this.getString(R.string.msgClearedGames),
						app.smallClearCount, app.mediumClearCount, app.largeClearCount );
        		rankToast = Toast.makeText(this, rankMessage, 200);
        		rankToast.setGravity(Gravity.CENTER, 0, 0);
        		rankToast.show();
				break;
			case( R.id.buttonTotalClicks ):
				rankMessage = String.format( this.getString(R.string.msgTotalClicks),
		        		app.smallClickCount, app.mediumClickCount, app.largeClickCount );
        		rankToast = Toast.makeText(this, rankMessage, 200);
        		rankToast.setGravity(Gravity.CENTER, 0, 0);
        		rankToast.show();
				break;
			case ( R.id.buttonLeastestClicks ) :
			case ( R.id.buttonAverageClicks ) :
			case ( R.id.buttonFastestTime ) :
			case ( R.id.buttonAverageTime ) :
			case ( R.id.buttonLargestSpread ) :
				
				// Screen 3 is built by createScreenIntent. The extra is the clicked button's id,
				// the same ids that Ranking's switches test.
				it = app.createScreenIntent( 3 , this , null);
        		it.putExtra("SCORE_KIND", v.getId());
				startActivity( it );

				break;
			case( R.id.buttonUpdateHistory ):
				// The update notes go in a text view built here as the dialog body. The null
				// listener on the confirm button only closes the dialog.
				TextView tx = new TextView(this);
				tx.setTextSize( TypedValue.COMPLEX_UNIT_SP, 15 );
				tx.setTextColor(Color.WHITE);
				tx.setText( R.string.updateString );
				
				new AlertDialog.Builder(this)
		        .setTitle( R.string.updateTitle )
		        .setView( tx )
		        .setPositiveButton( R.string.updateConfirm, null )
		        .show();
				break;
			case( R.id.buttonSendEmail ):
				
		        Intent i = new Intent(Intent.ACTION_SEND);
		        i.addCategory(Intent.CATEGORY_DEFAULT);
		        i.setType("text/plain");
		        i.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.statEmailSubject) );
		        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {this.getString(R.string.obberelEmail)} );
		        // setType replaces the earlier "text/plain", so the chooser is offered
		        // message/rfc822.
		        i.setType("message/rfc822");
		        startActivity(Intent.createChooser(i, "Send Message"));
				break;
			case( R.id.buttonMoreGames ):
		        // Opens the address stored in a string resource with whatever app handles
		        // ACTION_VIEW for it.
		        it = new Intent(Intent.ACTION_VIEW);
		   		
		   		it.setData( Uri.parse(this.getString(R.string.obberelMarket)) );
		   		startActivity(it);
				break;
			case( R.id.buttonGoBlog ):
		        it = new Intent(Intent.ACTION_VIEW);
		   		
		   		it.setData( Uri.parse(this.getString(R.string.obberelBlog)) );
		   		startActivity(it);
				break;			
	   
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    yourRankText = (TextView) findViewById( R.id.yourRank );
	    yourNameText = (TextView) findViewById( R.id.yourName );
	    totalClearText = (TextView) findViewById( R.id.totalClear );
	    totalClicksText = (TextView) findViewById( R.id.totalClicks );
	    leastClicksText = (TextView) findViewById( R.id.leastestClicks );
	    averageClicksText = (TextView) findViewById( R.id.averageClicks );
	    fastestTimeText = (TextView) findViewById( R.id.fastestTime );
	    averageTimeText = (TextView) findViewById( R.id.averageTime );
	    largestSpreadText = (TextView) findViewById( R.id.largestSpread );
	    versionText = (TextView) findViewById( R.id.statNowVersion );
		
	    rankDetailButton = (Button) findViewById( R.id.buttonRankDetail );
	    nameButton = (Button) findViewById( R.id.buttonName );
	    totalClearButton = (Button) findViewById( R.id.buttonTotalClear );
	    totalClicksButton = (Button) findViewById( R.id.buttonTotalClicks );
	    leastClicksButton = (Button) findViewById( R.id.buttonLeastestClicks );
	    averageClicksButton = (Button) findViewById( R.id.buttonAverageClicks );
	    fastestTimeButton = (Button) findViewById( R.id.buttonFastestTime );
	    averageTimeButton = (Button) findViewById( R.id.buttonAverageTime );
	    largestSpreadButton = (Button) findViewById( R.id.buttonLargestSpread );
	    updateHistoryButton = (Button) findViewById( R.id.buttonUpdateHistory );
	    
	    blogButton = (Button) findViewById( R.id.buttonGoBlog );
	    sendEmailButton = (Button) findViewById( R.id.buttonSendEmail );
	    moreGamesButton = (Button) findViewById( R.id.buttonMoreGames );
	    
	    rankDetailButton.setOnClickListener( this );
	    nameButton.setOnClickListener( this );
	    totalClearButton.setOnClickListener( this );
	    totalClicksButton.setOnClickListener( this );
	    leastClicksButton.setOnClickListener( this );
	    averageClicksButton.setOnClickListener( this );
	    fastestTimeButton.setOnClickListener( this );
	    averageTimeButton.setOnClickListener( this );
	    largestSpreadButton.setOnClickListener( this );
	    updateHistoryButton.setOnClickListener( this );
	    
	    blogButton.setOnClickListener( this );
	    sendEmailButton.setOnClickListener( this );
	    
		moreGamesButton.setOnClickListener( this );
		
		
		// Fills the rank title from app.updateRankTitle(true).
		yourRankText.setText( app.updateRankTitle(true));

		yourNameText.setText( app.username );
		
		// Totals add the small, medium and large counts. The detail buttons show the split per
		// size.
		totalClearText.setText( String.format( "%d", app.smallClearCount + app.mediumClearCount + app.largeClearCount ) );
		totalClicksText.setText( String.format( "%d", app.smallClickCount + app.mediumClickCount + app.largeClickCount ) );
		leastClicksText.setText( String.format( "%d", app.leastClicks ) );
		// Same hundredths format as the Ranking list, so 1234 shows as "12.34".
		averageClicksText.setText( String.format( "%d.%02d", app.averageClicks/100, app.averageClicks%100 ) );
		fastestTimeText.setText( app.formatTime( app.fastestTime ) );
		averageTimeText.setText( app.formatTime( app.averageTime ) );
		largestSpreadText.setText( String.format( "%d", app.largestSpread ) );
		
		// Shows "0" if the package lookup throws.
		String temp = "0";
		try {
			temp = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		}
		catch( Exception e ) {
			// ignore exception
		}
		
		versionText.setText( temp );
		
    	String up = this.getString(R.string.textMsgUploadOk);
    	uploadOkToast = Toast.makeText(this, up, 200);
    	uploadOkToast.setGravity(Gravity.CENTER, 0, 0);
    	up = this.getString(R.string.textMsgServerError);
    	uploadErrorToast = Toast.makeText(this, up, 200);
    	uploadErrorToast.setGravity(Gravity.CENTER, 0, 0);

	}
}
