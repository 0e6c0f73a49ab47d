/*
 * Shows the current player's buildable, mortgageable or sellable squares and applies the chosen
 * transaction. showList fills the rows from a Vector of Integer square indices. Each label shows
 * the money change and the square name, and street rows get their group's colour swatch. Selecting
 * a row changes the player's money and the square's state. It then asks the game for a fresh
 * candidate vector for the same mode and rebuilds the rows. The title always shows the player's
 * current money in front of the base title. Back returns to the board.
 */
package solnetor.games;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class PropertyList extends List
	implements CommandListener
{
	private Command backCommand = new Command("Back", Command.BACK, 1);

	/**
	 * These five mode values choose both the label in showList and the action in commandAction.
	 * Any other value gives empty row text, and selecting a row then does nothing.
	 */
	public static final int MODE_SELL_HOUSE = 1;
	public static final int MODE_BUY_HOUSE = 0;
	public static final int MODE_MORTGAGE = 2;
	public static final int MODE_UNMORTGAGE = 3;
	public static final int MODE_SELL_PROPERTY = 4;

	private int mode;
	/**
	 * The vector last passed to showList; row i maps to element i. commandAction relies on this,
	 * so rows and vector must always be replaced together.
	 */
	private Vector properties = null;

	/**
	 * Base title without the money prefix, kept so updateTitle can rebuild the full title after
	 * each change.
	 */
	private String title = "";

	public PropertyList(String aTitle, int aType)
	{
		super(aTitle, aType);

		title = aTitle;
		// The constructor already reads the shared game instance and current player, so these must
		// exist before the list is created.
		updateTitle();

		addCommand(backCommand);
		setCommandListener(this);
	}

	public void showList(Vector aProperties, int aMode)
	{
		// Old rows are removed first, so the list always matches the new vector one to one.
		while(this.size() > 0)
		{
			delete(0);
		}

		for(int i = 0; i < aProperties.size(); i++)
		{
			Integer ii = (Integer)aProperties.elementAt(i);
			int propertyIndex = ii.intValue();

			Square square = (Square)MoscowpolyMIDlet.instance.squares.elementAt(propertyIndex);

			String text = "";

			switch(aMode)
			{
				case MODE_BUY_HOUSE:
				text = "-" + square.houseCost + "$ " + square.name;
				break;

				case MODE_SELL_HOUSE:
				text = "+" + square.houseCost + "$ " + square.name;
				break;

				case MODE_MORTGAGE:
				// The mortgage value is half the price, found by a right shift: a price of 350
				// gives +175.
				text = "+" + (square.price >> 1) + "$ " + square.name;
				break;

				case MODE_UNMORTGAGE:
				// The unmortgage cost is half the price plus a tenth of that half, using integer
				// division: a price of 350 gives 175 + 17 = 192.
				int temp = square.price >> 1;
				temp += temp/10;
				text = "-" + temp + " $" + square.name;
				break;

				case MODE_SELL_PROPERTY:
				// A mortgaged square sells for half its price; an unmortgaged one sells for the
				// full price.
				if(square.mortgaged)
				{
				text = "+" + (square.price >> 1) + "$ " + square.name;
				}
				else
				{
				text = "+" + square.price + "$ " + square.name;
				}
				break;
			}
			
			// Swatches are the static images built in the Square constructor. A street whose
			// colour matches none of the eight constants gets a row with no icon.
			if(square.type == Square.TYPE_STREET)
			{
				switch(square.ownerColor)
				{
					case Square.colorPurple: append(text, Image.createImage(Square.swatchPurple)); break;
					case Square.colorCyan: append(text, Image.createImage(Square.swatchCyan)); break;
					case Square.colorOrange: append(text, Image.createImage(Square.swatchOrange)); break;
					case Square.colorGold: append(text, Image.createImage(Square.swatchGold)); break;
					case Square.colorRed: append(text, Image.createImage(Square.swatchRed)); break;
					case Square.colorYellow: append(text, Image.createImage(Square.swatchYellow)); break;
					case Square.colorGreen: append(text, Image.createImage(Square.swatchGreen)); break;
					case Square.colorBlue: append(text, Image.createImage(Square.swatchBlue)); break;
					default:
					append(text, null);
				}
			}
			else
			{
				append(text, null);
			}
		}

		// Mode and vector are stored only after all rows are appended, for use by commandAction on
		// the next selection.
		mode = aMode;
		properties = aProperties;
	}

	public void  commandAction(Command c, Displayable s)
	{
		// The -1 check skips selection events on an empty list.
		if(c == List.SELECT_COMMAND && getSelectedIndex() != -1)
		{
			Integer ii = (Integer)properties.elementAt(getSelectedIndex());
			int propertyIndex = ii.intValue();

			Square square = (Square)MoscowpolyMIDlet.instance.squares.elementAt(propertyIndex);

			int currentPlayer = MoscowpolyMIDlet.instance.currentPlayer;
			
			switch(mode)
			{
				case MODE_BUY_HOUSE:
				MoscowpolyMIDlet.instance.players[currentPlayer].money -= square.houseCost;
				square.houseCount++;
				// Eligibility can change after each purchase, so the candidates are fetched again
				// rather than reused.
				showList(MoscowpolyMIDlet.instance.getHouseCandidates(true), mode);
				break;

				case MODE_SELL_HOUSE:
				MoscowpolyMIDlet.instance.players[currentPlayer].money += square.houseCost;
				square.houseCount--;
				showList(MoscowpolyMIDlet.instance.getHouseCandidates(false), mode);
				break;

				case MODE_MORTGAGE:
				// Compound assignment binds looser than the shift, so half the price is added,
				// matching the label shown by showList.
				MoscowpolyMIDlet.instance.players[currentPlayer].money += square.price >> 1;
				square.mortgaged = true;
				showList(MoscowpolyMIDlet.instance.getMortgageCandidates(true), mode);
				break;

				case MODE_UNMORTGAGE:
				int temp = square.price >> 1;
				temp += temp/10;
				MoscowpolyMIDlet.instance.players[currentPlayer].money -= temp;
				square.mortgaged = false;
				showList(MoscowpolyMIDlet.instance.getMortgageCandidates(false), mode);
				break;

				case MODE_SELL_PROPERTY:
				if(square.mortgaged)
				{
				MoscowpolyMIDlet.instance.players[currentPlayer].money += square.price >> 1;
				}
				else
				{
				MoscowpolyMIDlet.instance.players[currentPlayer].money += square.price;
				}
				// reset clears owner, houses and mortgage, so the square becomes unowned again.
				square.reset();
				showList(MoscowpolyMIDlet.instance.getSellableSquares(), mode);
				break;
			}

			// The title is refreshed after every transaction so the money shown matches the new
			// balance.
			updateTitle();
		}

		if(c == backCommand )
		{
			MoscowpolyMIDlet.instance.backToBoard();
		}
	}

	private void updateTitle()
	{
		int currentPlayer = MoscowpolyMIDlet.instance.currentPlayer;

		// For example, 1500 money and the base title "Mortgage" give the title "1500$ Mortgage".
		setTitle(MoscowpolyMIDlet.instance.players[currentPlayer].money + "$ " + title);
	}
}
