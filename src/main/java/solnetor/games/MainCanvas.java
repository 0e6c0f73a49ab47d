/*
 * Runs the board screen of a two-player property trading game. It draws the board and turn status
 * into an off-screen image, takes keypad input and soft-key commands, moves tokens square by
 * square on timers, and applies landing effects such as rent, taxes, purchases, jail and card
 * draws. A turn goes from keyPressed or rollDice to startMoving, whose timer calls TimerMove once
 * per step until landOnSpace settles the square and then either grants an extra roll on doubles or
 * calls endTurn to pass play to the other player. Questions shown to a human player leave the turn
 * open until ProcessForm receives the answer, and a separate computer timer drives ComputerMove,
 * which plays for a computer-controlled player by raising cash or simulating the same key presses.
 * Players, squares, the current player index, alerts and selection lists all live on the shared
 * MoscowpolyMIDlet.instance, and the methods here read and change that one state.
 */
package solnetor.games;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The canvas is its own command listener, so every soft-key command added in initCommands arrives
 * at commandAction.
 */
public class MainCanvas extends Canvas implements CommandListener {
	private static int gridWidth=30, gridHeight=30;
	private Timer moveTimer=null;
    private Timer computerTimer=null;
	// 0: waiting for the dice, 1: moving
	public int state=0;
	/**
	 * Turn state kept between timer ticks: die1 and die2 hold the last roll, stepsLeft counts
	 * squares still to move, tripTarget is the destination square of a card move or -1 when there
	 * is none, and doubleCount counts consecutive doubles, reset in init and endTurn.
	 */
	private int die1=0, die2=0, stepsLeft=0, tripTarget=-1, doubleCount=0;
	/**
	 * Set to true at the start of every landOnSpace; card, question and nested-landing branches
	 * set it to false so that landOnSpace neither grants an extra roll nor ends the turn, leaving
	 * that to a later landing, to sendToJail or to ProcessForm.
	 */
	private Boolean continueTurn=null;
	private Command menuCommand=new Command("Menu", Command.BACK, 1);
	private Command buyCommand   =new Command("Buy Houses/Hotels",  Command.SCREEN, 1);
	private Command sellCommand  =new Command("Sell Houses/Hotels", Command.SCREEN, 1);
	private Command mortgageCommand  =new Command("Mortgage Site", Command.SCREEN, 1);
	private Command unmortgageCommand=new Command("Unmortgage Site", Command.SCREEN, 1);
	private Command sellOthersCommand=new Command("Sell others", Command.SCREEN, 1);
	/**
	 * True only while endTurn runs; ComputerMove does nothing when it sees it set, since the
	 * computer timer runs on its own thread.
	 */
	private boolean computerBusy=false;
	/**
	 * Off-screen image sized to the canvas when it is constructed; paint draws everything into it
	 * and then copies it to the screen in one call.
	 */
	Image bufferImage;

	/**
	 * Resets turn state, registers the commands (printing any exception rather than failing
	 * construction), then creates the buffer, so the canvas size at this moment fixes the buffer
	 * size.
	 */
	public MainCanvas() {
		super();
		init();
		try {
			initCommands();
		} catch(Exception e) {
			e.printStackTrace();
		}
		bufferImage = Image.createImage(getWidth(), getHeight());
    }

	/**
	 * Returns to waiting for the dice with no roll, no trip and no doubles; timers, players and
	 * squares are left as they are.
	 */
	public void init() {
		state=0;
		die1=0;
		die2=0;
		stepsLeft=0;
		tripTarget=-1;
		doubleCount=0;
	}

	/**
	 * The listener is set before the commands are added, and all six commands stay on the canvas
	 * in every state.
	 */
	private void initCommands() throws Exception {
		setCommandListener(this);
		addCommand(menuCommand);
		addCommand(buyCommand);
		addCommand(sellCommand);
		addCommand(mortgageCommand);
		addCommand(unmortgageCommand);
		addCommand(sellOthersCommand);
	}
	
	/**
	 * Passes the midlet's candidate list to a selection screen, choosing title and mode from the
	 * flag; the list holds square indices as Integer objects, as endTurn reads them.
	 */
	private void showHouseList(boolean buy) {
		Vector v=MoscowpolyMIDlet.instance.getHouseCandidates(buy);
		if(buy)
			MoscowpolyMIDlet.instance.showSelection("Buy house", v, PropertyList.MODE_BUY_HOUSE);
		else
			MoscowpolyMIDlet.instance.showSelection("Sell house", v, PropertyList.MODE_SELL_HOUSE);
	}

	/**
	 * Same pattern as showHouseList, mortgaging when the flag is true and unmortgaging when it is
	 * false.
	 */
	private void showMortgageList(boolean mortgage) {
		Vector v=MoscowpolyMIDlet.instance.getMortgageCandidates(mortgage);
		if(mortgage)
			MoscowpolyMIDlet.instance.showSelection("Mortgage", v, PropertyList.MODE_MORTGAGE);
		else
			MoscowpolyMIDlet.instance.showSelection("Unmortgage", v, PropertyList.MODE_UNMORTGAGE);
	}
	
	private void showOthersList() {
		Vector v=MoscowpolyMIDlet.instance.getSellableSquares();
		MoscowpolyMIDlet.instance.showSelection("Sell others", v, PropertyList.MODE_SELL_PROPERTY);
	}
	
