/*
 * Draws a full-screen property menu for the current player, showing their cash and total worth at
 * the top and five numbered actions stacked above a bottom label image. Number keys 1 to 5 each
 * ask the MIDlet singleton for a candidate list and open its selection screen in the matching
 * PropertyList mode. Raw key -7 returns to the board.
 */
package solnetor.games;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HouseMenu extends FullCanvas {
	/**
	 * Loaded on the first paint and then kept; a failed load leaves the field null, so loading is
	 * tried again on the next paint.
	 */
	private Image labelImage = null, iconImage = null;

	protected void paint(Graphics g) {
		g.setColor(0xFF, 0xFF, 0xDD);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		g.setColor(0);
		Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(f);
		// Two extra pixels between rows; this pitch spaces both the header lines and the menu
		// lines.
		int lineHeight = f.getHeight() + 2;
    	
    	if (labelImage == null) {
    		try {
    			labelImage = Image.createImage("/Label3.png");
    		}
    		catch (IOException e) {
    		}
    	}
    	
    	if (iconImage == null) {
    		try {
    			iconImage = Image.createImage("/Icon.png");
    		}
    		catch (IOException e) {
    		}
    	}
    	
    	// Read again on every paint, so the figures show the state after any trade done from the
    	// selection screens.
    	int currentPlayer = MoscowpolyMIDlet.instance.currentPlayer;
    	int cash = MoscowpolyMIDlet.instance.players[currentPlayer].money;
    	int worth = MoscowpolyMIDlet.instance.getWorth(currentPlayer);
    	
    	g.drawString("Cash: " + cash + "$", 5, 5, Graphics.LEFT | Graphics.TOP);
    	g.drawString("Worth: " + worth + "$", 5, 5 + lineHeight, Graphics.LEFT | Graphics.TOP);

    	// Menu rows are anchored at the bottom and stacked upward from the top of the label image.
    	// For example, with height 208, label height 30 and lineHeight 14, row 5 ends at 173, row
    	// 4 at 159 and this title at 208-5-70-30=103.
    	g.drawString("What do you want?", getWidth() / 2, getHeight() - 5 - lineHeight * 5 - labelImage.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
    	g.drawString("1. Buy Houses/Hotels", 5, getHeight() - 5 - lineHeight * 4 - labelImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    	g.drawString("2. Sell Houses/Hotels", 5, getHeight() - 5 - lineHeight * 3 - labelImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    	g.drawString("3. Mortgage Site", 5, getHeight() - 5 - lineHeight * 2 - labelImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    	g.drawString("4. Unmortgage Site", 5, getHeight() - 5 - lineHeight - labelImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    	g.drawString("5. Sell others", 5, getHeight() - 5 - labelImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    	
    	// Icon goes top-right with a 5-pixel margin, and the label goes flush in the bottom-right
    	// corner below the menu.
    	g.drawImage(iconImage, getWidth() - 5, 5, Graphics.RIGHT | Graphics.TOP);
    	g.drawImage(labelImage, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
	}
	
	protected void keyPressed(int code) {
    	switch (code) {
    	// Raw key code -7 returns to the board.
    	case -7:
    		MoscowpolyMIDlet.instance.backToBoard();
    		break;
    	case KEY_NUM1:
    		houseTrade(true);
    		break;
    	case KEY_NUM2:
    		houseTrade(false);
    		break;
    	case KEY_NUM3:
    		mortgageTrade(true);
    		break;
    	case KEY_NUM4:
    		mortgageTrade(false);
    		break;
    	case KEY_NUM5:
    		sellOthers();
    		break;
    	}
	}

	/**
	 * One flag picks the candidate query, the title and the selection mode together; true means
	 * buying houses and false means selling them.
	 */
	private void houseTrade(boolean doBuy) {
		Vector list = MoscowpolyMIDlet.instance.getHouseCandidates(doBuy);
		if (doBuy) {
			MoscowpolyMIDlet.instance.showSelection("Buy house", list, PropertyList.MODE_BUY_HOUSE);
		}
		else {
			MoscowpolyMIDlet.instance.showSelection("Sell house", list, PropertyList.MODE_SELL_HOUSE);
		}
	}

	/**
	 * True mortgages a site and false lifts a mortgage; the MIDlet query gets the same flag so the
	 * list fits the action.
	 */
	private void mortgageTrade(boolean doMortgage) {
		Vector list = MoscowpolyMIDlet.instance.getMortgageCandidates(doMortgage);
		if (doMortgage) {
			MoscowpolyMIDlet.instance.showSelection("Mortgage", list, PropertyList.MODE_MORTGAGE);
		}
		else {
			MoscowpolyMIDlet.instance.showSelection("Unmortgage", list, PropertyList.MODE_UNMORTGAGE);
		}
	}

	private void sellOthers() {
		// Uses its own candidate query and has no buying counterpart.
		Vector list = MoscowpolyMIDlet.instance.getSellableSquares();
		MoscowpolyMIDlet.instance.showSelection("Sell others", list, PropertyList.MODE_SELL_PROPERTY);
	}

}
