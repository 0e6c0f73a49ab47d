/*
 * Draws a two-player property-trading board game on a full-screen canvas and runs its turns. A key
 * press, or an autoplay timer tick for a computer player, leads to a roll. The roll starts a move
 * timer whose ticks walk the current player's token until the dice count or a card's target square
 * is used up. landOnSpace then settles rent, tax, cards or purchases, and either lets a double
 * roll again or calls endTurn, which hands play to the other player and lets a computer player
 * unmortgage and build. Player and square data live in the shared MoscowpolyMIDlet.instance, while
 * the canvas keeps phase, dice, pending-move and message state, and paint reads both into an
 * off-screen buffer. A showing message stops both timers' ticks from acting until a key dismisses
 * it.
 */
package solnetor.games;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * keyPressed handles the soft keys itself as the raw codes -6 and -7, ahead of any other key
 * handling.
 */
public class BoardCanvas extends FullCanvas   {
	
	// ------------------------FIELD OF BoardCanvas CLASS-----------------------------
	private static int initCount=30;
	private static int cellSize=30;
	// movement units per space (two per timer tick)
	private static int ticksPerSpace=30;
	// timer used for animation of moving
	private Timer moveTimer=null;
	// timer used for autoplay of moves
	private Timer autoPlayTimer=null;
	// which phase of game are we in
	public int phase=0;
	// the dice
	private int dice1=0,dice2=0;
	// move animation
	private int moveTicks=0;
	/**
	 * A value of -1 means the current walk is counted by moveTicks. An index of 0 or more means a
	 * card sent the token to that square, and moveTick stops on arrival there, whatever moveTicks
	 * holds.
	 */
	private int targetSpace=-1;
	// doubles in a row (used at 3)
	private int doubleCount = 0;
	// does the turn end right after landing?
	private Boolean turnEnds=null;
	// command to bring up menu
	private Command menuCommand=new Command("Menu", Command.BACK, 1);
	private Command buyHousesCommand=new Command("Buy Houses/Hotels", Command.SCREEN, 1);
	private Command sellHousesCommand=new Command("Sell Houses/Hotels", Command.SCREEN, 1);
	private Command mortgageCommand=new Command("Mortgage Site", Command.SCREEN, 1);
	private Command unmortgageCommand=new Command("Unmortgage Site", Command.SCREEN, 1);
	private Command sellOthersCommand=new Command("Sell others", Command.SCREEN, 1);
	// is turn in progress?
	private boolean turnInProgress=false;
	// is a message showing ?
	private boolean messageShowing=false;
	// message prompt text
	private String messageText="";
	// message type: 0=warning 2=ok 1=error
	private int messageType=0;
	
	/**
	 * Both label images are loaded once in the constructor. paint takes the first image's height
	 * off the board area and draws the second image only on player 0's turn.
	 */
	private Image label1Image=null;
	private Image label2Image=null;
	
	/**
	 * paint draws each frame into this canvas-sized image and then copies it to the screen with
	 * one drawImage.
	 */
	Image backBuffer;
	
	// ------------------------FIELD OF BoardCanvas CLASS-----------------------------