    /**
     * Dispatches by identity of the Command objects created in the fields; any other command is
     * ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == menuCommand) {
        	MoscowpolyMIDlet.instance.onRightSoftKey();
        }
        else if(command == buyCommand) {
        	showHouseList(true);
        }
        else if(command == sellCommand) {
        	showHouseList(false);
        }
        else if(command == mortgageCommand) {
        	showMortgageList(true);
        }
        else if(command == unmortgageCommand) {
        	showMortgageList(false);
        }
        else if(command == sellOthersCommand) {
        	showOthersList();
        }
    }

    /**
     * Draws into bufferImage in a fixed order: background, status text in the inner area of the
     * board, every square shifted by the scroll offset, both player tokens, and finally the copy
     * to the screen.
     */
    protected void paint(Graphics screen){
    	Graphics g=bufferImage.getGraphics();

    	// clear the buffer
		g.setColor(0xdd, 0xff, 0xdd);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(0);
		Font font=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		int fontHeight=font.getHeight();
		int which=MoscowpolyMIDlet.instance.currentPlayer;

		try{
	    	// Scroll offset: if the current player's square reaches past the right or bottom edge,
	    	// the board shifts by the overflow plus one pixel. For example a square at x 300 that
	    	// is 30 wide on a 240-wide screen gives offsetX 300+30-240+1 = 91.
	    	int pos=MoscowpolyMIDlet.instance.players[which].position, cash=MoscowpolyMIDlet.instance.players[which].money;
	    	Square loc=GetLoc(pos);
	    	int offsetX=0, offsetY=0;
	    	if(loc.positionX+loc.width>getWidth())
	    		offsetX=loc.positionX+loc.width-getWidth()+1;
	    	if(loc.positionY+loc.height>getHeight())
	    		offsetY=loc.positionY+loc.height-getHeight()+1;
	    	// The text area lies between the far edge of square 0 and the near edge of square 20
	    	// after the shift; each bound stays at the screen edge when that square's edge falls
	    	// off screen.
	    	int minX=0, minY=0, maxX=getWidth(), maxY=getHeight();
	    	loc=GetLoc(0);
	    	if(loc.positionX+loc.width-offsetX>0)
	    		minX=loc.positionX+loc.width-offsetX;
	    	if(loc.positionY+loc.height-offsetY>0)
	    		minY=loc.positionY+loc.height-offsetY;
	    	loc=GetLoc(20);
	    	if(loc.positionX-offsetX<getWidth())
	    		maxX=loc.positionX-offsetX;
	    	if(loc.positionY-offsetY<getHeight())
	    		maxY=loc.positionY-offsetY;
	
	    	loc=GetLoc(pos);
	    	// The location name is trimmed by two characters per pass until it fits between minX
	    	// and maxX, and it is not drawn at all for square 10, where sendToJail puts players.
	    	String tmp=loc.name;
	    	// cut because of length
	    	while(font.stringWidth(tmp)>maxX-minX) {
	    		tmp=tmp.substring(0, tmp.length()-2);
	    	}
	    	
	    	// draw name of cur location, current cash
	    	if(MoscowpolyMIDlet.instance.players[which].position!=10)
	    		g.drawString(tmp, minX+(maxX-minX)/2, minY+(maxY-minY)*3/4, Graphics.HCENTER|Graphics.BOTTOM);
	    	// Cash of the current player is drawn on every repaint, two pixels above the bottom of
	    	// the text area.
	    	g.drawString(MoscowpolyMIDlet.instance.players[which].money+"$", minX+(maxX-minX)/2, maxY-2, Graphics.HCENTER|Graphics.BOTTOM);
	    	
	    	// State 0 shows whose turn it is and which keys apply; state 1 shows either the trip
	    	// destination or the dice and remaining steps; any other state draws no status lines.
	    	switch(state){
	    	case 0:
	    		// draw current user
				if(MoscowpolyMIDlet.instance.players[which].inJail)
					g.drawString(MoscowpolyMIDlet.instance.players[which].name+" in Jail", minX+(maxX-minX)/2, minY+2, Graphics.HCENTER|Graphics.TOP);
				else
					g.drawString(MoscowpolyMIDlet.instance.players[which].name, minX+(maxX-minX)/2, minY+2, Graphics.HCENTER|Graphics.TOP);
				// Same insolvency test that keyPressed and ComputerMove use: a jailed player with
				// no card and under 50$, or a free player below zero, cannot roll and is told to
				// sell.
				if(MoscowpolyMIDlet.instance.players[which].inJail && !MoscowpolyMIDlet.instance.players[which].hasJailCard && cash<50 ||
				   !MoscowpolyMIDlet.instance.players[which].inJail && cash<0){
					g.drawString("Not enough money!!!", minX+(maxX-minX)/2, minY+fontHeight+4, Graphics.HCENTER|Graphics.TOP);
					g.drawString("Try to sell something", minX+(maxX-minX)/2, minY+2*fontHeight+6, Graphics.HCENTER|Graphics.TOP);
				} else{
					if(MoscowpolyMIDlet.instance.players[which].computerControlled)
						g.drawString("Thinking...", minX+(maxX-minX)/2, minY+fontHeight+4, Graphics.HCENTER|Graphics.TOP);
					else
						g.drawString("<5> roll dice", minX+(maxX-minX)/2, minY+fontHeight+4, Graphics.HCENTER|Graphics.TOP);
				}
				// Jail options: <8> appears only with at least 50$, and the card line moves up one
				// row when the pay option is not shown.
				if(MoscowpolyMIDlet.instance.players[which].inJail){
					if(cash>=50) {
						g.drawString("<8> pay 50$", minX+(maxX-minX)/2, minY+2*fontHeight+6, Graphics.HCENTER|Graphics.TOP);
						if(MoscowpolyMIDlet.instance.players[which].hasJailCard)
							g.drawString("<0> use card", minX+(maxX-minX)/2, minY+3*fontHeight+8, Graphics.HCENTER|Graphics.TOP);
					} else {
						if(MoscowpolyMIDlet.instance.players[which].hasJailCard)
							g.drawString("<0> use card", minX+(maxX-minX)/2, minY+2*fontHeight+6, Graphics.HCENTER|Graphics.TOP);
					}
				}
	    		break;
	    	case 1:
	    		// During a card trip the dice are not shown; the destination name is trimmed the
	    		// same way as the location name.
	    		if(tripTarget>=0) {
					// rewrite tmp: Trip to ...
					for(tmp="Trip to "+GetLoc(tripTarget).name; font.stringWidth(tmp)>maxX-minX; ) {
						tmp=tmp.substring(0, tmp.length()-2);
					}
					g.drawString(tmp, minX+(maxX-minX)/2, minY+2, Graphics.HCENTER|Graphics.TOP);
					
					// Squares left wraps around the 40-square board: target 5 from position 36
					// gives 5-36+40 = 9.
					int diff=tripTarget-pos;
					if(diff<0)
						diff+=40;
					g.drawString(diff+" space(s) left", minX+(maxX-minX)/2, minY+fontHeight+4, Graphics.HCENTER|Graphics.TOP);
					break;
	    		}
	    		// Dice images are used when a dice strip is loaded; otherwise the roll is written
	    		// as text, marking doubles.
	    		Image face1=diceFace(die1), face2=diceFace(die2);
	    		if(face1!=null && face2!=null){
	    			g.drawImage(face1, minX+(maxX-minX)/2-10, minY+2, Graphics.HCENTER|Graphics.TOP);
	    			g.drawImage(face2, minX+(maxX-minX)/2+10, minY+2, Graphics.HCENTER|Graphics.TOP);
	    		}
	    		else if(die1==die2)
					g.drawString("Dice: "+die1+"+"+die2+" DOUBLE!", minX+(maxX-minX)/2, minY+2, Graphics.HCENTER|Graphics.TOP);
	    		else
					g.drawString("Dice: "+die1+"+"+die2, minX+(maxX-minX)/2, minY+2, Graphics.HCENTER|Graphics.TOP);
    			// Steps left are drawn 22 pixels below the top of the text area in both branches,
    			// below the dice.
    			g.drawString(stepsLeft+" space(s) left", minX+(maxX-minX)/2, minY+22, Graphics.HCENTER|Graphics.TOP);
    			
				break;
			default:
				break;
			}
	    	// Squares are drawn after the text with the same offset, so the board scrolls together
	    	// with the current player's square.
	    	for(int j=0;j<MoscowpolyMIDlet.instance.squares.size();j++) {
	    		Square L1=GetLoc(j);
	    		L1.draw(g, offsetX, offsetY);
	    	}
			// rewrite pos & loc -> player possition
			for(int i=0;i<2;i++) {
				pos=MoscowpolyMIDlet.instance.players[i].position;
				loc=GetLoc(pos);
				if(Square.playerImage!=null&& Square.computerImage!=null){
					switch(i){
					case 0:
						g.drawImage(Square.playerImage, loc.positionX-offsetX+2, loc.positionY-offsetY+i*10+2, Graphics.LEFT|Graphics.TOP);
						break;
					case 1:
						g.drawImage(Square.computerImage, loc.positionX-offsetX+2, loc.positionY-offsetY+i*10+2, Graphics.LEFT|Graphics.TOP);
						break;
					}
				} else {
					// Without token images the players get 8-pixel rounded squares, red for player
					// 0 and green for player 1.
					switch(i){
					case 0:
						g.setColor(0xff,0,0);
						break;
					case 1:
						g.setColor(0,0x80,0);
						break;
					}
					g.fillRoundRect(loc.positionX-offsetX+2, loc.positionY-offsetY+i*10+2, 8, 8, 4, 4);
				}
			}
		} catch(ArrayIndexOutOfBoundsException _e) {
			// An out-of-range index anywhere above leaves only the current player index on the
			// buffer, which is still copied to the screen below.
			g.drawString("which="+which, 0, 0, Graphics.LEFT|Graphics.TOP);
		}
		screen.drawImage(bufferImage, 0, 0, Graphics.LEFT|Graphics.TOP);
	}

