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

public class MainCanvas extends Canvas implements CommandListener {
	private static int gridWidth=30, gridHeight=30;
	private Timer moveTimer=null;
    private Timer computerTimer=null;
	// 0: waiting for the dice, 1: moving
	public int state=0;
	private int die1=0, die2=0, stepsLeft=0, tripTarget=-1, doubleCount=0;
	private Boolean continueTurn=null;
	private Command menuCommand=new Command("Menu", Command.BACK, 1);
	private Command buyCommand   =new Command("Buy Houses/Hotels",  Command.SCREEN, 1);
	private Command sellCommand  =new Command("Sell Houses/Hotels", Command.SCREEN, 1);
	private Command mortgageCommand  =new Command("Mortgage Site", Command.SCREEN, 1);
	private Command unmortgageCommand=new Command("Unmortgage Site", Command.SCREEN, 1);
	private Command sellOthersCommand=new Command("Sell others", Command.SCREEN, 1);
	private boolean computerBusy=false;
	Image bufferImage;

	public MainCanvas() {
		super();
		init();
		try {
			initCommands();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// The buffer is sized to the canvas at construction time.
		bufferImage = Image.createImage(getWidth(), getHeight());
    }

	public void init() {
		state=0;
		die1=0;
		die2=0;
		stepsLeft=0;
		tripTarget=-1;
		doubleCount=0;
	}

	private void initCommands() throws Exception {
		setCommandListener(this);
		addCommand(menuCommand);
		addCommand(buyCommand);
		addCommand(sellCommand);
		addCommand(mortgageCommand);
		addCommand(unmortgageCommand);
		addCommand(sellOthersCommand);
	}
	
	private void showHouseList(boolean buy) {
		Vector v=MoscowpolyMIDlet.instance.BuildHouseList(buy);
		if(buy)
			MoscowpolyMIDlet.instance.ShowMainList("Buy house", v, 0);
		else
			MoscowpolyMIDlet.instance.ShowMainList("Sell house", v, 1);
	}

	private void showMortgageList(boolean mortgage) {
		Vector v=MoscowpolyMIDlet.instance.BuildMortgageList(mortgage);
		if(mortgage)
			MoscowpolyMIDlet.instance.ShowMainList("Mortgage", v, 2);
		else
			MoscowpolyMIDlet.instance.ShowMainList("Unmortgage", v, 3);
	}
	
	private void showOthersList() {
		Vector v=MoscowpolyMIDlet.instance.BuildOthersList();
		MoscowpolyMIDlet.instance.ShowMainList("Sell others", v, 4);
	}
	
    public void commandAction(Command command, Displayable displayable) {
        if (command == menuCommand) {
        	MoscowpolyMIDlet.instance.ShowMenu();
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

    protected void paint(Graphics screen){
    	// Everything is drawn into the off-screen image first and copied to the screen in one step
    	// at the end.
    	Graphics g=bufferImage.getGraphics();

    	// clear the buffer
		g.setColor(0xdd, 0xff, 0xdd);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(0);
		Font font=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		int fontHeight=font.getHeight();
		int which=MoscowpolyMIDlet.instance.which;

		try{
	    	int pos=MoscowpolyMIDlet.instance.state[which].pos, cash=MoscowpolyMIDlet.instance.state[which].cash;
	    	Location loc=GetLoc(pos);
	    	int offsetX=0, offsetY=0;
	    	// Scroll the board so the current player's space fits inside the right and bottom
	    	// edges: x 200, width 30 on a 176-wide screen gives offsetX 55.
	    	if(loc.x+loc.width>getWidth())
	    		offsetX=loc.x+loc.width-getWidth()+1;
	    	if(loc.y+loc.height>getHeight())
	    		offsetY=loc.y+loc.height-getHeight()+1;
	    	// The text area is the inner region between the far edge of space 0 and the near edge
	    	// of space 20, clipped to the screen.
	    	int minX=0, minY=0, maxX=getWidth(), maxY=getHeight();
	    	loc=GetLoc(0);
	    	if(loc.x+loc.width-offsetX>0)
	    		minX=loc.x+loc.width-offsetX;
	    	if(loc.y+loc.height-offsetY>0)
	    		minY=loc.y+loc.height-offsetY;
	    	loc=GetLoc(20);
	    	if(loc.x-offsetX<getWidth())
	    		maxX=loc.x-offsetX;
	    	if(loc.y-offsetY<getHeight())
	    		maxY=loc.y-offsetY;
	
	    	loc=GetLoc(pos);
	    	String tmp=loc.name;
	    	// cut because of length
	    	while(font.stringWidth(tmp)>maxX-minX) {
	    		// Trims two characters at a time until the name fits the inner width.
	    		tmp=tmp.substring(0, tmp.length()-2);
	    	}
	    	
	    	// draw name of cur location, current cash
	    	if(MoscowpolyMIDlet.instance.state[which].pos!=10)
	    		g.drawString(tmp, minX+(maxX-minX)/2, minY+(maxY-minY)*3/4, Graphics.HCENTER|Graphics.BOTTOM);
	    	g.drawString(MoscowpolyMIDlet.instance.state[which].cash+"$", minX+(maxX-minX)/2, maxY-2, Graphics.HCENTER|Graphics.BOTTOM);
	    	
	    	switch(state){
	    	case 0:
	    		// draw current user
				if(MoscowpolyMIDlet.instance.state[which].pos==10)
					g.drawString(MoscowpolyMIDlet.instance.state[which].name+" in Jail", minX+(maxX-minX)/2, minY+2, Graphics.HCENTER|Graphics.TOP);
				else
					g.drawString(MoscowpolyMIDlet.instance.state[which].name, minX+(maxX-minX)/2, minY+2, Graphics.HCENTER|Graphics.TOP);
				if(MoscowpolyMIDlet.instance.state[which].inJail && !MoscowpolyMIDlet.instance.state[which].outofJailCard && cash<50 ||
				   !MoscowpolyMIDlet.instance.state[which].inJail && cash<0){
					g.drawString("Not enough money!!!", minX+(maxX-minX)/2, minY+fontHeight+4, Graphics.HCENTER|Graphics.TOP);
					g.drawString("Try to sell something", minX+(maxX-minX)/2, minY+2*fontHeight+6, Graphics.HCENTER|Graphics.TOP);
				} else{
					if(MoscowpolyMIDlet.instance.state[which].computer)
						g.drawString("Thinking...", minX+(maxX-minX)/2, minY+fontHeight+4, Graphics.HCENTER|Graphics.TOP);
					else
						g.drawString("<5> roll dice", minX+(maxX-minX)/2, minY+fontHeight+4, Graphics.HCENTER|Graphics.TOP);
				}
				if(MoscowpolyMIDlet.instance.state[which].inJail){
					if(cash>=50) {
						g.drawString("<8> pay 50$", minX+(maxX-minX)/2, minY+2*fontHeight+6, Graphics.HCENTER|Graphics.TOP);
						if(MoscowpolyMIDlet.instance.state[which].outofJailCard)
							g.drawString("<0> use card", minX+(maxX-minX)/2, minY+3*fontHeight+8, Graphics.HCENTER|Graphics.TOP);
					} else {
						if(MoscowpolyMIDlet.instance.state[which].outofJailCard)
							g.drawString("<0> use card", minX+(maxX-minX)/2, minY+2*fontHeight+6, Graphics.HCENTER|Graphics.TOP);
					}
				}
	    		break;
	    	case 1:
	    		if(tripTarget>=0) {
					// rewrite tmp: Trip to ...
					for(tmp="Trip to "+GetLoc(tripTarget).name; font.stringWidth(tmp)>maxX-minX; ) {
						tmp=tmp.substring(0, tmp.length()-2);
					}
					g.drawString(tmp, minX+(maxX-minX)/2, minY+2, Graphics.HCENTER|Graphics.TOP);
					
					int diff=tripTarget-pos;
					// Distance forward around 40 spaces: from 35 to target 5 the display shows 10.
					if(diff<0)
						diff+=40;
					g.drawString(diff+" space(s) left", minX+(maxX-minX)/2, minY+fontHeight+4, Graphics.HCENTER|Graphics.TOP);
					break;
	    		}
	    		// Dice images are indexed by value minus one, so die values must be 1 to 6 here.
	    		if(Location.imageDice[die1-1]!=null && Location.imageDice[die2-1]!=null){
	    			g.drawImage(Location.imageDice[die1-1], minX+(maxX-minX)/2-10, minY+2, Graphics.HCENTER|Graphics.TOP);
	    			g.drawImage(Location.imageDice[die2-1], minX+(maxX-minX)/2+10, minY+2, Graphics.HCENTER|Graphics.TOP);
	    		}
	    		else if(die1==die2)
					g.drawString("Dice: "+die1+"+"+die2+" DOUBLE!", minX+(maxX-minX)/2, minY+2, Graphics.HCENTER|Graphics.TOP);
	    		else
					g.drawString("Dice: "+die1+"+"+die2, minX+(maxX-minX)/2, minY+2, Graphics.HCENTER|Graphics.TOP);
    			g.drawString(stepsLeft+" space(s) left", minX+(maxX-minX)/2, minY+22, Graphics.HCENTER|Graphics.TOP);
    			
				break;
			default:
				break;
			}
	    	for(int j=0;j<MoscowpolyMIDlet.instance.locations.size();j++) {
	    		Location L1=GetLoc(j);
	    		L1.paint(g, offsetX, offsetY);
	    	}
			// rewrite pos & loc -> player possition
			for(int i=0;i<2;i++) {
				pos=MoscowpolyMIDlet.instance.state[i].pos;
				loc=GetLoc(pos);
				if(Location.imagePlayer!=null&& Location.imageComputer!=null){
					switch(i){
					case 0:
						g.drawImage(Location.imagePlayer, loc.x-offsetX+2, loc.y-offsetY+i*10+2, Graphics.LEFT|Graphics.TOP);
						break;
					case 1:
						g.drawImage(Location.imageComputer, loc.x-offsetX+2, loc.y-offsetY+i*10+2, Graphics.LEFT|Graphics.TOP);
						break;
					}
				} else {
					switch(i){
					case 0:
						g.setColor(0xff,0,0);
						break;
					case 1:
						g.setColor(0,0x80,0);
						break;
					}
					g.fillRoundRect(loc.x-offsetX+2, loc.y-offsetY+i*10+2, 8, 8, 4, 4);
				}
			}
		} catch(ArrayIndexOutOfBoundsException _e) {
			// On a bad player index the buffer still gets this diagnostic and is copied to the
			// screen.
			g.drawString("which="+which, 0, 0, Graphics.LEFT|Graphics.TOP);
		}
		screen.drawImage(bufferImage, 0, 0, Graphics.LEFT|Graphics.TOP);
	}

	private void rollDice() {
		die1 = MoscowpolyMIDlet.instance.nextRand(6)+1;
		die2 = MoscowpolyMIDlet.instance.nextRand(6)+1;
		stepsLeft = die1+die2;
		if(die1==die2)
			doubleCount++;
		// Three doubles in a row send the player to jail without moving; doubleCount is reset only
		// in endTurn.
		if(doubleCount==3) {
			MoscowpolyMIDlet.instance.ShowInfoBox("Go To Jail", "Triple double is too strange to be truth. Go to jail.",false, AlertType.WARNING);
			sendToJail();
			return;
		}
		startMoving();
	}
	
    private void startMoving() {
		// State 1 disables keys 5, 8 and 0 until the token has landed.
		state = 1;
		moveTimer = new Timer();
		moveTimer.schedule(new TimerMove(this), 1000, 500);
    }
	
	public void startComputerTimer(){
		computerTimer = new Timer();
		computerTimer.schedule(new ComputerMove(this), 1000, 1000);
    }

	public void stopComputerTimer(){
		if(computerTimer!=null)
			computerTimer.cancel();
    }
	
	/**
	 * Polled by the computer timer; acts only while this canvas is shown and no turn hand-over is
	 * in progress.
	 */
	public void ComputerMove(){
		// Avoid if not in this form
    	if(Display.getDisplay(MoscowpolyMIDlet.instance).getCurrent()!=this)
    		return;
		int which = MoscowpolyMIDlet.instance.which;
		int cash=MoscowpolyMIDlet.instance.state[which].cash;
		if (MoscowpolyMIDlet.instance.state[which].computer && !computerBusy) {
			// Same "not enough money" test as paint and keyPressed, so the computer raises cash in
			// exactly the cases where a human is told to sell.
			if(MoscowpolyMIDlet.instance.state[which].inJail && !MoscowpolyMIDlet.instance.state[which].outofJailCard && cash<50 ||
					   !MoscowpolyMIDlet.instance.state[which].inJail && cash<0)
				computerRaiseCash();
			else if(MoscowpolyMIDlet.instance.state[which].inJail)
				computerJailTurn();
			else
				computerNormalTurn();
		}
	}
	
	public void TimerMove() {
		// Avoid if not in this form
		if(Display.getDisplay(MoscowpolyMIDlet.instance).getCurrent()!=this)
			return;
		int which = MoscowpolyMIDlet.instance.which;
		// move
		int pos=MoscowpolyMIDlet.instance.state[which].pos;
		// Runs once per timer tick (first after 1 s, then every 500 ms) and moves exactly one
		// space, wrapping at the end of the list.
		pos++;								// next possition
		if(pos>=MoscowpolyMIDlet.instance.locations.size())
			pos=0;
		MoscowpolyMIDlet.instance.state[which].pos=pos;
	
		// passing GO pays 200$
		Location loc=GetLoc(pos);
		// Checked after each single step, so the 200$ is paid both when passing and when stopping
		// on a type 4 space.
		if(loc.type==4)
			MoscowpolyMIDlet.instance.state[which].cash+=200;

		// repaint
        repaint();
        
		// Trip: arrived? Dice: end moving
		if(tripTarget>=0) {
			if(pos==tripTarget) {
				// arrived!
				tripTarget=-1;
				landOnSpace();
			}
		}
		else {
			stepsLeft--;
			if(stepsLeft==0) {
				// arrived
				landOnSpace();
			}
		}
	}
	
    private void landOnSpace(){
    	String mess=new String();
		// Stop stepping before anything else, so no later tick moves the token while the landing
		// is being resolved.
		if(moveTimer!=null) {
			moveTimer.cancel();
			moveTimer=null;
		}
		int which=MoscowpolyMIDlet.instance.which;
		int pos=MoscowpolyMIDlet.instance.state[which].pos;
		int cash=MoscowpolyMIDlet.instance.state[which].cash;
		Location loc=GetLoc(pos);

		// True means this call finishes the turn below; any branch that hands the turn elsewhere
		// (a dialog answered in ProcessForm, a new trip, jail) sets it false.
		continueTurn=new Boolean(true);
		switch(loc.type) {
		case 0: // chance
			mess=Chance();
			// END TURN
			MoscowpolyMIDlet.instance.ShowInfoBox(loc.name, mess, false, AlertType.INFO);
			break;
		case 1: // community chest
			mess=CommunityChest();
			// END TURN
			MoscowpolyMIDlet.instance.ShowInfoBox(loc.name, mess, false, AlertType.INFO);
			break;
		case 2: // luxury tax
			mess=MoscowpolyMIDlet.instance.state[which].name+" pay 75$ LUXURY TAX";
			// END TURN
			MoscowpolyMIDlet.instance.ShowInfoBox(loc.name, mess, false, AlertType.WARNING);
			break;
		case 3: // income tax: 10% of worth or 200$
			mess="Do you want to pay 10% of your worth or 200$?";
			if(MoscowpolyMIDlet.instance.state[which].computer){
				int worth=calcWorth();
				// The computer pays the smaller option: worth 2500 gives 250 > 200, so it pays
				// 200$.
				if(worth/10>200) {
					mess=MoscowpolyMIDlet.instance.state[which].name+" pay 200$ TAX";
					MoscowpolyMIDlet.instance.state[which].cash-=200;
				}
				else{
					mess=MoscowpolyMIDlet.instance.state[which].name+" pay "+worth/10+"$ TAX";
					MoscowpolyMIDlet.instance.state[which].cash-=worth/10;
				}
				MoscowpolyMIDlet.instance.ShowInfoBox(loc.name, mess, false, AlertType.WARNING);
			} else {
				MoscowpolyMIDlet.instance.ShowMessageBox(loc.name, mess);
				// the answer is handled in ProcessForm
				continueTurn = new Boolean(false);
			}
			break;
		case 8:
		case 9:
		case 10:
			// Rent is owed only on another player's unmortgaged property; landing on one's own or
			// a mortgaged one costs nothing.
			if(loc.owner!=-1 && which!=loc.owner) {		
				if(!loc.mortgaged) {
					int rent = calcRent(pos);
					mess = MoscowpolyMIDlet.instance.state[which].name + " pays " + rent + "$ to " +
						   MoscowpolyMIDlet.instance.state[loc.owner].name;// owner
					MoscowpolyMIDlet.instance.ShowInfoBox(loc.name, mess, false, AlertType.INFO);
					MoscowpolyMIDlet.instance.state[which].cash -= rent;
					MoscowpolyMIDlet.instance.state[loc.owner].cash += rent;
				}
			}
			else if(loc.owner==-1 && cash>=loc.price) {  // can he buy it?
				if(MoscowpolyMIDlet.instance.state[which].computer){
					MoscowpolyMIDlet.instance.state[which].cash -= loc.price;
					loc.owner = which;
					mess = MoscowpolyMIDlet.instance.state[which].name + " buy property for " + loc.price + "$.";
					MoscowpolyMIDlet.instance.ShowInfoBox(loc.name, mess, false, AlertType.INFO);
				}
				else{
					mess = "You have "+cash+"$ and need "+loc.price+"$ to buy that property.";
					MoscowpolyMIDlet.instance.ShowMessageBox(loc.name, mess);
					continueTurn = new Boolean(false);
				}
			}
			break;
		default:
			break;
		} // switch(type);
		if(continueTurn){
			if(die1==die2 && !MoscowpolyMIDlet.instance.state[which].inJail){
				// EXTRA ROLL
				state = 0;
				repaint();
				return;
			}
			endTurn();
		}
    }

    private void endTurn(){
    	// Blocks ComputerMove while the turn is handed over and the computer buys or unmortgages.
    	computerBusy=true;
		doubleCount=0;
		int which=MoscowpolyMIDlet.instance.which;
		// Exactly two players: which toggles between 0 and 1.
		switch (which) {
		case 0:
			MoscowpolyMIDlet.instance.which = 1;
			break;
		case 1:
			MoscowpolyMIDlet.instance.which = 0;
			break;
		}
		if(MoscowpolyMIDlet.instance.state[MoscowpolyMIDlet.instance.which].computer){
			Integer i;
			Vector v;
			Location loc;
			int risk, borrowSum, expenses;
			// cash the computer keeps in reserve
			risk = 150;
			// Near the end of the board (past space 35) the computer keeps no reserve and spends
			// everything it can.
			if(MoscowpolyMIDlet.instance.state[MoscowpolyMIDlet.instance.which].pos>35)
				risk=0;
			borrowSum=0;
			// unmortgage what can be afforded
			for(v=MoscowpolyMIDlet.instance.BuildMortgageList(false);
				v.size()>0;v=MoscowpolyMIDlet.instance.BuildMortgageList(false)){
				i = (Integer)v.firstElement();
				loc = GetLoc(i.intValue());
				// Unmortgage cost is half the price plus a tenth of that: price 200 gives 100 + 10
				// = 110$.
				int uncost = loc.price>>1;
				uncost += uncost/10;
				// can not? break;
				if(MoscowpolyMIDlet.instance.state[MoscowpolyMIDlet.instance.which].cash-uncost <= risk)
					break;
				// can? unmort
				loc.mortgaged = false;
				MoscowpolyMIDlet.instance.state[MoscowpolyMIDlet.instance.which].cash -= uncost;
				borrowSum ++;
			}
			// build houses
			v = MoscowpolyMIDlet.instance.BuildHouseList(true);
			for(expenses=0;v.size() > 0;v = MoscowpolyMIDlet.instance.BuildHouseList(true)){
				i = (Integer) v.firstElement();
				loc = GetLoc(i.intValue());
				if(MoscowpolyMIDlet.instance.state[MoscowpolyMIDlet.instance.which].cash - loc.priceHouse <= risk)
					break;
				loc.level++;
				MoscowpolyMIDlet.instance.state[MoscowpolyMIDlet.instance.which].cash -= loc.priceHouse;
				expenses++;
			}
			// Both counts are numbers of objects, not amounts of money.
			showTradeSummary(0,0,0,borrowSum,expenses);
		}
		else if ((MoscowpolyMIDlet.instance.state[MoscowpolyMIDlet.instance.which].cash + calcWorth()) < 0) {
			MoscowpolyMIDlet.instance.Loose();
		}
		computerBusy=false;
		state = 0;
		repaint();
    }

    protected void keyPressed(int keyCode) {
    	int which=MoscowpolyMIDlet.instance.which;
    	int cash=MoscowpolyMIDlet.instance.state[which].cash;

    	// Rolling is allowed only while waiting for dice and when the player is not in the "not
    	// enough money" state shown by paint.
    	if(keyCode==Canvas.KEY_NUM5 && state==0 &&
    		!(MoscowpolyMIDlet.instance.state[which].inJail && !MoscowpolyMIDlet.instance.state[which].outofJailCard && cash<50) &&
    		!(!MoscowpolyMIDlet.instance.state[which].inJail && cash<0)) {
    		
    		if(MoscowpolyMIDlet.instance.state[which].inJail) {
    			die1 = MoscowpolyMIDlet.instance.nextRand(6)+1;
    			die2 = MoscowpolyMIDlet.instance.nextRand(6)+1;
    			stepsLeft = die1+die2;
    			// EXIT PRISON
    			if(die1==die2){
    				MoscowpolyMIDlet.instance.ShowInfoBox("Info", die1+"+"+die2+" Go out of jail.", false, AlertType.INFO);
    				MoscowpolyMIDlet.instance.state[which].inJail=false;
    				startMoving();
    			}
    			else{
    				// Third failed double in jail: the player pays 50$ (cash may go negative) and
    				// moves by the thrown total anyway.
    				MoscowpolyMIDlet.instance.state[which].timeInJail++;
    				if(MoscowpolyMIDlet.instance.state[which].timeInJail==3) {
    					MoscowpolyMIDlet.instance.ShowInfoBox("Info", die1+"+"+die2+" Pay 50$ to leave jail.", false, AlertType.INFO);
    					MoscowpolyMIDlet.instance.state[which].cash-=50;
        				MoscowpolyMIDlet.instance.state[which].inJail=false;
        				startMoving();
    				}
    				else{
    					MoscowpolyMIDlet.instance.ShowInfoBox("Info", die1+"+"+die2+" "+MoscowpolyMIDlet.instance.state[which].name+" stay in jail.", false, AlertType.INFO);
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
    	// Paying leaves state at 0 without ending the turn, so the player rolls next with key 5.
    	if(keyCode==Canvas.KEY_NUM8 && MoscowpolyMIDlet.instance.state[which].inJail && state==0){
    		MoscowpolyMIDlet.instance.ShowInfoBox("Info", "Pay 50$ to leave jail.", false, AlertType.INFO);
			MoscowpolyMIDlet.instance.state[which].cash-=50;
			MoscowpolyMIDlet.instance.state[which].inJail=false;
			repaint();
    	}
    	// 0 - use get out of jail free card
    	if(keyCode==Canvas.KEY_NUM0 && MoscowpolyMIDlet.instance.state[which].inJail && MoscowpolyMIDlet.instance.state[which].outofJailCard && state==0){
			MoscowpolyMIDlet.instance.state[which].inJail=false;
			MoscowpolyMIDlet.instance.state[which].outofJailCard=false;
			repaint();
    	}
    }

    public void ProcessForm(int s){
    	state=s;
    	int which=MoscowpolyMIDlet.instance.which;
    	int pos=MoscowpolyMIDlet.instance.state[which].pos;
    	Location loc=GetLoc(pos);
    	// State 2 means the player accepted the dialog: pay 10% of worth, or buy the unowned
    	// property.
    	if(state==2){
    		switch(loc.type){
    		case 3:
    			int worth = calcWorth();
    			MoscowpolyMIDlet.instance.state[which].cash -= worth/10;
    			break;
    		case 8:
    		case 9:
    		case 10:
                if (loc.owner == -1) {
                	MoscowpolyMIDlet.instance.state[which].cash -= loc.price;
                	loc.owner = which;
                }
    			break;
    		}
    	}
    	// State 0 on an income tax square means the player chose the flat 200$.
    	if(state==0 && loc.type==3)
			MoscowpolyMIDlet.instance.state[which].cash-=200;
    	// Doubles give another roll after the dialog, as in landOnSpace.
    	if(die1==die2){
    		// EXTRA ROLL
			state = 0;
			repaint();
			return;
    	}
   		endTurn();
    }

    private int calcWorth() {
    	int worth = 0, which = MoscowpolyMIDlet.instance.which;
    	for (int k = 0; k < MoscowpolyMIDlet.instance.locations.size(); k++) {
        	Location loc = GetLoc(k);
            if (loc.owner == which) {
                if (loc.mortgaged)
                    worth += loc.price >> 1;
                else {
                	worth += loc.price + loc.priceHouse * loc.level;
                }
            }
    	}
    	return worth;
    }
    
	private int calcRent(int pos) {
		Location loc=GetLoc(pos);
    	int result=0, count=0;
    	if (loc.type == 9) {
            for (int k = 0; k < MoscowpolyMIDlet.instance.locations.size(); k++) {
            	Location loc2 = GetLoc(k);
                if (loc.type == loc2.type && loc.owner == loc2.owner)
                    count++;
            }
            // The loop also counts this property, so count is at least 1: owning two of this type
            // uses priceLevel[2].
            result = loc.priceLevel[count];
        }
        else if (loc.type == 10) {
            for (int k = 0; k < MoscowpolyMIDlet.instance.locations.size(); k++) {
            	Location loc2 = GetLoc(k);
                if (loc.type == loc2.type && loc.owner == loc2.owner)
                    count++;
            }
            // Rent is the table entry times the current dice total: priceLevel[1] of 4 with a roll
            // of 7 gives 28$.
            result = loc.priceLevel[count] * (die1 + die2);
        }
        else if (loc.type == 8) {
            // Rent depends on the number of houses built (level).
            result = loc.priceLevel[loc.level];
        }
    	return result;
	}
	
	// get location by ix
	public Location GetLoc(int num) {
		// Returns null after showing the error box for an index outside the locations list.
		Location loc=null;
		try{
			loc=(Location)MoscowpolyMIDlet.instance.locations.elementAt(num);
		}
		catch(ArrayIndexOutOfBoundsException _e){
			MoscowpolyMIDlet.instance.ShowInfoBox("Error", "MainCanvas::GetLoc("+num+")", true, AlertType.ERROR);
		}
		return loc;
	}
    
	public String Chance() {
		int result=0;
		Location loc;
		int which = MoscowpolyMIDlet.instance.which;

		result=MoscowpolyMIDlet.instance.nextRand(15);
		String str=new String();
		// Cases 0 to 14 cover the draws; any other value leaves an empty message.
		switch(result) {
		case 0:
			str="Advance to "+GetLoc(24).name+".";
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
			Location loc2;
			str="Advance to nearest utility. If owned, throw dice and pay owner ten times the amount thrown.";
			// Steps one space at a time with wrap, without the GO payment done in TimerMove.
			do {
				MoscowpolyMIDlet.instance.state[which].pos++;
	            if (MoscowpolyMIDlet.instance.state[which].pos >= MoscowpolyMIDlet.instance.locations.size())
	            	MoscowpolyMIDlet.instance.state[which].pos = 0;
	            loc2 = GetLoc(MoscowpolyMIDlet.instance.state[which].pos);
			} while (loc2.type != 10);
			int d1 = MoscowpolyMIDlet.instance.nextRand(6) + 1;
			int d2 = MoscowpolyMIDlet.instance.nextRand(6) + 1;
            if (loc2.owner != -1 && loc2.owner != which) {
                MoscowpolyMIDlet.instance.state[which].cash -= (d1 + d2) * 10;
                MoscowpolyMIDlet.instance.state[loc2.owner].cash += (d1 + d2) * 10;
            }
			// The nested landOnSpace settles this square and may end the turn itself; continueTurn
			// is set false afterwards so the outer landOnSpace neither ends the turn a second time
			// nor grants an extra roll.
			landOnSpace();
			continueTurn=new Boolean(false);
			break;
		case 3:
			str="Go back 3 spaces.";
			MoscowpolyMIDlet.instance.state[which].pos-=3;
			// Wraps around a 40-space board: from space 1 the token goes to 38.
			if(MoscowpolyMIDlet.instance.state[which].pos<0)
				MoscowpolyMIDlet.instance.state[which].pos+=40;
			landOnSpace();
			continueTurn=new Boolean(false);
			break;
		case 4:
			str="Building loan matures. Collect 150$.";
			MoscowpolyMIDlet.instance.state[which].cash+=150;
			break;
		case 5:
			str="Advance to "+GetLoc(11).name+".";
			tripTarget=11;
			startMoving();
			continueTurn=new Boolean(false);
			break;
		case 6:
			str="Get out of jail free card.";
			MoscowpolyMIDlet.instance.state[which].outofJailCard=true;
			break;
		case 7:
			str="Elected chairman of the board. Pay each player 50$.";
			// The payer is which; every other player receives 50$.
			for(int j=0;j<2;j++)
				if(j!=which){
					MoscowpolyMIDlet.instance.state[which].cash-=50;
					MoscowpolyMIDlet.instance.state[j].cash+=50;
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
				MoscowpolyMIDlet.instance.state[which].pos++;
	            if (MoscowpolyMIDlet.instance.state[which].pos >= MoscowpolyMIDlet.instance.locations.size())
	            	MoscowpolyMIDlet.instance.state[which].pos = 0;
	            loc = GetLoc(MoscowpolyMIDlet.instance.state[which].pos);
			} while (loc.type != 9);
			
            if (loc.owner != -1  && loc.owner != which) {
                MoscowpolyMIDlet.instance.state[which].cash -= 2 * loc.priceLevel[loc.level];
                MoscowpolyMIDlet.instance.state[loc.owner].cash += 2 * loc.priceLevel[loc.level];
            }
			landOnSpace();
			continueTurn=new Boolean(false);
			break;
		case 11:
			str="Pay Poor Tax of 15$.";
			MoscowpolyMIDlet.instance.state[which].cash-=15;
			break;
		case 12:
			str="Bank pays you dividend of 50$.";
			MoscowpolyMIDlet.instance.state[which].cash+=50;
			break;
		case 13:
			str="Go To Jail - Go directly to Jail. Do not pass Go. Do not collect 200$.";
			sendToJail();
			continueTurn=new Boolean(false);
			break;
		case 14:
			str="General Repairs. For each house pay 25$. For each hotel pay 100$.";
			for(int i=0;i<MoscowpolyMIDlet.instance.locations.size();i++){
				loc=GetLoc(i);
				if(loc.owner==which){
					// Level 5 is charged as a hotel at a flat rate; levels 1 to 4 are charged per
					// house.
					if(loc.level==5){
						MoscowpolyMIDlet.instance.state[which].cash-=100;
					}
					else if(loc.level>0){
						MoscowpolyMIDlet.instance.state[which].cash-=25*loc.level;
					}
				}
			}
			break;
		default:
			break;
		}
		return str;
	}

	public String CommunityChest() {
		int result=MoscowpolyMIDlet.instance.nextRand(16);
		String str=new String();
		int which = MoscowpolyMIDlet.instance.which;

		switch(result) {
		case 0:
			str = "Receive for services 25$.";
			MoscowpolyMIDlet.instance.state[which].cash += 25;
			break;
		case 1:
			str = "Get out of jail free card.";
			MoscowpolyMIDlet.instance.state[which].outofJailCard=true;
			break;
		case 2:
			str="Pay School Tax of 150$.";
			MoscowpolyMIDlet.instance.state[which].cash -= 150;
			break;
		case 3:
			str="Street repairs. For each house pay 40$. For each hotel pay 115$.";
			for(int i=0;i<MoscowpolyMIDlet.instance.locations.size();i++){
				Location loc=GetLoc(i);
				if(loc.owner==which){
					if(loc.level==5){
						MoscowpolyMIDlet.instance.state[which].cash-=115;
					}
					else if(loc.level>0){
						MoscowpolyMIDlet.instance.state[which].cash-=40*loc.level;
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
			MoscowpolyMIDlet.instance.state[which].cash+=100;
			break;
		case 6:
			str="Pay Hospital fees 100$.";
			MoscowpolyMIDlet.instance.state[which].cash-=100;
			break;
		case 7:
			str="Grand opera opening. Collect 50$ from each player.";
			for(int j=0;j<2;j++)
				if(j!=which){
					MoscowpolyMIDlet.instance.state[which].cash+=50;
					MoscowpolyMIDlet.instance.state[j].cash-=50;
				}
			break;
		case 8:
			str="Doctor's Fees. Pay 50$.";
			MoscowpolyMIDlet.instance.state[which].cash-=50;
			break;
		case 9:
			str="Bank error in your favor. Collect 200$.";
			MoscowpolyMIDlet.instance.state[which].cash+=200;
			break;
		case 10:
			str="Income Tax refund. Collect 20$.";
			MoscowpolyMIDlet.instance.state[which].cash+=20;
			break;
		case 11:
			str="" + MoscowpolyMIDlet.instance.state[which].name + " inherit 100$.";
			MoscowpolyMIDlet.instance.state[which].cash+=100;
			break;
		case 12:
			str="Advance to "+GetLoc(0).name+".";
			tripTarget=0;
			startMoving();
			continueTurn=new Boolean(false);
			break;
		case 13:
			str="From sale of stock you receive 45$.";
			MoscowpolyMIDlet.instance.state[which].cash+=45;
			break;
		case 14:
			str="You have won 2nd prize in a beauty contest. Collect 10$.";
			MoscowpolyMIDlet.instance.state[which].cash+=10;
			break;
		case 15:
			str="Life insurance matures. Receive 100$.";
			MoscowpolyMIDlet.instance.state[which].cash+=100;
			break;
			}
		return str;
	}

	private void sendToJail() {
		int which = MoscowpolyMIDlet.instance.which;
		MoscowpolyMIDlet.instance.state[which].pos=10;
		MoscowpolyMIDlet.instance.state[which].inJail=true;
		// Restarts the three-attempt count used when rolling in jail.
		MoscowpolyMIDlet.instance.state[which].timeInJail=0;
		// Going to jail always ends the turn at once, so a double thrown before it gives no extra
		// roll.
		endTurn();
	}

	// Raises cash for the computer player: mortgage sites first, then sell houses,
	// then sell properties, until it has more than 100$.
	private void computerRaiseCash() {
    	Integer i;
    	Vector v;
    	int amt, mortgageCount, builtSofar, loc2Sofar;
    	Location loc;
		int which = MoscowpolyMIDlet.instance.which;

    	amt = builtSofar = loc2Sofar = mortgageCount = 0;
    	do {
        	/* Get Mortgageable List
        	 * if there is not any - sell houses */
    		v=MoscowpolyMIDlet.instance.BuildMortgageList(true);
    		if(v.size()==0){
    			builtSofar=0;
    			do{
    				/* Get list of houses that can be sold
    				 * if there is not any - mortgage again */
    				v=MoscowpolyMIDlet.instance.BuildHouseList(false);
    				if(v.size()==0){
    					do {
    						/* Get Mortgageable List */
    			    		v=MoscowpolyMIDlet.instance.BuildMortgageList(true);
    			    		if(v.size()==0){
    			    			loc2Sofar=0;
    			    			do{
    	    						/* Get list of properties that can be sold */
    	    						v=MoscowpolyMIDlet.instance.BuildOthersList();
    	    						if(v.size()==0){
    	    							// Nothing left to sell or mortgage; a negative balance
    	    							// here ends the game through Congratulions.
    	    							if(MoscowpolyMIDlet.instance.state[which].cash<0)// there are no moves, cash is still negative...
    	    								MoscowpolyMIDlet.instance.Congratulions();
    	    							else
    	    								showTradeSummary(mortgageCount,builtSofar,loc2Sofar,0,0);
    	    							return;
    	    						}
    	    						// prefer one not in a full house group
    	    						i=null;
			    					// CheckFullHouse candidates are avoided when possible; the
			    					// first entry is taken only when all of them are.
			    					for(int jim=0;jim<v.size();jim++){
		    							Integer k=(Integer)v.elementAt(jim);
		    							if(!MoscowpolyMIDlet.instance.CheckFullHouse(k)){
		    								i=k;
		    								break;
		    							}
			    					}
			    					if(i==null)
			    						i=(Integer)v.elementAt(0);
			    					loc = GetLoc(i.intValue());
			    					// A sold property returns its full price and goes back to the
			    					// bank unowned and unmortgaged, even if it was mortgaged.
			    					MoscowpolyMIDlet.instance.state[which].cash+=loc.price;
			    					loc.owner=-1;
			    					loc.mortgaged=false;// can sell MORTGAGED
			    					loc2Sofar++;
	    				    	// if enough money - break
	    			    		}while(MoscowpolyMIDlet.instance.state[which].cash<=100);
    			    			showTradeSummary(mortgageCount,builtSofar,loc2Sofar,0,0);
    			    			return;
    			    		}
    			    		// prefer one not in a full house group
    			    		i=null;
	    					for(int jim=0;jim<v.size();jim++){
    							Integer k=(Integer)v.elementAt(jim);
    							if(!MoscowpolyMIDlet.instance.CheckFullHouse(k)){
    								i=k;
    								break;
    							}
	    					}
	    					if(i==null)
	    						i=(Integer)v.elementAt(0);
	    					loc = GetLoc(i.intValue());
	    					// Mortgaging pays half the price, rounded down: price 150 gives 75$.
	    					MoscowpolyMIDlet.instance.state[which].cash+=loc.price>>1;
	    					loc.mortgaged=true;
	    					amt+=loc.price>>1;
	    					mortgageCount++;
    					// if enough money - break
    		    		}while(MoscowpolyMIDlet.instance.state[which].cash<=100);
    					showTradeSummary(mortgageCount,builtSofar,0,0,0);
    		    		return;
    				}
    				// sell a house from the first one in the list
    				i=(Integer)v.elementAt(0);
					loc = GetLoc(i.intValue());
					MoscowpolyMIDlet.instance.state[which].cash+=loc.priceHouse;
					loc.level--;
					amt+=loc.priceHouse;
					builtSofar++;
					// if enough money - break
		    	}while(MoscowpolyMIDlet.instance.state[which].cash<=100);
    			showTradeSummary(mortgageCount,builtSofar,0,0,0);
    			return;
    		}
    		// prefer one not in a full house group
    		i=null;
			for(int jim=0;jim<v.size();jim++){
    			Integer k=(Integer)v.elementAt(jim);
    			if(!MoscowpolyMIDlet.instance.CheckFullHouse(k)){
    				i=k;
    				break;
    			}
			}
			if(i==null)
				i=(Integer)v.elementAt(0);
			loc = GetLoc(i.intValue());
			MoscowpolyMIDlet.instance.state[which].cash+=loc.price>>1;
			amt+=loc.price>>1;
			loc.mortgaged=true;
			mortgageCount++;
    		// if enough money - break
    	}while(MoscowpolyMIDlet.instance.state[which].cash<=100);
		showTradeSummary(mortgageCount,0,0,0,0);
    }
    
	// all arguments are counts of objects traded
    private void showTradeSummary(int mortgageCount, int builtSofar, int loc2Sofar, int unmortgageSum, int builtSum){
    	// Shows nothing when no trade took place.
    	if(mortgageCount>0 || builtSofar>0 || loc2Sofar>0 || unmortgageSum>0 || builtSum>0){
    		String str=MoscowpolyMIDlet.instance.state[MoscowpolyMIDlet.instance.which].name;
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
    		MoscowpolyMIDlet.instance.ShowInfoBox("Trade", str, false, AlertType.INFO);
    	}
    }
    private void computerNormalTurn(){
    	// A normal computer turn is the same as a human pressing 5.
    	keyPressed(Canvas.KEY_NUM5);
    }
	
    private void computerJailTurn(){
    	int which = MoscowpolyMIDlet.instance.which;
		// The computer uses its card when it has one; otherwise it tries for a double.
		if(MoscowpolyMIDlet.instance.state[which].outofJailCard)
			keyPressed(Canvas.KEY_NUM0);
		else
			keyPressed(Canvas.KEY_NUM5);
    }
}