	// ------------------------CONSTRUCTOR OF BoardCanvas-----------------------------
	public BoardCanvas() {
		// initialization of the board
		resetState();
		// Any exception from init is printed, and construction goes on.
		try {
			init();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// The buffer is sized from the canvas at construction time, and nothing in this class
		// recreates it.
		backBuffer = Image.createImage(getWidth(), getHeight());
		// getting the label images
		try{label1Image = Image.createImage("/Label1.png");} catch(IOException ess)  {label1Image=null;}
		try{label2Image = Image.createImage("/Label2.png");} catch(IOException ess)  {label2Image=null;}
	}
	// ------------------------CONSTRUCTOR OF BoardCanvas-----------------------------

	// ------------------------resetState OF BoardCanvas-----------------------------
	public void resetState(){
		// Only the canvas's own turn state is cleared; player data is untouched. A walk still
		// under way stops, or it would never count down to its landing, and an old message goes.
		if( moveTimer != null) {
			moveTimer.cancel();
			moveTimer=null;
		}
		messageShowing=false;
		// Phase 0 with the move target cleared makes paint show the roll prompt again.
		phase=0;
		dice1=0;
		dice2=0;
		moveTicks=0;
		targetSpace=-1;
		doubleCount=0;			
	}
	// ------------------------resetState OF BoardCanvas-----------------------------
	
	// ------------------------init OF BoardCanvas-----------------------------
	private void init() throws Exception  {

	}
	// ------------------------init OF BoardCanvas-----------------------------

	// ------------------------paint OF BoardCanvas-----------------------------
	protected void paint(Graphics g) {
		
		// Each frame is rebuilt from scratch in this order: background, scrolled board window,
		// status text, squares, tokens, dice, message box, then the bottom label bar.
		Graphics backBufferGraphics = backBuffer.getGraphics();

		// clear screen
		backBufferGraphics.setColor(221,255,221);
		backBufferGraphics.fillRect(0,0, getWidth(), getHeight());
		backBufferGraphics.setColor(0,0,0);
		Font myFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		backBufferGraphics.setFont(myFont);
		int fontHeight=myFont.getHeight();
		// All text and the money bar describe the player whose turn it is, not a fixed player.
		int which=MoscowpolyMIDlet.instance.currentPlayer;
		int sourceLoc=MoscowpolyMIDlet.instance.players[which].position ;
		int myMoney=MoscowpolyMIDlet.instance.players[which].money;
		int displayX=0;
		int displayY=0;
		int displayWidth=getWidth();
		// The board area leaves out the label strip plus the 2-pixel separator drawn later above
		// it.
		int displayHeight=getHeight()-label1Image.getHeight()-2;
		backBufferGraphics.setClip(0,0, displayWidth, displayHeight);
		
		try {
			// draw board
			int originX=0,originY=0;
			// originX and originY give the board pixel shown at the screen's top-left. They are
			// chosen so that the current square stays visible. For example, a square whose right
			// edge lies at 250 in a 176-pixel-wide view gives originX = 250 - 176 + 1 = 75.
			Square sp=getSpace(sourceLoc);
			if( sp.positionX+sp.width > displayWidth) originX=sp.positionX+sp.width-displayWidth+1;
			if( sp.positionY+sp.height > displayHeight) originY=sp.positionY+sp.height-displayHeight+1;
			// moveOffset is the token's pixel progress within its square. The scroll follows the
			// token mid-step along the board side it is on.
			int trip=MoscowpolyMIDlet.instance.players[which].moveOffset;
			// Squares 0-9, 10-19, 20-29 and 30-39 form the four sides. The token moves in +x, +y,
			// -x and -y on them, which is the same split the token drawing below uses.
			if( sourceLoc < 10){
				if( sp.positionX+trip+sp.width > displayWidth) originX=sp.positionX+trip+sp.width-displayWidth+1;
			} else if ( sourceLoc < 20){
				// On the second side the view is pushed right by the current square's right edge.
				// Only the vertical scroll follows the token.
				originX=sp.positionX+sp.width-displayWidth+1;
				if( sp.positionY+trip+sp.height > displayHeight) originY=sp.positionY+trip+sp.height-displayHeight+1;
			} else if( sourceLoc < 30){
				// The third side assumes the board is 11 squares wide and high at the current
				// square's size, so it starts from the bottom-right corner. It then scrolls left
				// if the token has gone past the view's left edge.
				originX=sp.width*11-displayWidth+1;
				originY=sp.height*11-displayHeight+1;
				if( sp.positionX-trip < originX) originX=sp.positionX-trip+1;
			} else if( sourceLoc < 40){
				// The fourth side keeps the bottom edge in view and scrolls up as the token
				// climbs.
				originY=sp.height*11-displayHeight+1;
				if( sp.positionY-trip < originY) originY=sp.positionY-trip+1;
			}
			// keep the text area inside the inner field of the board
			Square spx=getSpace(0);
			if( spx.positionX+spx.width-originX > 0) displayX=spx.positionX+spx.width-originX;
			if( spx.positionY+spx.height-originY > 0) displayY=spx.positionY+spx.height-originY;
			Square spy=getSpace(20);
			if( spy.positionX-originX < displayWidth) displayWidth=spy.positionX-originX;
			if( spy.positionY-originY < displayHeight) displayHeight=spy.positionY-originY;
			String s=getSpace(sourceLoc).name;
			// The name loses two characters per pass until it fits the field. For example, a
			// 9-character name that is slightly too wide becomes 7 characters, then 5 if needed.
			while( myFont.stringWidth(s) > (displayWidth-displayX) ) {
				s=s.substring(0,s.length()-2);
			}
			// The square name is not drawn while the player stands on square 10, the square
			// goToJail moves players to.
			if( MoscowpolyMIDlet.instance.players[which].position != 10){
				backBufferGraphics.drawString(s,displayX+(displayWidth-displayX)/2,displayY+(displayHeight-displayY)*3/4,Graphics.BOTTOM|Graphics.HCENTER);
			}
			backBufferGraphics.setColor(0,0,0);
			switch( phase){
				case 0: {
					if( MoscowpolyMIDlet.instance.players[which].inJail){
						backBufferGraphics.drawString(MoscowpolyMIDlet.instance.players[which].name+" in Jail",displayX+(displayWidth-displayX)/2,displayY+2,Graphics.TOP|Graphics.HCENTER);
					} else {
						// display who is playing
						backBufferGraphics.drawString(MoscowpolyMIDlet.instance.players[which].name ,displayX+(displayWidth-displayX)/2,displayY+2,Graphics.TOP|Graphics.HCENTER);
					}
					// This is the same money test that autoPlayTick and keyPressed use to block a
					// roll. It holds when the player is jailed with no card and under 50$, or is
					// free with negative money.
					if( ( MoscowpolyMIDlet.instance.players[which].inJail && !MoscowpolyMIDlet.instance.players[which].hasJailCard && myMoney < 50) || (!MoscowpolyMIDlet.instance.players[which].inJail && myMoney < 0) ){
						// if not much money
						if (MoscowpolyMIDlet.instance.options[1] && !MoscowpolyMIDlet.instance.players[which].computerControlled)
						{
							DeviceControl.startVibra(100,1000);
						}
						backBufferGraphics.drawString("Not enough money!",displayX+(displayWidth-displayX)/2,displayY+fontHeight+4,Graphics.TOP|Graphics.HCENTER);
						backBufferGraphics.drawString("Try to sell anything",displayX+(displayWidth-displayX)/2,displayY+2*fontHeight+6,Graphics.TOP|Graphics.HCENTER);
						backBufferGraphics.drawString("or press <0> to quit",displayX+(displayWidth-displayX)/2,displayY+3*fontHeight+8,Graphics.TOP|Graphics.HCENTER);
					} else if( MoscowpolyMIDlet.instance.players[which].computerControlled) {
						backBufferGraphics.drawString("Thinking...",displayX+(displayWidth-displayX)/2,displayY+fontHeight+4,Graphics.TOP|Graphics.HCENTER);
					} else {
						// show 5 to roll
						backBufferGraphics.drawString("<5> roll dice",displayX+(displayWidth-displayX)/2,displayY+fontHeight+4,Graphics.TOP|Graphics.HCENTER);
					}
					// if in jail
					if( MoscowpolyMIDlet.instance.players[which].inJail){
						if( myMoney >= 50){
							backBufferGraphics.drawString("<8> pay 50$",displayX+(displayWidth-displayX)/2,displayY+2*fontHeight+6,Graphics.TOP|Graphics.HCENTER);
							if( MoscowpolyMIDlet.instance.players[which].hasJailCard) {
								backBufferGraphics.drawString("<0> use card",displayX+(displayWidth-displayX)/2,displayY+3*fontHeight+8,Graphics.TOP|Graphics.HCENTER);
							}
						} else {
							if( MoscowpolyMIDlet.instance.players[which].hasJailCard) {
								backBufferGraphics.drawString("<0> use card",displayX+(displayWidth-displayX)/2,displayY+2*fontHeight+6,Graphics.TOP|Graphics.HCENTER);
							}
						}
					}
					break;
				}
				case 1: {
					// show trip to xx
					if( targetSpace >= 0) {
						String tmp="Trip to "+getSpace(targetSpace).name;
						while( myFont.stringWidth(tmp) > (displayWidth-displayX) ) {
							tmp=tmp.substring(0,tmp.length()-2);
						}
						backBufferGraphics.drawString(tmp,displayX+(displayWidth-displayX)/2,displayY+2,Graphics.TOP|Graphics.HCENTER);
						int left = targetSpace-sourceLoc;
						if( left < 0) left+=40;
						backBufferGraphics.drawString(left+" space(s) left",displayX+(displayWidth-displayX)/2,displayY+fontHeight+4,Graphics.TOP|Graphics.HCENTER);
					}
					break;
				}
				default: 
					break;
			}  // switch phase
			// fill in all squares
			for( int i=0; i<MoscowpolyMIDlet.instance.squares.size(); i++) {
				Square space=getSpace(i); 
				space.draw(backBufferGraphics,originX,originY);
			}
			// draw players
			for( int i=0; i<2; i++){
				int loc=MoscowpolyMIDlet.instance.players[i].position;
				int offset=MoscowpolyMIDlet.instance.players[i].moveOffset;
				Square  square=getSpace(loc);
				int x=square.positionX-originX+2,y=square.positionY-originY+i*10+2;
				if( loc < 10){
					x=x+offset;
				} else if ( loc < 20){
					y=y+offset;
				} else if( loc < 30){
					x=x-offset;
				} else if( loc < 40){
					y=y-offset;
				}
				// Image tokens are used only when both images loaded. Otherwise player 0 gets a
				// red circle and player 1 a green one.
				if( Square.playerImage != null && Square.computerImage != null ) {
					switch(i) {
						case 0: backBufferGraphics.drawImage(Square.playerImage,x,y,Graphics.TOP|Graphics.LEFT); break;
						case 1: backBufferGraphics.drawImage(Square.computerImage,x,y,Graphics.TOP|Graphics.LEFT); break;
						default: break;
					}
				}
				else
				{
					switch(i) {
						case 0: backBufferGraphics.setColor(255,0,0); break;
						case 1: backBufferGraphics.setColor(0,128,0); break;
						default: break;
					}
					backBufferGraphics.fillRoundRect(x,y,8,8,4,4);
				}
			} // for
		} // try
		catch( java.lang.ArrayIndexOutOfBoundsException ese){
			backBufferGraphics.drawString("which="+which,0,0,Graphics.TOP|Graphics.LEFT);
		}
		// if in movement phase, show how many more squares left
		if( phase == 1 && targetSpace < 0){
			if( Square.diceImage == null) {
				if( dice1 == dice2) {
					backBufferGraphics.drawString("Dice: "+dice1+"+"+dice2+" DOUBLE!",displayX+(displayWidth-displayX)/2,displayY+2,Graphics.TOP|Graphics.HCENTER);
				} else {
					backBufferGraphics.drawString("Dice: "+dice1+"+"+dice2,displayX+(displayWidth-displayX)/2,displayY+2,Graphics.TOP|Graphics.HCENTER);
				}
			} else {
				// draw the dice
				int step=0;
				// The two dice are centred 10 pixels left and right of the text field's centre.
				step=displayX+(displayWidth-displayX)/2-10;
				// The dice image is taken as a strip of square faces, each as wide as the image is
				// high. Clipping to one face-sized window and shifting the strip left by
				// side*(face-1) shows a single face. For example, with side 16 and face 3, the
				// strip starts 32 pixels left of the window.
				int side=Square.diceImage.getHeight();
				backBufferGraphics.setClip(step-side/2,displayY+2,side,side);
				backBufferGraphics.drawImage(Square.diceImage,step-side/2-side*(dice1-1),displayY+2,Graphics.TOP|Graphics.LEFT);
				step=displayX+(displayWidth-displayX)/2+10;
				backBufferGraphics.setClip(step-side/2,displayY+2,side,side);
				backBufferGraphics.drawImage(Square.diceImage,step-side/2-side*(dice2-1),displayY+2,Graphics.TOP|Graphics.LEFT);
				backBufferGraphics.setClip(0,0,displayWidth,displayHeight);
			}
			// The count is moveTicks/30 + 1. moveTicks falls by 2 each tick, so 150 shows 6 and
			// 148 shows 5, and the count changes once every 15 ticks.
			int moveCount=moveTicks/ticksPerSpace+1;
			backBufferGraphics.drawString(moveCount+" space(s) left",displayX+(displayWidth-displayX)/2,displayY+22,Graphics.TOP|Graphics.HCENTER);
		}
		// The clip returns to the whole canvas so that the message box and label bar can cover the
		// board area.
		backBufferGraphics.setClip(0,0,getWidth(),getHeight());

		// display a message
		if( messageShowing) {
			// The loop wraps the message into lines. i scans the text and sb builds the current
			// line. l holds the line length just past the last space or hyphen, and j holds the
			// text index to resume from after a break there. het counts the finished lines.
			int i=0,j=0,l=0;
			int het=0;
			Vector line=new Vector();
			StringBuffer sb = new StringBuffer();
			while( i<messageText.length()){
				char ch=messageText.charAt(i);
				// A space is skipped while sb is empty, so no wrapped line starts with a space.
				if( ch != ' ' || sb.length()!=0) sb.append(ch);
				if( ch == ' ' || ch == '-') {
					l=sb.length();
					j=i+1;
				}
				// When a line grows past the canvas width minus 20, it is cut back to the last
				// break and scanning resumes at j. With no break on the line, the last character
				// is dropped, and because i was not advanced that character starts the next line.
				if( myFont.stringWidth(sb.toString()) > (getWidth()-20)){
					if( l == 0){
						sb=sb.deleteCharAt(sb.length()-1);
					} else {
						sb.setLength(l);
						i=j;
					}
					line.addElement(sb.toString());
					sb.setLength(0);
					l=0;
					het++;
				} else {
					i++;
				}
			}
			if( sb.length() > 0) {
				line.addElement(sb.toString());
				sb.setLength(0);
				het++;
			}
			switch( messageType) {
				case 0: backBufferGraphics.setColor(255,255,192); break;
				case 1: backBufferGraphics.setColor(255,192,192); break;
				case 2: backBufferGraphics.setColor(192,255,192); break;
				default: break;
			}
			// The box is 10 pixels taller than its text lines. White top and left edges with black
			// right and bottom edges give it a raised look, and line i is drawn at y = 10 +
			// i*fontHeight.
			backBufferGraphics.fillRect(5,5,getWidth()-10,10+het*fontHeight);
			backBufferGraphics.setColor(255,255,255);
			backBufferGraphics.drawLine(5,5,getWidth()-5,5);
			backBufferGraphics.drawLine(5,15+het*fontHeight,5,5);
			backBufferGraphics.setColor(0,0,0);
			backBufferGraphics.drawLine(getWidth()-5,5,getWidth()-5,15+het*fontHeight);			
			backBufferGraphics.drawLine(getWidth()-5,15+het*fontHeight,5,15+het*fontHeight);
			for( i=0; i<het; i++) {
				backBufferGraphics.drawString((String)line.elementAt(i),10,fontHeight*i+10,Graphics.TOP|Graphics.LEFT);
			}
		}
		// the label
		backBufferGraphics.setColor(255,255,255);
		// A white and a grey line separate the board from the label strip. Their position is taken
		// from the second label's height.
		backBufferGraphics.drawLine(0,getHeight()-label2Image.getHeight()-2,getWidth(),getHeight()-label2Image.getHeight()-2);
		backBufferGraphics.setColor(160,160,160);
		backBufferGraphics.drawLine(0,getHeight()-label2Image.getHeight()-1,getWidth(),getHeight()-label2Image.getHeight()-1);
		backBufferGraphics.setColor(0,0,0);
		// The left label appears only on player 0's turn, which matches keyPressed handling the
		// left soft key only for player 0.
		if( which == 0) backBufferGraphics.drawImage(label2Image,0,getHeight(),Graphics.BOTTOM|Graphics.LEFT);
		backBufferGraphics.drawImage(label1Image,getWidth(),getHeight(),Graphics.BOTTOM|Graphics.RIGHT);
		String moneyString=String.valueOf(myMoney)+"$";
		int coinWidth=myFont.stringWidth(moneyString);
		Image coin = null;
		switch( which) {
			case 0: coin=Square.playerImage; break;
			case 1: coin=Square.computerImage; break;
			default: break;
		}
		if( myMoney < 0) backBufferGraphics.setColor(255,0,0);
		// The coin and amount are centred as one unit. For example, a 176-pixel canvas with
		// 30-pixel text and a 12-pixel coin gives coinX = 88 - 44/2 = 66. The amount turns red
		// when negative.
		int coinX=getWidth()/2-(coinWidth+coin.getWidth()+2)/2;
		backBufferGraphics.drawImage(coin,coinX,getHeight(),Graphics.BOTTOM|Graphics.LEFT);
		backBufferGraphics.drawString(String.valueOf(myMoney)+"$",coinX+coin.getWidth()+2,getHeight(),Graphics.BOTTOM|Graphics.LEFT);
				
		// the double-buffer
		g.drawImage(backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
	}

	// ------------------------paint OF BoardCanvas-----------------------------

	// ------------------------rollDice OF BoardCanvas-----------------------------
	private void rollDice() {
		dice1=MoscowpolyMIDlet.instance.random(6)+1;
		dice2=MoscowpolyMIDlet.instance.random(6)+1;
		// Each space takes 30 move units, and moveTick takes away 2 per tick. A roll of 3+4 gives
		// 210, which is 105 ticks of 50 ms.
		moveTicks=(dice1+dice2)*ticksPerSpace;	
		// doubleCount is cleared only by endTurn and resetState. A non-double ends the turn in
		// landOnSpace, so the count grows only across doubles in a row.
		if( dice1 == dice2) {
			doubleCount++;
		}
		if( doubleCount == 3) {
			showMessage("Triple double is too strange to be truth. Go to jail.",0);
			// The count reaches 3 only on the third double in a row. goToJail ends the turn
			// through endTurn, which resets doubleCount to 0, and nothing moves.
			goToJail();
			return;
		}
		startMoving();
	}
	// ------------------------rollDice OF BoardCanvas-----------------------------

	// ------------------------startMoving OF BoardCanvas-----------------------------
	private void startMoving() {
		// start moving
		phase=1;
		// Each move gets a new timer whose first tick comes after 1 second and then every 50 ms.
		// moveTick therefore runs on the timer's thread, and landOnSpace and resetState cancel the
		// timer.
		moveTimer=new Timer();
		moveTimer.scheduleAtFixedRate(new TimerTask(){
			BoardCanvas canvas;
			{
				canvas=BoardCanvas.this;
			}
			public void run() {
				canvas.moveTick();
			}
		}, 1000, 50);

	}
	// ------------------------startMoving OF BoardCanvas-----------------------------

	// ------------------------startAutoPlay OF BoardCanvas-----------------------------
	public void startAutoPlay(){
		// Autoplay ticks start after 1 second and repeat each second. stopAutoPlay cancels only
		// the timer currently held in this field.
		autoPlayTimer=new Timer();
		autoPlayTimer.scheduleAtFixedRate(new TimerTask(){
			BoardCanvas canvas;
			{
				canvas=BoardCanvas.this;
			}
			public void run() {
				canvas.autoPlayTick();
			}
		}, 1000, 1000);
	}
	// ------------------------startAutoPlay OF BoardCanvas-----------------------------

	// ------------------------stopAutoPlay OF BoardCanvas-----------------------------
	public void stopAutoPlay(){
		if( autoPlayTimer!= null) {
			autoPlayTimer.cancel();
		}
	}
	// ------------------------stopAutoPlay OF BoardCanvas-----------------------------

	// ------------------------autoPlayTick OF BoardCanvas-----------------------------
	public void autoPlayTick(){
		
		// A tick does nothing while another Displayable is current or while a message shows.
		Display display = Display.getDisplay(MoscowpolyMIDlet.instance);
    	if (display.getCurrent() !=  this) return;
    	
		if( messageShowing) return;
		int which=MoscowpolyMIDlet.instance.currentPlayer;
		int myMoney=MoscowpolyMIDlet.instance.players[which].money;
		
		// Only a computer player acts, and never while endTurn has set turnInProgress. It presses
		// the same keys a human would. Ticks that arrive during a move fall through, because key 5
		// acts only in phase 0.
		if (MoscowpolyMIDlet.instance.players[which].computerControlled && !turnInProgress)
		{
			// When rolling is blocked by money, the computer raises money instead of pressing a
			// key.
			if( ( MoscowpolyMIDlet.instance.players[which].inJail && !MoscowpolyMIDlet.instance.players[which].hasJailCard && myMoney < 50) || (!MoscowpolyMIDlet.instance.players[which].inJail && myMoney < 0) ) 
			{
				raiseMoney();
			}
			else if (MoscowpolyMIDlet.instance.players[which].inJail)
			{
				pressCardOrRoll();
			}
			else
			{
				pressRoll();
			}
		}
	}
	// ------------------------autoPlayTick OF BoardCanvas-----------------------------

	// ------------------------moveTick OF BoardCanvas-----------------------------
	public void moveTick() {
		
		Display display = Display.getDisplay(MoscowpolyMIDlet.instance);
    	if (display.getCurrent() !=  this) return;
    	
		if( messageShowing) return;
		int which=MoscowpolyMIDlet.instance.currentPlayer;
		int loc=MoscowpolyMIDlet.instance.players[which].position;
		int offset=MoscowpolyMIDlet.instance.players[which].moveOffset;
		// faster
		offset+=2;
		// Each tick adds 2 to moveOffset, which the animation uses as the token's pixel offset
		// inside its square. At 30 the token steps to the next square and the offset restarts at
		// 0. At 50 ms per tick, one square takes 15 ticks, or 750 ms. The equality test needs the
		// offset to stay even and no higher than 30.
		if( offset == ticksPerSpace) {
			loc++;
			offset=0;
			MoscowpolyMIDlet.instance.playSound(3);
		}
		// Going past the last square wraps to 0, so the board length comes from squares.size().
		if( loc >= MoscowpolyMIDlet.instance.squares.size() ){
			loc=0;
		}
		MoscowpolyMIDlet.instance.players[which].position=loc;
		MoscowpolyMIDlet.instance.players[which].moveOffset=offset;
		// The 200$ is paid on the tick the offset reaches 0 on a GO-type square, once for each
		// pass. Card jumps that set position directly skip this.
		if( getSpace(loc).type == Square.TYPE_GO && offset == 0) {
			MoscowpolyMIDlet.instance.players[which].money+=200;
		}
		// The repaint comes before any landing, so the final position is drawn before landing
		// messages appear.
		repaint();

		// A card walk stops at its target square. A dice walk stops when moveTicks reaches exactly
		// 0, which works because it starts at a multiple of 30 and falls by 2.
		if( targetSpace >= 0){
			// has arrived
			if( loc == targetSpace) {
				targetSpace=-1;
				// take other actions
				landOnSpace();
			}
		} else {
			// normal walk	
			moveTicks-=2;
			if( moveTicks==0){
				landOnSpace();
			}
		}
	}
	// ------------------------moveTick OF BoardCanvas-----------------------------

	// ------------------------landOnSpace OF BoardCanvas-----------------------------
	private void landOnSpace() {
		// The timer is cancelled first, so no more ticks act while cards or questions are handled.
		// Card cases 2, 3 and 10 re-enter this method for their new square, and by then the timer
		// is already null.
		String msg=new String();
		if( moveTimer != null) {
			moveTimer.cancel();
			moveTimer=null;
		}
		int jt=MoscowpolyMIDlet.instance.currentPlayer;
		int loc=MoscowpolyMIDlet.instance.players[jt].position;
		int myMoney=MoscowpolyMIDlet.instance.players[jt].money;
		
		// do stuff
		Square sp=getSpace(loc);
		// A nested landing from a card also sets this flag. The card code then sets it to false
		// after the nested call returns, so the outer landing does not end the turn a second time.
		turnEnds=new Boolean(true);
		switch( sp.type) {
			case Square.TYPE_CHANCE: {
				msg=drawChanceCard();
				showMessage(msg,2);
				break;
			}
			case Square.TYPE_CHEST: {
				msg=drawCommunityCard();
				showMessage(msg,2);
				break;
			}
			// The tax may take money below zero. The next roll then stays blocked until money is
			// raised.
			case Square.TYPE_LUXURY_TAX:
				showMessage(MoscowpolyMIDlet.instance.players[jt].name+" pay 75$ LUXURY TAX",0);
				MoscowpolyMIDlet.instance.players[jt].money-=75;
				break;
			case Square.TYPE_INCOME_TAX:
			{
				// The computer pays the smaller of a tenth of its worth and 200$, using integer
				// division. A worth of 2500 gives 250, so it pays 200; a worth of 1500 pays 150. A
				// human gets a question instead, the turn waits, and setPhase applies the answer.
				String instr = "Do you want to pay 10% of your worth or 200$?";
				if (MoscowpolyMIDlet.instance.players[jt].computerControlled )
				{
					int worth=MoscowpolyMIDlet.instance.getWorth(jt);
					if( worth/10 > 200){
						msg=MoscowpolyMIDlet.instance.players[jt].name+" pay 200$ TAX";
						MoscowpolyMIDlet.instance.players[jt].money-=200;
					} else {
						msg=MoscowpolyMIDlet.instance.players[jt].name+" pay "+worth/10+"$ TAX";
						MoscowpolyMIDlet.instance.players[jt].money-=worth/10;
					}
					showMessage(msg,0);
				} 
				else 
				{
					MoscowpolyMIDlet.instance.showQuestion(sp.name,instr);
					turnEnds=new Boolean(false);
				}
				break;
			}
			// goToJail already calls endTurn. Setting the flag to false keeps this method from
			// ending the turn again or granting a double's extra roll.
			case Square.TYPE_GO_TO_JAIL:
				msg="Go To Jail - Go directly to Jail. Do not pass Go. Do not collect 200$.";
				showMessage(msg,0);
				goToJail();
				turnEnds=new Boolean(false);
				break;
			case Square.TYPE_STREET:
			case Square.TYPE_RAILWAY:
			case Square.TYPE_UTILITY: {
				// check ownership
				if( sp.ownerIndex != -1 && jt != sp.ownerIndex) {
					
					// if mortgaged, pay nothing
					if(!sp.mortgaged){
						int rent=calculateRent(loc);
						msg=MoscowpolyMIDlet.instance.players[jt].name+" pays "+rent+"$ to "+MoscowpolyMIDlet.instance.players[sp.ownerIndex].name;
						showMessage(msg,2);
						MoscowpolyMIDlet.instance.players[jt].money-=rent;
						MoscowpolyMIDlet.instance.players[sp.ownerIndex].money+=rent;
					}
				} else if( sp.ownerIndex == -1 && myMoney >= sp.price) {
					// buy it?
					if (MoscowpolyMIDlet.instance.players[jt].computerControlled)
					{
						MoscowpolyMIDlet.instance.players[jt].money -= sp.price;
						sp.ownerIndex =  jt;
						msg=MoscowpolyMIDlet.instance.players[jt].name+" buy property for "+sp.price+"$.";
						showMessage(msg,2);
					} 
					else 
					{
						String instr="You have "+myMoney+"$ and need "+sp.price+"$"+" to buy that property.";
						MoscowpolyMIDlet.instance.showQuestion(sp.name,instr);
						turnEnds=new Boolean(false);
					}
					
					
				}
				break;
			}
			default: 
				break;
		}
		if (turnEnds )
		{
			// A double by a player who is not in jail returns to phase 0 for another roll, and
			// doubleCount is kept.
			if( dice1 == dice2 && !MoscowpolyMIDlet.instance.players[jt].inJail) {
				phase=0;
				// go again
				repaint();
			} else {
				try 
				{
					// The 1.5-second pause blocks the calling thread, which for a dice walk is the
					// move timer's thread. It happens before the turn passes.
					Thread.sleep(1500);
				} catch (InterruptedException ess) {}
				endTurn();
			}
		}
	}
	// ------------------------landOnSpace OF BoardCanvas-----------------------------

	// ------------------------endTurn OF BoardCanvas-----------------------------
	private void endTurn() {
		// turnInProgress stays set until the end of this method, and autoPlayTick ignores its
		// ticks during that time.
		turnInProgress=true;
		// change turns
		doubleCount=0;
		// With two players, the turn swaps between 0 and 1.
		switch( MoscowpolyMIDlet.instance.currentPlayer) {
			case 0: MoscowpolyMIDlet.instance.currentPlayer=1; break;
			case 1: MoscowpolyMIDlet.instance.currentPlayer=0; break;
			default: break;
		}
		
		// The spending below runs when the turn passes to a computer player, before that player
		// rolls.
		if (MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].computerControlled)
		{
			// money to keep in reserve
			int prudence=100;
			// past square 35, spend down to zero
			if( MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].position > 35) prudence=0;
			int unmortCount=0;
			// unmortgage as much as can
			Vector unmortgages=MoscowpolyMIDlet.instance.getMortgageCandidates(false);
			while(unmortgages.size() > 0) {
				Square sp=getSpace((Integer)unmortgages.firstElement());
				// Unmortgaging costs half the price plus a tenth of that half. A price of 200
				// gives 100 + 10 = 110, which is paid only if money minus 110 stays above the
				// reserve.
				int unmortCost=sp.price>>1;
				unmortCost+=unmortCost/10;
				if( MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].money-unmortCost > prudence){
					// unmortgage
					sp.mortgaged=false;
					MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].money-=unmortCost;
					unmortCount++;
				} else {
					// can't afford mortgages, skip round
					break;
				}
				// The candidate list is fetched again after each change. The loop stops at the
				// first square it cannot afford.
				unmortgages=MoscowpolyMIDlet.instance.getMortgageCandidates(false);
			}
			// buy houses, if any
			Vector housables=MoscowpolyMIDlet.instance.getHouseCandidates(true);
			int housecount=0;
			while(housables.size() > 0) {
				Square sp=getSpace((Integer)housables.firstElement());
				// Houses follow the same rule: each is bought only while money minus houseCost
				// stays above the reserve, and the list is fetched again after each purchase.
				if( MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].money-sp.houseCost > prudence){
					// buy until prudence is reached
					sp.houseCount++;
					MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].money-=sp.houseCost;
					housecount++;
				} else {
					// can't afford more houses
					break;
				}
				housables=MoscowpolyMIDlet.instance.getHouseCandidates(true);
			}
			// announceActions shows a message only when at least one count is non-zero.
			announceActions(0,0,0,unmortCount,housecount);
		}
		turnInProgress=false;
		phase=0;
		repaint();
	}
	// ------------------------endTurn OF BoardCanvas-----------------------------

	// ------------------------keyPressed OF BoardCanvas-----------------------------
	protected void keyPressed(int keyCode) {

		int which=MoscowpolyMIDlet.instance.currentPlayer;
		int myMoney=MoscowpolyMIDlet.instance.players[which].money;
		
		// left soft key, only for the first player
		if (keyCode == -6 && which == 0) {
			MoscowpolyMIDlet.instance.onLeftSoftKey();
			return;
		}
		
		// right soft key
		if (keyCode == -7) {
			MoscowpolyMIDlet.instance.onRightSoftKey();
			return;
		}
		
		// if a prompt is being displayed, any key dismisses it
		if (messageShowing) {
			messageShowing=false;
			// random event
			if( MoscowpolyMIDlet.instance.options[3] && MoscowpolyMIDlet.instance.random(1000) > 900) {
				int y=MoscowpolyMIDlet.instance.random(MoscowpolyMIDlet.squareGroups.length);
				int x=MoscowpolyMIDlet.instance.random(MoscowpolyMIDlet.squareGroups[y].length);
				Square sp=getSpace(MoscowpolyMIDlet.squareGroups[y][x]);
				if( sp.houseCount > 0) {
					messageShowing=true;
					switch( MoscowpolyMIDlet.instance.random(3)){
						case 0: messageText="Airplane crashed near "+sp.name; messageType=1; sp.houseCount--; break;
						case 1: messageText="House on "+sp.name+" was demolished by terrorist"; messageType=1; sp.houseCount--; break;
						case 2: messageText=(which == 0 ? "Player" : "Computer") +" win 1000$ in Grand National Lottery!"; messageType=2; MoscowpolyMIDlet.instance.players[which].money+=1000; break;
					};
				}
			}
			repaint();
			return;
		}
		
		// Keys 5, 8 and 0 answer the prompts
		// painted in phase 0.
		switch( keyCode) {
			case KEY_NUM5:  {
				// roll dice
				if( phase == 0){
					if (MoscowpolyMIDlet.instance.players[which].inJail && !MoscowpolyMIDlet.instance.players[which].hasJailCard && myMoney < 50){
						// can't roll
						break;
					}
					if( (!MoscowpolyMIDlet.instance.players[which].inJail && myMoney < 0) ){
						// can't roll
						break;
					}
					// In jail the roll decides release. A double frees the player and moves them
					// by the roll. Otherwise jailTries counts failed tries, and the third one
					// pays 50$ and moves anyway. goToJail resets that count.
					if( MoscowpolyMIDlet.instance.players[which].inJail){
						dice1=MoscowpolyMIDlet.instance.random(6)+1;
						dice2=MoscowpolyMIDlet.instance.random(6)+1;
						// moveTicks must be set before startMoving so that a freed player walks
						// the dice total.
						moveTicks=(dice1+dice2)*ticksPerSpace;	
						if( dice1 == dice2) {
							showMessage(dice1+"+"+dice2+" Go out of jail.",2);
							// inJail is cleared before the move, so a freeing double also passes
							// landOnSpace's go-again test. A jail roll does not change
							// doubleCount.
							MoscowpolyMIDlet.instance.players[which].inJail=false;
							// start moving
							startMoving();
						} else {
							MoscowpolyMIDlet.instance.players[which].jailTries++;
							if( MoscowpolyMIDlet.instance.players[which].jailTries == 3 ){
								showMessage(dice1+"+"+dice2+" Pay 50$ to leave jail.",2);
								MoscowpolyMIDlet.instance.players[which].money -= 50;
								MoscowpolyMIDlet.instance.players[which].inJail=false;
								// start moving
								startMoving();
							} else {
								showMessage(dice1+"+"+dice2+" "+MoscowpolyMIDlet.instance.players[which].name+" stay in jail.",2);
								// A failed jail roll ends the turn at once, without moving.
								endTurn();
							}
						}
					} else {
						rollDice();
					}
				}
				break;
			}
			case KEY_NUM8: { 
				// pay to leave jail
				if( MoscowpolyMIDlet.instance.players[which].inJail && myMoney >= 50 && phase == 0){
					showMessage("Pay 50$ to leave jail.",2);
					MoscowpolyMIDlet.instance.players[which].money-=50;
					MoscowpolyMIDlet.instance.players[which].inJail=false;
					repaint();
				}
				break;
			}
			case KEY_NUM0: {
				// using jail card
				if( MoscowpolyMIDlet.instance.players[which].inJail && MoscowpolyMIDlet.instance.players[which].hasJailCard && phase == 0){
					MoscowpolyMIDlet.instance.players[which].inJail=false;
					MoscowpolyMIDlet.instance.players[which].hasJailCard=false;
					repaint();
				} else if  (which == 0) {
					if (MoscowpolyMIDlet.instance.players[which].money+MoscowpolyMIDlet.instance.getWorth(which) < 0)
					{
						// not enough money
						MoscowpolyMIDlet.instance.quitGame();
					}
				}
			} 
		}
	}
	// ------------------------keyPressed OF BoardCanvas-----------------------------

	// ------------------------setPhase OF BoardCanvas-----------------------------
	public void setPhase(int i){
	 	// setPhase applies the answer to a buy or income-tax question. Phase 2 buys an unowned
	 	// street, railway or utility at its price, or charges a tenth of worth on income tax.
	 	// Phase 0 charges 200$ on income tax and does nothing on other squares. Then, as in
	 	// landOnSpace, a double returns to phase 0 and anything else ends the turn.
	 	phase=i;
		// turn management done here
		int jt=MoscowpolyMIDlet.instance.currentPlayer;
		Square sp=getSpace(MoscowpolyMIDlet.instance.players[jt].position);
		if( phase == 2){
			switch( sp.type) {
				case Square.TYPE_STREET: 
				case Square.TYPE_RAILWAY: 
				case Square.TYPE_UTILITY: {
					if( sp.ownerIndex == -1){
						MoscowpolyMIDlet.instance.players[jt].money-=sp.price;
						sp.ownerIndex=jt;
					}
					break;
				}
				case Square.TYPE_INCOME_TAX:
					int worth=MoscowpolyMIDlet.instance.getWorth(jt);
					MoscowpolyMIDlet.instance.players[jt].money-=worth/10;
					break;
				default: 
					break;
			}
		}
		if( phase == 0) {
			if( sp.type == Square.TYPE_INCOME_TAX) {
				MoscowpolyMIDlet.instance.players[jt].money-=200;
			}
		}
		if( dice1 == dice2) {
			phase=0;
			// go again
			repaint();
		} else {
			endTurn();
		}
	}
	// ------------------------setPhase OF BoardCanvas-----------------------------

	// ------------------------calculateRent OF BoardCanvas-----------------------------
	private int calculateRent(int loc){
		// Railways and utilities count every square of the same type with the same owner, the
		// landed square included, so the count is at least 1. An owner of two railways charges
		// rents[2], and a utility charges rents[count] times the current dice total, so rents[1]
		// with a roll of 7 charges seven times rents[1]. Streets index rents by houseCount.
		Square sp=getSpace(loc);
		int rent=0,houses=0;
		if( sp.type == Square.TYPE_RAILWAY){
			for( int i=0; i<MoscowpolyMIDlet.instance.squares.size(); i++){
				Square s=getSpace(i);
				if( sp.type == s.type && sp.ownerIndex == s.ownerIndex ) houses++;
			}
			rent=sp.rents[houses];
		} else if( sp.type == Square.TYPE_UTILITY){
			for( int i=0; i<MoscowpolyMIDlet.instance.squares.size(); i++){
				Square s=getSpace(i);
				if( sp.type == s.type && sp.ownerIndex == s.ownerIndex ) houses++;
			}
			rent=sp.rents[houses]*(dice1+dice2);
		} else if( sp.type == Square.TYPE_STREET) {
			rent=sp.rents[sp.houseCount];
		}
		return rent;
	}
	// ------------------------calculateRent OF BoardCanvas-----------------------------

	// ------------------------GetLoc OF BoardCanvas-----------------------------
	public Square getSpace(int which){
		// An out-of-range index shows an error message and returns null instead of throwing.
		Square ret=null;
		try {
			ret=(Square)MoscowpolyMIDlet.instance.squares.elementAt(which);
		}
		catch (java.lang.ArrayIndexOutOfBoundsException ese) {
			showMessage("MainCanvas::GetLoc("+which+")",1);
		}
		return ret;
	}
	// ------------------------GetLoc OF BoardCanvas-----------------------------

	// ------------------------DrawChanceCard OF BoardCanvas-----------------------------
	public String drawChanceCard() {
		int which=MoscowpolyMIDlet.instance.currentPlayer;
		// This draws one of 15 cards, applies it, and returns the card text for landOnSpace to
		// show.
		int cardnum=MoscowpolyMIDlet.instance.random(15);
		
		String cardText=new String();
		switch( cardnum){
			case 0: {
				cardText="Advance to "+getSpace(24).name+".";
				// An animated card move sets targetSpace and starts the timer. moveTick then calls
				// landOnSpace again on arrival, and turnEnds is false so that only the later
				// landing settles the turn.
				targetSpace=24;
				startMoving();
				turnEnds=new Boolean(false);
				break;
			}
			case 1: {
				cardText="Advance to "+getSpace(39).name+".";
				targetSpace=39;
				startMoving();
				turnEnds=new Boolean(false);
				break;
			}
			case 2: {
				cardText="Advance to nearest utility. If owned, throw dice and pay owner ten times the amount thrown.";
				Square sp;
				// The token jumps forward square by square to the next utility, wrapping at the
				// end. There is no animation and no GO payment.
				do {
					MoscowpolyMIDlet.instance.players[which].position++;
					if( MoscowpolyMIDlet.instance.players[which].position >= MoscowpolyMIDlet.instance.squares.size()) MoscowpolyMIDlet.instance.players[which].position=0;
					sp=getSpace(MoscowpolyMIDlet.instance.players[which].position);
				} while( sp.type != Square.TYPE_UTILITY);
				// These local dice hide the fields and serve only the tenfold charge. A roll of
				// 4+5 costs 90$.
				int dice1=MoscowpolyMIDlet.instance.random(6)+1;
				int dice2=MoscowpolyMIDlet.instance.random(6)+1;
				if( sp.ownerIndex != -1 && sp.ownerIndex != which){
					MoscowpolyMIDlet.instance.players[which].money-=(dice1+dice2)*10;
					MoscowpolyMIDlet.instance.players[sp.ownerIndex].money+=(dice1+dice2)*10;
					// This charge is the rent, so no nested landing charges it again and the
					// outer landing ends the turn.
					break;
				}
				// An unowned or own utility goes through a nested landing, which can offer it for
				// purchase.
				landOnSpace();
				turnEnds=new Boolean(false);
				break;
			}
			case 3: 
				cardText="Go back 3 spaces.";
				// Going back wraps through 40: from square 2 the token reaches -1 and then 39. The
				// new square is then landed on.
				MoscowpolyMIDlet.instance.players[which].position-=3;
				if( MoscowpolyMIDlet.instance.players[which].position < 0){
					MoscowpolyMIDlet.instance.players[which].position+=40;
				}
				landOnSpace();
				turnEnds=new Boolean(false);
				break;
			case 4: 
				cardText="Building loan matures. Collect 150$.";
				MoscowpolyMIDlet.instance.players[which].money+=150;
				break;
			case 5:
				cardText="Advance to "+getSpace(11).name+".";
				targetSpace=11;
				startMoving();
				turnEnds=new Boolean(false);
				break;
			case 6:
				cardText="Get out of jail free card.";
				MoscowpolyMIDlet.instance.players[which].hasJailCard=true;
				break;
			case 7: {
				cardText="Elected chairman of the board. Pay each player 50$.";
				// With two players, exactly one 50$ payment goes to the other player.
				for( int i=0; i<2; i++) { 
					if( i != which) {
						MoscowpolyMIDlet.instance.players[which].money-=50;
						MoscowpolyMIDlet.instance.players[i].money+=50;
					}
				}
				break;
			}
			case 8: {
				cardText="Take a ride on the "+getSpace(5).name+".";
				targetSpace=5;
				startMoving();
				turnEnds=new Boolean(false);
				break;
			}
			case 9: {
				cardText="Advance to "+getSpace(0).name+".";
				targetSpace=0;
				startMoving();
				turnEnds=new Boolean(false);	
				break;
			}
			case 10: {
				cardText="Advance to nearest railroad. Pay owner twice the rental to which he/she is entitled.";
				Square sp;
				do{
					MoscowpolyMIDlet.instance.players[which].position++;
					if( MoscowpolyMIDlet.instance.players[which].position >= MoscowpolyMIDlet.instance.squares.size()) MoscowpolyMIDlet.instance.players[which].position=0;
					sp=getSpace(MoscowpolyMIDlet.instance.players[which].position);
				} while( sp.type != Square.TYPE_RAILWAY);
				if( sp.ownerIndex != -1 && sp.ownerIndex != which){
					// The charge is twice calculateRent for the reached railway. An owner of two
					// railways gets 2*rents[2].
					int rent=2*calculateRent(MoscowpolyMIDlet.instance.players[which].position);
					MoscowpolyMIDlet.instance.players[which].money-=rent;
					MoscowpolyMIDlet.instance.players[sp.ownerIndex].money+=rent;
					// As with the utility card, the outer landing ends the turn.
					break;
				}
				landOnSpace();
				turnEnds=new Boolean(false);
				break;
			}
			case 11: {
				cardText="Pay Poor Tax of 15$.";
				MoscowpolyMIDlet.instance.players[which].money-=15;
				break;
			}
			case 12:
				cardText="Bank pays you dividend of 50$.";
				MoscowpolyMIDlet.instance.players[which].money+=50;
				break;
			case 13:
				cardText="Go To Jail - Go directly to Jail. Do not pass Go. Do not collect 200$.";
				goToJail();
				turnEnds=new Boolean(false);
				break;
			case 14: {
				cardText="General Repairs. For each house pay 25$. For each hotel pay 100$.";
				for( int i=0; i<MoscowpolyMIDlet.instance.squares.size(); i++){
					Square sp=getSpace(i);
					if( sp.ownerIndex == which) {
						// A houseCount of 5 is charged as one hotel at 100$, and 1 to 4 houses at
						// 25$ each, so 3 houses cost 75$.
						if( sp.houseCount == 5){
							MoscowpolyMIDlet.instance.players[which].money-=100;
						} else if( sp.houseCount > 0) {
							MoscowpolyMIDlet.instance.players[which].money-=25*sp.houseCount;
						}
					}
				}
				break;
			}
			default:
				break;
		}
		return cardText;
	}
	// ------------------------DrawChanceCard OF BoardCanvas-----------------------------

	// ------------------------DrawCommunityCard OF BoardCanvas-----------------------------
	public String drawCommunityCard() {
		// This draws one of 16 cards, applies it to the current player, and returns the card text.
		int cardnum=MoscowpolyMIDlet.instance.random(16);

		String cardText = new String();
		int which=MoscowpolyMIDlet.instance.currentPlayer;
		switch( cardnum) {
			case 0: {
				cardText="Receive for services 25$.";
				MoscowpolyMIDlet.instance.players[which].money+=25;
				break;
			}
			case 1: {
				cardText="Get out of jail free card.";
				MoscowpolyMIDlet.instance.players[which].hasJailCard=true;
				break;
			}
			case 2: {
				cardText="Pay School Tax of 150$.";
				MoscowpolyMIDlet.instance.players[which].money-=150;
				break;
			}
			case 3: {
				cardText="Street repairs. For each house pay 40$. For each hotel pay 115$.";
				for( int i=0; i<MoscowpolyMIDlet.instance.squares.size(); i++){
					Square sp=getSpace(i);
					if( sp.ownerIndex == which) {
						// A houseCount of 5 costs 115$. 1 to 4 houses cost 40$ each, so 2 houses
						// cost 80$.
						if( sp.houseCount == 5){
								MoscowpolyMIDlet.instance.players[which].money-=115;
						} else if( sp.houseCount > 0) {
								MoscowpolyMIDlet.instance.players[which].money-=40*sp.houseCount;
							}
					}
				}
				break;
			}
			case 4: {
				cardText="Go To Jail - Go directly to Jail. Do not pass Go. Do not collect 200$.";
				goToJail();
				turnEnds=new Boolean(false);
				break;
			}
			case 5: {
				cardText="Xmas fund matures. Receive 100$.";
				MoscowpolyMIDlet.instance.players[which].money+=100;
				break;
			}
			case 6: {
				cardText="Pay Hospital fees 100$.";
				MoscowpolyMIDlet.instance.players[which].money-=100;
				break;
			}
			case 7: {
				cardText="Grand opera opening. Collect 50$ from each player.";
				// With two players, the current player collects 50$ from the other player once.
				for( int i=0; i<2; i++) { 
					if( i != which) {
						MoscowpolyMIDlet.instance.players[which].money+=50;
						MoscowpolyMIDlet.instance.players[i].money-=50;
					}
				}
				break;
			}
			case 8: {
				cardText="Doctor's Fees. Pay 50$.";
				MoscowpolyMIDlet.instance.players[which].money-=50;
				break;
			}
			case 9:	{
				cardText="Bank error in your favor. Collect 200$.";
				MoscowpolyMIDlet.instance.players[which].money+=200;
				break;
			}
			case 10: {
				cardText="Income Tax refund. Collect 20$.";
				MoscowpolyMIDlet.instance.players[which].money+=20;
				break;
			}
			case 11: {
				cardText=MoscowpolyMIDlet.instance.players[which].name+" inherit 100$.";
				MoscowpolyMIDlet.instance.players[which].money+=100;
				break;
			}
			case 12: {
				cardText="Advance to "+getSpace(0).name+".";
				// This walk goes through moveTick, so a GO-type square reached on the way pays as
				// usual.
				targetSpace=0;
				startMoving();
				turnEnds=new Boolean(false);
				break;
			}
			case 13: {
				cardText="From sale of stock you receive 45$.";
				MoscowpolyMIDlet.instance.players[which].money+=45;
				break;
			}
			case 14: {
				cardText="You have won 2nd prize in a beauty contest. Collect 10$.";
				MoscowpolyMIDlet.instance.players[which].money+=10;
				break;
			}
			case 15: {
				cardText="Life insurance matures. Receive 100$.";
				MoscowpolyMIDlet.instance.players[which].money+=100;
				break;
			}
			default:
				break;
			}
	return cardText;			
	}
	// ------------------------DrawCommunityCard OF BoardCanvas-----------------------------

	// ------------------------GoToJail OF BoardCanvas-----------------------------
	private void goToJail() {
		// The player is placed on square 10 directly, with no walk and no GO payment, the
		// failed-roll count is cleared, and the turn ends at once. Callers set turnEnds to false
		// after this.
		int which=MoscowpolyMIDlet.instance.currentPlayer;
		MoscowpolyMIDlet.instance.players[which].position=10;
		MoscowpolyMIDlet.instance.players[which].inJail=true;
		MoscowpolyMIDlet.instance.players[which].jailTries=0;
		endTurn();
	}
	// ------------------------GoToJail OF BoardCanvas-----------------------------

	// ------------------------RaiseMoney OF BoardCanvas-----------------------------
	private void raiseMoney(){
		// raiseMoney works in stages, each tried only while money is still 100$ or less. First it
		// mortgages, then it sells houses, then it mortgages again because selling houses can free
		// squares, and finally it sells squares outright. Each stage stops as soon as money passes
		// 100$ or its candidate list is empty.
		int which=MoscowpolyMIDlet.instance.currentPlayer;
		int raisedMoney=0;
		int mortgageCount=0;
		int houseSaleCount=0;
		int objectSaleCount=0;
		// first, mortgage any non-mortgaged places
		while(true) {
			Vector mortgages=MoscowpolyMIDlet.instance.getMortgageCandidates(true);
			if( mortgages.size() == 0) break;
			Integer desirable = null;
			// The first candidate that isValuable rejects is preferred. If every candidate is
			// valuable, the first one is used.
			for( int i=0; i<mortgages.size(); i++) {
				Integer selection=(Integer)mortgages.elementAt(i);
				if( !MoscowpolyMIDlet.instance.isValuable(selection) ){
					desirable=selection;
					break;
				}
			}
			if( desirable == null) {
				desirable=(Integer)mortgages.elementAt(0);
			}
			Square sp=getSpace(desirable);
			// Mortgaging yields half the price, rounded down by the shift, so a price of 150 gives
			// 75.
			MoscowpolyMIDlet.instance.players[which].money+=sp.price>>1;
			raisedMoney+=sp.price>>1;
			sp.mortgaged=true;
			mortgageCount++;
			// need at least one hundred dollars
			if( MoscowpolyMIDlet.instance.players[which].money > 100) break;
		}
		
		// if not enough money, sell houses
		if( MoscowpolyMIDlet.instance.players[which].money <= 100) {
			while(true) {
				Vector salables=MoscowpolyMIDlet.instance.getHouseCandidates(false);
				if( salables.size() == 0) break;
				Square sp=getSpace(((Integer)salables.elementAt(0)));
				// Each house sold returns its full houseCost.
				MoscowpolyMIDlet.instance.players[which].money+=sp.houseCost;
				sp.houseCount--;
				raisedMoney+=sp.houseCost;
				houseSaleCount++;
				// need at least one hundred dollars
				if( MoscowpolyMIDlet.instance.players[which].money > 100) break;
			}
		}
		// selling houses may allow more mortgages
		if( MoscowpolyMIDlet.instance.players[which].money <= 100) {
			while(true) {
				Vector mortgages=MoscowpolyMIDlet.instance.getMortgageCandidates(true);
				if( mortgages.size() == 0) break;
				Integer desirable = null;
				for( int i=0; i<mortgages.size(); i++) {
					Integer selection=(Integer)mortgages.elementAt(i);
					if( !MoscowpolyMIDlet.instance.isValuable(selection) ){
						desirable=selection;
						break;
					}
				}
				if( desirable == null) {
					desirable=(Integer)mortgages.elementAt(0);
				}
				Square sp=getSpace(desirable);
				MoscowpolyMIDlet.instance.players[which].money+=sp.price>>1;
				sp.mortgaged=true;
				raisedMoney+=sp.price>>1;
				mortgageCount++;
				// need at least one hundred dollars
				if( MoscowpolyMIDlet.instance.players[which].money > 100) break;
			}
		}
		// any other stuff can be sold as well
		if( MoscowpolyMIDlet.instance.players[which].money <= 100) {
			while(true){
				Vector others=MoscowpolyMIDlet.instance.getSellableSquares();
				if( others.size() == 0) break;
				Square sp=null;
				for( int i=0; i<others.size(); i++){
					Integer q=(Integer)others.elementAt(i);
					if( !MoscowpolyMIDlet.instance.isValuable(q)){
						sp=getSpace(q);
						break;
					}
				}
				if( sp == null){
					sp=getSpace((Integer)others.elementAt(0));
				}
				// An outright sale returns the full price, after which reset is called on the
				// square.
				MoscowpolyMIDlet.instance.players[which].money+=sp.price;
				sp.reset();
				objectSaleCount++;
				// need at least one hundred dollars
				if( MoscowpolyMIDlet.instance.players[which].money > 100) break;
			}
		}
		// check again
		if( MoscowpolyMIDlet.instance.players[which].money < 0) {
			MoscowpolyMIDlet.instance.declareBankruptcy();
		} else {
			announceActions(mortgageCount,houseSaleCount,objectSaleCount,0,0);
		}
	}
	// ------------------------RaiseMoney OF BoardCanvas-----------------------------

	// ------------------------announceActions OF BoardCanvas-----------------------------
	private void announceActions(int mortgageCount,int houseSaleCount,int objectSaleCount,int unmortgageCount,int housePurchaseCount){
		// The message is the player's name followed by one phrase per non-zero count, in a fixed
		// order, such as "X mortgage 2 object(s) sell 1 house(s)".
		if( mortgageCount > 0 || houseSaleCount > 0 || objectSaleCount > 0 || unmortgageCount > 0 || housePurchaseCount > 0) {
			String msg=MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].name;
			if( mortgageCount > 0) msg+=" mortgage "+mortgageCount+" object(s)";
			if( houseSaleCount > 0) msg+=" sell "+houseSaleCount+" house(s)";
			if( objectSaleCount > 0) msg+=" sell "+objectSaleCount+" object(s)";
			if( unmortgageCount > 0) msg+=" unmortgage "+unmortgageCount+" object(s)";
			if( housePurchaseCount > 0) msg+=" buy "+housePurchaseCount+" house(s)";
			showMessage(msg,2);
		}
	}
	// ------------------------announceActions OF BoardCanvas-----------------------------

	// ------------------------pressRoll OF BoardCanvas-----------------------------
	private void pressRoll(){
		// The computer's roll goes through keyPressed, so it meets the same phase and money checks
		// as a human. autoPlayTick returns while a message shows, so this press never serves as a
		// dismissal.
		keyPressed(KEY_NUM5);
	}
	// ------------------------pressRoll OF BoardCanvas-----------------------------

	// ------------------------pressCardOrRoll OF BoardCanvas-----------------------------
	private void pressCardOrRoll(){
		// A held card is used before rolling. Paying 50$ with key 8 is never chosen here.
		int which=MoscowpolyMIDlet.instance.currentPlayer;
		if( MoscowpolyMIDlet.instance.players[which].hasJailCard){
			keyPressed(KEY_NUM0);
		} else {
			keyPressed(KEY_NUM5);
		}
	}
	// ------------------------pressCardOrRoll OF BoardCanvas-----------------------------

	// ------------------------ShowMessage OF BoardCanvas-----------------------------
	public void showMessage(String text,int type ){
		// A new message replaces any message still showing.
		messageText=text;
		messageShowing=true;
		messageType=type;
		repaint();
		// serviceRepaints waits for the pending paint to finish, so the message is on screen
		// before the caller continues, for example before landOnSpace's 1.5-second pause.
		serviceRepaints();
	}
	// ------------------------ShowMessage OF BoardCanvas-----------------------------
}