	/**
	 * Rolls two dice through the midlet's random source. A third consecutive double sends the
	 * player to jail without moving; otherwise movement starts with stepsLeft set to the total, so
	 * 4+4 gives 8 steps and raises doubleCount to 1.
	 */
	private void rollDice() {
		die1 = MoscowpolyMIDlet.instance.random(6)+1;
		die2 = MoscowpolyMIDlet.instance.random(6)+1;
		stepsLeft = die1+die2;
		if(die1==die2)
			doubleCount++;
		if(doubleCount==3) {
			MoscowpolyMIDlet.instance.showAlert("Go To Jail", "Triple double is too strange to be truth. Go to jail.",false, AlertType.WARNING, this);
			sendToJail();
			return;
		}
		startMoving();
	}
	
    /**
     * Moving state blocks the dice keys, which all require state 0; the TimerMove task first runs
     * after 1000 ms and then every 500 ms until landOnSpace cancels moveTimer.
     */
    private void startMoving() {
		state = 1;
		moveTimer = new Timer();
		moveTimer.schedule(new TimerMove(this), 1000, 500);
    }
	
	/**
	 * Computer turns are polled once a second after a one-second delay; each call creates a new
	 * Timer and stores it in place of the previous one.
	 */
	public void startComputerTimer(){
		computerTimer = new Timer();
		computerTimer.schedule(new ComputerMove(this), 1000, 1000);
    }

	public void stopComputerTimer(){
		if(computerTimer!=null)
			computerTimer.cancel();
    }
	
	/**
	 * Acts only while this canvas is the current screen, so ticks during an alert or selection
	 * list do nothing; then, for a computer-controlled current player, it raises cash when
	 * insolvent, plays a jail turn, or rolls.
	 */
	public void ComputerMove(){
		// Avoid if not in this form
    	if(Display.getDisplay(MoscowpolyMIDlet.instance).getCurrent()!=this)
    		return;
		int which = MoscowpolyMIDlet.instance.currentPlayer;
		int cash=MoscowpolyMIDlet.instance.players[which].money;
		// Ticks during movement reach keyPressed but change nothing there, because every key
		// action requires state 0.
		if (MoscowpolyMIDlet.instance.players[which].computerControlled && !computerBusy) {
			if(MoscowpolyMIDlet.instance.players[which].inJail && !MoscowpolyMIDlet.instance.players[which].hasJailCard && cash<50 ||
					   !MoscowpolyMIDlet.instance.players[which].inJail && cash<0)
				computerRaiseCash();
			else if(MoscowpolyMIDlet.instance.players[which].inJail)
				computerJailTurn();
			else
				computerNormalTurn();
		}
	}
	
	/**
	 * One movement step: advances the current player by one square, wrapping to 0 after the last
	 * square, and repaints. Stepping onto the GO square adds 200$, so a card trip to GO pays on
	 * arrival too.
	 */
	public void TimerMove() {
		// Avoid if not in this form
		if(Display.getDisplay(MoscowpolyMIDlet.instance).getCurrent()!=this)
			return;
		int which = MoscowpolyMIDlet.instance.currentPlayer;
		// move
		int pos=MoscowpolyMIDlet.instance.players[which].position;
		pos++;								// next possition
		if(pos>=MoscowpolyMIDlet.instance.squares.size())
			pos=0;
		MoscowpolyMIDlet.instance.players[which].position=pos;
	
		// passing GO pays 200$
		Square loc=GetLoc(pos);
		// Only squares reached here pay the bonus; Chance moves that set position directly do not
		// pass through this step.
		if(loc.type==Square.TYPE_GO)
			MoscowpolyMIDlet.instance.players[which].money+=200;

		// repaint
        repaint();
        
		// Trip: arrived? Dice: end moving
		if(tripTarget>=0) {
			// A trip ends on reaching tripTarget however many steps that takes; tripTarget is
			// cleared before landOnSpace so that a card drawn there can start a new trip and paint
			// shows dice again.
			if(pos==tripTarget) {
				// arrived!
				tripTarget=-1;
				landOnSpace();
			}
		}
		else {
			// A dice move ends when the count reaches zero; the token has already moved onto the
			// final square in this tick.
			stepsLeft--;
			if(stepsLeft==0) {
				// arrived
				landOnSpace();
			}
		}
	}
	
    /**
     * Settles the square the current player stopped on. It stops the move timer first so no
     * further step runs, applies the square's effect, and then, unless a branch cleared
     * continueTurn, either lets the same player roll again after doubles or ends the turn.
     */
    private void landOnSpace(){
    	String mess=new String();
		if(moveTimer!=null) {
			moveTimer.cancel();
			moveTimer=null;
		}
		int which=MoscowpolyMIDlet.instance.currentPlayer;
		int pos=MoscowpolyMIDlet.instance.players[which].position;
		int cash=MoscowpolyMIDlet.instance.players[which].money;
		Square loc=GetLoc(pos);

		continueTurn=new Boolean(true);
		switch(loc.type) {
		case Square.TYPE_CHANCE:
			mess=Chance();
			// END TURN
			MoscowpolyMIDlet.instance.showAlert(loc.name, mess, false, AlertType.INFO, this);
			break;
		case Square.TYPE_CHEST:
			mess=CommunityChest();
			// END TURN
			MoscowpolyMIDlet.instance.showAlert(loc.name, mess, false, AlertType.INFO, this);
			break;
		case Square.TYPE_LUXURY_TAX:
			mess=MoscowpolyMIDlet.instance.players[which].name+" pay 75$ LUXURY TAX";
			MoscowpolyMIDlet.instance.players[which].money-=75;
			// END TURN
			MoscowpolyMIDlet.instance.showAlert(loc.name, mess, false, AlertType.WARNING, this);
			break;
		case Square.TYPE_INCOME_TAX: // 10% of worth or 200$
			mess="Do you want to pay 10% of your worth or 200$?";
			// The computer pays the smaller amount: worth 2500 gives 250, so it pays 200$; worth
			// 1500 pays 150$. Worth counts property only, not cash.
			if(MoscowpolyMIDlet.instance.players[which].computerControlled){
				int worth=calcWorth();
				if(worth/10>200) {
					mess=MoscowpolyMIDlet.instance.players[which].name+" pay 200$ TAX";
					MoscowpolyMIDlet.instance.players[which].money-=200;
				}
				else{
					mess=MoscowpolyMIDlet.instance.players[which].name+" pay "+worth/10+"$ TAX";
					MoscowpolyMIDlet.instance.players[which].money-=worth/10;
				}
				MoscowpolyMIDlet.instance.showAlert(loc.name, mess, false, AlertType.WARNING, this);
			} else {
				MoscowpolyMIDlet.instance.showQuestion(loc.name, mess);
				// the answer is handled in ProcessForm
				continueTurn = new Boolean(false);
			}
			break;
		case Square.TYPE_STREET:
		case Square.TYPE_RAILWAY:
		case Square.TYPE_UTILITY:
			// Rent is paid only to another owner and only while the site is not mortgaged; the
			// alert is shown first and the money moves within the same call.
			if(loc.ownerIndex!=-1 && which!=loc.ownerIndex) {		
				if(!loc.mortgaged) {
					int rent = calcRent(pos);
					mess = MoscowpolyMIDlet.instance.players[which].name + " pays " + rent + "$ to " +
						   MoscowpolyMIDlet.instance.players[loc.ownerIndex].name;// owner
					MoscowpolyMIDlet.instance.showAlert(loc.name, mess, false, AlertType.INFO, this);
					MoscowpolyMIDlet.instance.players[which].money -= rent;
					MoscowpolyMIDlet.instance.players[loc.ownerIndex].money += rent;
				}
			}
			else if(loc.ownerIndex==-1 && cash>=loc.price) {  // can he buy it?
				// An unowned site is offered only when cash covers the price; otherwise nothing
				// happens. The computer buys at once, while a human is asked and ProcessForm
				// applies the answer.
				if(MoscowpolyMIDlet.instance.players[which].computerControlled){
					MoscowpolyMIDlet.instance.players[which].money -= loc.price;
					loc.ownerIndex = which;
					mess = MoscowpolyMIDlet.instance.players[which].name + " buy property for " + loc.price + "$.";
					MoscowpolyMIDlet.instance.showAlert(loc.name, mess, false, AlertType.INFO, this);
				}
				else{
					mess = "You have "+cash+"$ and need "+loc.price+"$ to buy that property.";
					MoscowpolyMIDlet.instance.showQuestion(loc.name, mess);
					continueTurn = new Boolean(false);
				}
			}
			break;
		default:
			break;
		} // switch(type);
		// Doubles give the same player another roll by returning to state 0 without endTurn; a
		// jailed player gets no extra roll.
		if(continueTurn){
			if(die1==die2 && !MoscowpolyMIDlet.instance.players[which].inJail){
				// EXTRA ROLL
				state = 0;
				repaint();
				return;
			}
			endTurn();
		}
    }

    /**
     * Passes play to the other player (indices 0 and 1 swap, any other value stays), resets the
     * double counter and returns to state 0. When the new player is computer-controlled it first
     * spends spare cash; a human whose cash plus property worth is negative ends the game through
     * quitGame.
     */
    private void endTurn(){
    	computerBusy=true;
		doubleCount=0;
		int which=MoscowpolyMIDlet.instance.currentPlayer;
		switch (which) {
		case 0:
			MoscowpolyMIDlet.instance.currentPlayer = 1;
			break;
		case 1:
			MoscowpolyMIDlet.instance.currentPlayer = 0;
			break;
		}
		if(MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].computerControlled){
			Integer i;
			Vector v;
			Square loc;
			int risk, borrowSum, expenses;
			// cash the computer keeps in reserve
			risk = 150;
			if(MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].position>35)
				risk=0;
			borrowSum=0;
			// unmortgage what can be afforded
			for(v=MoscowpolyMIDlet.instance.getMortgageCandidates(false);
				v.size()>0;v=MoscowpolyMIDlet.instance.getMortgageCandidates(false)){
				i = (Integer)v.firstElement();
				loc = GetLoc(i.intValue());
				// Unmortgage cost is half the price plus a tenth of that half: price 200 gives 100
				// + 10 = 110. Each pass re-fetches the candidate list and takes its first entry,
				// and the loop stops at the first site whose cost would leave cash at or below the
				// reserve.
				int uncost = loc.price>>1;
				uncost += uncost/10;
				// can not? break;
				if(MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].money-uncost <= risk)
					break;
				// can? unmort
				loc.mortgaged = false;
				MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].money -= uncost;
				borrowSum ++;
			}
			// build houses
			v = MoscowpolyMIDlet.instance.getHouseCandidates(true);
			// Houses are bought the same way, one per pass on the first candidate, while the cash
			// left stays above the reserve; the list is fetched again after each purchase.
			for(expenses=0;v.size() > 0;v = MoscowpolyMIDlet.instance.getHouseCandidates(true)){
				i = (Integer) v.firstElement();
				loc = GetLoc(i.intValue());
				if(MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].money - loc.houseCost <= risk)
					break;
				loc.houseCount++;
				MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].money -= loc.houseCost;
				expenses++;
			}
			// Reports how many sites were unmortgaged and houses bought; with both zero no alert
			// appears.
			showTradeSummary(0,0,0,borrowSum,expenses);
		}
		else if ((MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].money + calcWorth()) < 0) {
			MoscowpolyMIDlet.instance.quitGame();
		}
		// Cleared before returning to state 0 so the computer timer can act for the new player.
		computerBusy=false;
		state = 0;
		repaint();
    }

    /**
     * Keypad handling for the current player in state 0: <5> rolls or tries for doubles in jail,
     * <8> pays 50$ to leave jail, <0> uses the card. computerNormalTurn and computerJailTurn call
     * it with the same codes, so both kinds of player follow the same checks.
     */
    protected void keyPressed(int keyCode) {
    	int which=MoscowpolyMIDlet.instance.currentPlayer;
    	int cash=MoscowpolyMIDlet.instance.players[which].money;

    	// Rolling is blocked in the same insolvency cases that paint reports with Not enough
    	// money.
    	if(keyCode==Canvas.KEY_NUM5 && state==0 &&
    		!(MoscowpolyMIDlet.instance.players[which].inJail && !MoscowpolyMIDlet.instance.players[which].hasJailCard && cash<50) &&
    		!(!MoscowpolyMIDlet.instance.players[which].inJail && cash<0)) {
    		
    		// In jail the roll is made here rather than in rollDice, so it does not count toward
    		// doubleCount; doubles free the player and move by the total at once.
    		if(MoscowpolyMIDlet.instance.players[which].inJail) {
    			die1 = MoscowpolyMIDlet.instance.random(6)+1;
    			die2 = MoscowpolyMIDlet.instance.random(6)+1;
    			stepsLeft = die1+die2;
    			// EXIT PRISON
    			if(die1==die2){
    				MoscowpolyMIDlet.instance.showAlert("Info", die1+"+"+die2+" Go out of jail.", false, AlertType.INFO, this);
    				MoscowpolyMIDlet.instance.players[which].inJail=false;
    				startMoving();
    			}
    			else{
    				// The third failed attempt charges 50$ and moves by that roll; jailTries
    				// starts again at 0 each time sendToJail runs.
    				MoscowpolyMIDlet.instance.players[which].jailTries++;
    				if(MoscowpolyMIDlet.instance.players[which].jailTries==3) {
    					MoscowpolyMIDlet.instance.showAlert("Info", die1+"+"+die2+" Pay 50$ to leave jail.", false, AlertType.INFO, this);
    					MoscowpolyMIDlet.instance.players[which].money-=50;
        				MoscowpolyMIDlet.instance.players[which].inJail=false;
        				startMoving();
    				}
    				else{
    					MoscowpolyMIDlet.instance.showAlert("Info", die1+"+"+die2+" "+MoscowpolyMIDlet.instance.players[which].name+" stay in jail.", false, AlertType.INFO, this);
    					// END TURN
    					endTurn();
    				}
    			}
    		}
    		else{
    			// ROLL DICE
    			rollDice();
    		}
    	}
    	// Paying needs at least 50$ and leaves the state at 0 without rolling, so the player
    	// presses <5> next; the repaint removes the jail options.
    	if(keyCode==Canvas.KEY_NUM8 && MoscowpolyMIDlet.instance.players[which].inJail && MoscowpolyMIDlet.instance.players[which].money>=50 && state==0){
    		MoscowpolyMIDlet.instance.showAlert("Info", "Pay 50$ to leave jail.", false, AlertType.INFO, this);
			MoscowpolyMIDlet.instance.players[which].money-=50;
			MoscowpolyMIDlet.instance.players[which].inJail=false;
			repaint();
    	}
    	// 0 - use get out of jail free card
    	if(keyCode==Canvas.KEY_NUM0 && MoscowpolyMIDlet.instance.players[which].inJail && MoscowpolyMIDlet.instance.players[which].hasJailCard && state==0){
			// The card clears jail and is used up; as with paying, no roll follows here.
			MoscowpolyMIDlet.instance.players[which].inJail=false;
			MoscowpolyMIDlet.instance.players[which].hasJailCard=false;
			repaint();
    	}
    }

    /**
     * Receives the answer to a question from landOnSpace and stores it as the state. With 2 the
     * tax is taken as a tenth of worth or an unowned site is bought; with 0 on the income tax
     * square 200$ is paid. The turn then continues as in landOnSpace: doubles give another roll,
     * otherwise endTurn runs.
     */
    public void ProcessForm(int s){
    	state=s;
    	int which=MoscowpolyMIDlet.instance.currentPlayer;
    	int pos=MoscowpolyMIDlet.instance.players[which].position;
    	Square loc=GetLoc(pos);
    	if(state==2){
    		switch(loc.type){
    		case Square.TYPE_INCOME_TAX:
    			int worth = calcWorth();
    			MoscowpolyMIDlet.instance.players[which].money -= worth/10;
    			break;
    		case Square.TYPE_STREET:
    		case Square.TYPE_RAILWAY:
    		case Square.TYPE_UTILITY:
                // The owner check keeps an answer from buying a site that already has an owner.
                if (loc.ownerIndex == -1) {
                	MoscowpolyMIDlet.instance.players[which].money -= loc.price;
                	loc.ownerIndex = which;
                }
    			break;
    		}
    	}
    	if(state==0 && loc.type==Square.TYPE_INCOME_TAX)
			MoscowpolyMIDlet.instance.players[which].money-=200;
    	if(die1==die2){
    		// EXTRA ROLL
			state = 0;
			repaint();
			return;
    	}
   		endTurn();
    }

    /**
     * Property value of the current player without cash: a mortgaged site counts half its price,
     * any other its price plus its houses, so price 200 with 3 houses at 100 gives 500, and 100
     * when mortgaged.
     */
    private int calcWorth() {
    	int worth = 0, which = MoscowpolyMIDlet.instance.currentPlayer;
    	for (int k = 0; k < MoscowpolyMIDlet.instance.squares.size(); k++) {
        	Square loc = GetLoc(k);
            if (loc.ownerIndex == which) {
                if (loc.mortgaged)
                    worth += loc.price >> 1;
                else {
                	worth += loc.price + loc.houseCost * loc.houseCount;
                }
            }
    	}
    	return worth;
    }
    
	/**
	 * Rent for the square at pos: railways and utilities index their rents by how many squares of
	 * that type the same owner holds, streets by their house count; other types give 0.
	 */
	private int calcRent(int pos) {
		Square loc=GetLoc(pos);
    	int result=0, count=0;
    	if (loc.type == Square.TYPE_RAILWAY) {
            for (int k = 0; k < MoscowpolyMIDlet.instance.squares.size(); k++) {
            	Square loc2 = GetLoc(k);
                if (loc.type == loc2.type && loc.ownerIndex == loc2.ownerIndex)
                    count++;
            }
            // The loop also counts this property, so count is at least 1: owning two of this type
            // uses rents[2].
            result = loc.rents[count];
        }
        else if (loc.type == Square.TYPE_UTILITY) {
            for (int k = 0; k < MoscowpolyMIDlet.instance.squares.size(); k++) {
            	Square loc2 = GetLoc(k);
                if (loc.type == loc2.type && loc.ownerIndex == loc2.ownerIndex)
                    count++;
            }
            // Rent is the table entry times the current dice total: rents[1] of 4 with a roll
            // of 7 gives 28$.
            result = loc.rents[count] * (die1 + die2);
        }
        else if (loc.type == Square.TYPE_STREET) {
            // Rent depends on the number of houses built (houseCount).
            result = loc.rents[loc.houseCount];
        }
    	return result;
	}
	
	// get location by ix
	public Square GetLoc(int num) {
		// Looks up a square by index in the midlet's vector; an index outside it shows an error
		// alert and returns null.
		Square loc=null;
		try{
			loc=(Square)MoscowpolyMIDlet.instance.squares.elementAt(num);
		}
		catch(ArrayIndexOutOfBoundsException _e){
			MoscowpolyMIDlet.instance.showAlert("Error", "MainCanvas::GetLoc("+num+")", true, AlertType.ERROR, this);
		}
		return loc;
	}
    
	// Face n of the dice, cut from the six faces that Square.diceImage holds side by side.
	private Image diceFace(int n) {
		if(Square.diceImage==null)
			return null;
		// Faces are square, as wide as the strip is high, and face n starts at side*(n-1): with
		// 16-pixel faces a 3 is cut from x 32.
		int side=Square.diceImage.getHeight();
		return Image.createImage(Square.diceImage, side*(n-1), 0, side, side, Sprite.TRANS_NONE);
	}

	/**
	 * Draws one of the chance results through random(15) and applies it, returning the text for
	 * the alert landOnSpace shows. Results that move the player set continueTurn to false so the
	 * outer landOnSpace leaves the rest to a trip arrival, a nested landing or the endTurn inside
	 * sendToJail.
	 */
	public String Chance() {
		int result=0;
		Square loc;
		int which = MoscowpolyMIDlet.instance.currentPlayer;

		result=MoscowpolyMIDlet.instance.random(15);
		String str=new String();
		switch(result) {
		case 0:
			str="Advance to "+GetLoc(24).name+".";
			// Card trips reuse the move timer with tripTarget set, so the token walks square by
			// square, collects 200$ if it steps onto GO, and lands normally on arrival.
			tripTarget=24;
			startMoving();
			continueTurn=new Boolean(false);
			break;
		case 1:
			str="Advance to "+GetLoc(39).name+".";
			tripTarget=39;
			startMoving();
			continueTurn=new Boolean(false);
			break;
		case 2:
			Square loc2;
			str="Advance to nearest utility. If owned, throw dice and pay owner ten times the amount thrown.";
			do {
				// Steps forward one square at a time, wrapping, until a utility; position is set
				// directly, so no GO bonus is paid on the way.
				MoscowpolyMIDlet.instance.players[which].position++;
	            if (MoscowpolyMIDlet.instance.players[which].position >= MoscowpolyMIDlet.instance.squares.size())
	            	MoscowpolyMIDlet.instance.players[which].position = 0;
	            loc2 = GetLoc(MoscowpolyMIDlet.instance.players[which].position);
			} while (loc2.type != Square.TYPE_UTILITY);
			// A fresh pair of dice is rolled for this payment while die1 and die2 keep the earlier
			// roll; a throw of 3+5 costs 80$.
			int d1 = MoscowpolyMIDlet.instance.random(6) + 1;
			int d2 = MoscowpolyMIDlet.instance.random(6) + 1;
            if (loc2.ownerIndex != -1 && loc2.ownerIndex != which) {
                MoscowpolyMIDlet.instance.players[which].money -= (d1 + d2) * 10;
                MoscowpolyMIDlet.instance.players[loc2.ownerIndex].money += (d1 + d2) * 10;
                // This charge is the rent: no nested landing charges it again, and the outer
                // landOnSpace ends the turn.
                break;
            }
			// Otherwise the utility is settled by a nested landOnSpace; continueTurn is set to
			// false after it, because the nested call resets it to true and has already decided
			// how the turn goes on.
			landOnSpace();
			continueTurn=new Boolean(false);
			break;
		case 3:
			str="Go back 3 spaces.";
			// Position wraps below 0 by adding 40, so from 2 it goes to -1 and then 39; the new
			// square is then settled by a nested landing, as in the utility case.
			MoscowpolyMIDlet.instance.players[which].position-=3;
			if(MoscowpolyMIDlet.instance.players[which].position<0)
				MoscowpolyMIDlet.instance.players[which].position+=40;
			landOnSpace();
			continueTurn=new Boolean(false);
			break;
		case 4:
			str="Building loan matures. Collect 150$.";
			MoscowpolyMIDlet.instance.players[which].money+=150;
			break;
		case 5:
			str="Advance to "+GetLoc(11).name+".";
			tripTarget=11;
			startMoving();
			continueTurn=new Boolean(false);
			break;
		case 6:
			str="Get out of jail free card.";
			MoscowpolyMIDlet.instance.players[which].hasJailCard=true;
			break;
		case 7:
			str="Elected chairman of the board. Pay each player 50$.";
			// With two players the loop makes exactly one 50$ payment, to the other player.
			for(int j=0;j<2;j++)
				if(j!=which){
					MoscowpolyMIDlet.instance.players[which].money-=50;
					MoscowpolyMIDlet.instance.players[j].money+=50;
				}
			break;
		case 8:
			str="Take a ride on the "+GetLoc(5).name+".";
			tripTarget=5;
			startMoving();
			continueTurn=new Boolean(false);
			break;
		case 9:
			str="Advance to "+GetLoc(0).name+".";
			tripTarget=0;
			startMoving();
			continueTurn=new Boolean(false);
			break;
		case 10:
			str="Advance to nearest railroad. Pay owner twice the rental to which he/she is entitled.";
			do{
				// Same walk as the utility case, stopping at the first railway ahead.
				MoscowpolyMIDlet.instance.players[which].position++;
	            if (MoscowpolyMIDlet.instance.players[which].position >= MoscowpolyMIDlet.instance.squares.size())
	            	MoscowpolyMIDlet.instance.players[which].position = 0;
	            loc = GetLoc(MoscowpolyMIDlet.instance.players[which].position);
			} while (loc.type != Square.TYPE_RAILWAY);
			
            if (loc.ownerIndex != -1  && loc.ownerIndex != which) {
                // Twice the normal railway rent from calcRent, which counts the owner's railways;
                // a table entry of 50 gives 100$.
                int rent = 2 * calcRent(MoscowpolyMIDlet.instance.players[which].position);
                MoscowpolyMIDlet.instance.players[which].money -= rent;
                MoscowpolyMIDlet.instance.players[loc.ownerIndex].money += rent;
                break;
            }
			landOnSpace();
			continueTurn=new Boolean(false);
			break;
		case 11:
			str="Pay Poor Tax of 15$.";
			MoscowpolyMIDlet.instance.players[which].money-=15;
			break;
		case 12:
			str="Bank pays you dividend of 50$.";
			MoscowpolyMIDlet.instance.players[which].money+=50;
			break;
		case 13:
			str="Go To Jail - Go directly to Jail. Do not pass Go. Do not collect 200$.";
			// sendToJail ends the turn itself, so only continueTurn needs clearing here.
			sendToJail();
			continueTurn=new Boolean(false);
			break;
		case 14:
			str="General Repairs. For each house pay 25$. For each hotel pay 100$.";
			// A site with 5 houses counts as a hotel at 100$; fewer houses cost 25$ each, so 3
			// houses cost 75$.
			for(int i=0;i<MoscowpolyMIDlet.instance.squares.size();i++){
				loc=GetLoc(i);
				if(loc.ownerIndex==which){
					if(loc.houseCount==5){
						MoscowpolyMIDlet.instance.players[which].money-=100;
					}
					else if(loc.houseCount>0){
						MoscowpolyMIDlet.instance.players[which].money-=25*loc.houseCount;
					}
				}
			}
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * Draws one of the community chest results through random(16); money cards change the current
	 * player's cash, jail and GO cards work as in Chance, and the returned text goes into
	 * landOnSpace's alert.
	 */
	public String CommunityChest() {
		int result=MoscowpolyMIDlet.instance.random(16);
		String str=new String();
		int which = MoscowpolyMIDlet.instance.currentPlayer;

		switch(result) {
		case 0:
			str = "Receive for services 25$.";
			MoscowpolyMIDlet.instance.players[which].money += 25;
			break;
		case 1:
			str = "Get out of jail free card.";
			MoscowpolyMIDlet.instance.players[which].hasJailCard=true;
			break;
		case 2:
			str="Pay School Tax of 150$.";
			MoscowpolyMIDlet.instance.players[which].money -= 150;
			break;
		case 3:
			str="Street repairs. For each house pay 40$. For each hotel pay 115$.";
			// 5 houses count as a hotel at 115$; otherwise 40$ per house, so 2 houses cost 80$.
			for(int i=0;i<MoscowpolyMIDlet.instance.squares.size();i++){
				Square loc=GetLoc(i);
				if(loc.ownerIndex==which){
					if(loc.houseCount==5){
						MoscowpolyMIDlet.instance.players[which].money-=115;
					}
					else if(loc.houseCount>0){
						MoscowpolyMIDlet.instance.players[which].money-=40*loc.houseCount;
					}
				}
			}
			break;
		case 4:
			str="Go To Jail - Go directly to Jail. Do not pass Go. Do not collect 200$.";
			sendToJail();
			continueTurn=new Boolean(false);
			break;
		case 5:
			str="Xmas fund matures. Receive 100$.";
			MoscowpolyMIDlet.instance.players[which].money+=100;
			break;
		case 6:
			str="Pay Hospital fees 100$.";
			MoscowpolyMIDlet.instance.players[which].money-=100;
			break;
		case 7:
			str="Grand opera opening. Collect 50$ from each player.";
			// Collects 50$ from the one other player.
			for(int j=0;j<2;j++)
				if(j!=which){
					MoscowpolyMIDlet.instance.players[which].money+=50;
					MoscowpolyMIDlet.instance.players[j].money-=50;
				}
			break;
		case 8:
			str="Doctor's Fees. Pay 50$.";
			MoscowpolyMIDlet.instance.players[which].money-=50;
			break;
		case 9:
			str="Bank error in your favor. Collect 200$.";
			MoscowpolyMIDlet.instance.players[which].money+=200;
			break;
		case 10:
			str="Income Tax refund. Collect 20$.";
			MoscowpolyMIDlet.instance.players[which].money+=20;
			break;
		case 11:
			str="" + MoscowpolyMIDlet.instance.players[which].name + " inherit 100$.";
			MoscowpolyMIDlet.instance.players[which].money+=100;
			break;
		case 12:
			str="Advance to "+GetLoc(0).name+".";
			tripTarget=0;
			startMoving();
			continueTurn=new Boolean(false);
			break;
		case 13:
			str="From sale of stock you receive 45$.";
			MoscowpolyMIDlet.instance.players[which].money+=45;
			break;
		case 14:
			str="You have won 2nd prize in a beauty contest. Collect 10$.";
			MoscowpolyMIDlet.instance.players[which].money+=10;
			break;
		case 15:
			str="Life insurance matures. Receive 100$.";
			MoscowpolyMIDlet.instance.players[which].money+=100;
			break;
			}
		return str;
	}

	/**
	 * Puts the current player on square 10 with jailTries reset, then ends the turn, so callers
	 * need no further turn handling.
	 */
	private void sendToJail() {
		int which = MoscowpolyMIDlet.instance.currentPlayer;
		MoscowpolyMIDlet.instance.players[which].position=10;
		MoscowpolyMIDlet.instance.players[which].inJail=true;
		MoscowpolyMIDlet.instance.players[which].jailTries=0;
		endTurn();
	}

	// Raises cash for the computer player: mortgage sites first, then sell houses,
	// then sell properties, until it has more than 100$.
	private void computerRaiseCash() {
    	// Stage counters mortgageCount, builtSofar and loc2Sofar count sites mortgaged, houses
    	// sold and sites sold, all reported by showTradeSummary.
    	Integer i;
    	Vector v;
    	int amt, mortgageCount, builtSofar, loc2Sofar;
    	Square loc;
		int which = MoscowpolyMIDlet.instance.currentPlayer;

    	amt = builtSofar = loc2Sofar = mortgageCount = 0;
    	// Stage one mortgages sites for half their price until cash exceeds 100$: 60$ plus half of
    	// a 200$ site gives 160$ and stops.
    	do {
        	/* Get Mortgageable List
        	 * if there is not any - sell houses */
    		v=MoscowpolyMIDlet.instance.getMortgageCandidates(true);
    		if(v.size()==0){
    			builtSofar=0;
    			// Stage two runs once nothing can be mortgaged and sells houses, one from the
    			// first candidate per pass, for their house cost.
    			do{
    				/* Get list of houses that can be sold
    				 * if there is not any - mortgage again */
    				v=MoscowpolyMIDlet.instance.getHouseCandidates(false);
    				if(v.size()==0){
    					// Stage three runs once no house is left to sell and mortgages again from
    					// a freshly fetched candidate list.
    					do {
    						/* Get Mortgageable List */
    			    		v=MoscowpolyMIDlet.instance.getMortgageCandidates(true);
    			    		if(v.size()==0){
    			    			loc2Sofar=0;
    			    			// Stage four sells sites back to the bank for their full price,
    			    			// clearing owner and mortgage, until cash exceeds 100$.
    			    			do{
    	    						/* Get list of properties that can be sold */
    	    						v=MoscowpolyMIDlet.instance.getSellableSquares();
    	    						if(v.size()==0){
    	    							// Nothing left to sell or mortgage; a negative balance
    	    							// here ends the game through declareBankruptcy.
    	    							if(MoscowpolyMIDlet.instance.players[which].money<0)// there are no moves, cash is still negative...
    	    								MoscowpolyMIDlet.instance.declareBankruptcy();
    	    							else
    	    								showTradeSummary(mortgageCount,builtSofar,loc2Sofar,0,0);
    	    							return;
    	    						}
    	    						// prefer one not in a full house group
    	    						i=null;
			    					// isValuable candidates are avoided when possible; the
			    					// first entry is taken only when all of them are.
			    					for(int jim=0;jim<v.size();jim++){
		    							Integer k=(Integer)v.elementAt(jim);
		    							if(!MoscowpolyMIDlet.instance.isValuable(k)){
		    								i=k;
		    								break;
		    							}
			    					}
			    					if(i==null)
			    						i=(Integer)v.elementAt(0);
			    					loc = GetLoc(i.intValue());
			    					MoscowpolyMIDlet.instance.players[which].money+=loc.price;
			    					loc.ownerIndex=-1;
			    					loc.mortgaged=false;// can sell MORTGAGED
			    					loc2Sofar++;
	    				    	// if enough money - break
	    			    		}while(MoscowpolyMIDlet.instance.players[which].money<=100);
    			    			showTradeSummary(mortgageCount,builtSofar,loc2Sofar,0,0);
    			    			return;
    			    		}
    			    		// prefer one not in a full house group
    			    		i=null;
	    					// Same preference as in stage four: the first candidate that is not
	    					// valuable, else the first entry.
	    					for(int jim=0;jim<v.size();jim++){
    							Integer k=(Integer)v.elementAt(jim);
    							if(!MoscowpolyMIDlet.instance.isValuable(k)){
    								i=k;
    								break;
    							}
	    					}
	    					if(i==null)
	    						i=(Integer)v.elementAt(0);
	    					loc = GetLoc(i.intValue());
	    					MoscowpolyMIDlet.instance.players[which].money+=loc.price>>1;
	    					loc.mortgaged=true;
	    					amt+=loc.price>>1;
	    					mortgageCount++;
    					// if enough money - break
    		    		}while(MoscowpolyMIDlet.instance.players[which].money<=100);
    					showTradeSummary(mortgageCount,builtSofar,0,0,0);
    		    		return;
    				}
    				// sell a house from the first one in the list
    				i=(Integer)v.elementAt(0);
					loc = GetLoc(i.intValue());
					MoscowpolyMIDlet.instance.players[which].money+=loc.houseCost;
					loc.houseCount--;
					amt+=loc.houseCost;
					builtSofar++;
					// if enough money - break
		    	}while(MoscowpolyMIDlet.instance.players[which].money<=100);
    			showTradeSummary(mortgageCount,builtSofar,0,0,0);
    			return;
    		}
    		// prefer one not in a full house group
    		i=null;
			for(int jim=0;jim<v.size();jim++){
    			Integer k=(Integer)v.elementAt(jim);
    			if(!MoscowpolyMIDlet.instance.isValuable(k)){
    				i=k;
    				break;
    			}
			}
			if(i==null)
				i=(Integer)v.elementAt(0);
			loc = GetLoc(i.intValue());
			MoscowpolyMIDlet.instance.players[which].money+=loc.price>>1;
			amt+=loc.price>>1;
			loc.mortgaged=true;
			mortgageCount++;
    		// if enough money - break
    	}while(MoscowpolyMIDlet.instance.players[which].money<=100);
		showTradeSummary(mortgageCount,0,0,0,0);
    }
    
	// all arguments are counts of objects traded
    private void showTradeSummary(int mortgageCount, int builtSofar, int loc2Sofar, int unmortgageSum, int builtSum){
    	// Builds one sentence from the non-zero counts, such as a name followed by mortgage 2
    	// object(s) sell 1 house(s); with all counts zero no alert appears.
    	if(mortgageCount>0 || builtSofar>0 || loc2Sofar>0 || unmortgageSum>0 || builtSum>0){
    		String str=MoscowpolyMIDlet.instance.players[MoscowpolyMIDlet.instance.currentPlayer].name;
    		if(mortgageCount>0)
    			str+=" mortgage "+mortgageCount+" object(s)";
    		if(builtSofar>0)
    			str+=" sell "+builtSofar+" house(s)";
    		if(loc2Sofar>0)
    			str+=" sell "+loc2Sofar+" object(s)";
    		if(unmortgageSum>0)
        		str+=" unmortgage "+unmortgageSum+" object(s)";
    		if(builtSum>0)
    			str+=" buy "+builtSum+" house(s)";
    		MoscowpolyMIDlet.instance.showAlert("Trade", str, false, AlertType.INFO, this);
    	}
    }
    /**
     * Simulates pressing <5>; keyPressed's state and cash checks decide whether anything happens.
     */
    private void computerNormalTurn(){
    	keyPressed(Canvas.KEY_NUM5);
    }
	
    /**
     * Uses a card when one is held, which frees the player without rolling, so the next computer
     * tick rolls normally; otherwise it tries for doubles. Paying 50$ with <8> is never chosen
     * here.
     */
    private void computerJailTurn(){
    	int which = MoscowpolyMIDlet.instance.currentPlayer;
		if(MoscowpolyMIDlet.instance.players[which].hasJailCard)
			keyPressed(Canvas.KEY_NUM0);
		else
			keyPressed(Canvas.KEY_NUM5);
    }
}
