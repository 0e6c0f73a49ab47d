/*
 * Starts the game, builds the 40-square board and the two players once, and switches the display
 * among the board, the menu, the house menu, lists, forms and alerts as the other screens call
 * back into it. The candidate lists, saveGame and resumeGame all work on currentPlayer, so it must
 * name the right side before they are called. Options, win counts and saved games each live in a
 * record store of one record, written by writeStore and read back by readStore in the same field
 * order. A game runs from startGame to endGame, and gameRunning tells pauseApp whether there is an
 * autoplay to stop.
 */
package solnetor.games;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The game's start: holds the board, the players and the options, and moves the display between
 * the screens. Stores whose names start with '_' hold the options and scores, not saved games.
 */
public class MoscowpolyMIDlet extends MIDlet
{
	/**
	 * Set on the first startApp; exitApp reaches the MIDlet through it, so exitApp must not run
	 * before that.
	 */
	public static MoscowpolyMIDlet instance = null;

	/**
	 * Square objects indexed by board position 0 to 39, in the order createSquares adds them;
	 * squareGroups and the save format rely on that order.
	 */
	public Vector squares = null;
	/**
	 * Index 0 is the human and index 1 the computer; endGame's winner argument and the two score
	 * counters use the same indexes.
	 */
	public Player[] players = null;
	public int currentPlayer = 0;
	// Sound, Vibro, Light always on, Advanced events, in OptionsList's row order.
	public boolean[] options = new boolean[4];

	// Street positions by colour, cheapest group first.
	public static int[][] squareGroups = {{1, 3}, {6, 8, 9}, {11, 13, 14}, {16, 18, 19},
		{21, 23, 24}, {26, 27, 29}, {31, 32, 34}, {37, 39}};

	/**
	 * Package visible so that Host.dice can replace it with fixed throws; random reads whatever
	 * object is here at the time of the call.
	 */
	Random rand = new Random();

	/**
	 * Null until the first startApp, which is how startApp tells a first start from a return after
	 * a pause.
	 */
	private Display display = null;
	private BoardCanvas board = null;
	private MenuCanvas menu = null;
	private HouseMenu houseMenu = null;
	/**
	 * True from startGame until endGame; pauseApp acts only while it is set.
	 */
	private boolean gameRunning = false;

	private static final String OPTIONS_STORE = "_options";
	private static final String SCORES_STORE = "_scores";

	protected void startApp()
	{
		if(display == null)
		{
			instance = this;
			display = Display.getDisplay(this);
			createSquares();
			players = new Player[] {new Player("Player"), new Player("Computer")};
			players[1].computerControlled = true;
			// The stored options are read in before any screen is built.
			loadOptions();
			board = new BoardCanvas();
			menu = new MenuCanvas();
			houseMenu = new HouseMenu();
			// The splash screen is given the menu as the screen that follows it.
			new SplashScreen(display, menu);
		}
		else
		{
			// Back from a pause: the menu's showNotify resumes a game that was running.
			display.setCurrent(menu);
		}
	}

	protected void pauseApp()
	{
		// Stops the timers and leaves the menu the player who was to move, so the menu shown by
		// the next startApp has a turn to resume with.
		if(gameRunning)
		{
			board.stopAutoPlay();
			menu.pendingIndex = currentPlayer;
		}
	}

	protected void destroyApp(boolean unconditional)
	{
		// The board is still null if the MIDlet is destroyed before its first startApp.
		if(board != null)
		{
			board.stopAutoPlay();
		}
	}

	public static void exitApp()
	{
		// destroyApp runs first so the timers stop before the MIDlet reports itself destroyed.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	/**
	 * Squares run clockwise from GO in the top left corner, 30 px apart.
	 */
	private void createSquares()
	{
		// Each square's position is the vector size when it is added, so the order of calls sets
		// the positions: GO 0, Jail 10, Free parking 20, Go to jail 30. The arguments after the
		// type are rent0 to rent5, price and houseCost; for a street the rent column matches the
		// house count, so square 3 with two houses charges 60.
		squares = new Vector();
		addSquare("GO", 0, Square.TYPE_GO, 0, 0, 0, 0, 0, 0, 0, 0);
		addSquare("Varshavskoe shosse", Square.colorPurple, Square.TYPE_STREET, 2, 10, 30, 90, 160, 250, 60, 50);
		addSquare("Community chest", 0, Square.TYPE_CHEST, 0, 0, 0, 0, 0, 0, 0, 0);
		addSquare("Kashirskoe shosse", Square.colorPurple, Square.TYPE_STREET, 4, 20, 60, 180, 320, 450, 60, 50);
		addSquare("Income tax", 0, Square.TYPE_INCOME_TAX, 0, 0, 0, 0, 0, 0, 0, 0);
		addSquare("Kievsky vokzal", 0, Square.TYPE_RAILWAY, 25, 25, 50, 100, 200, 0, 200, 0);
		addSquare("Profsoyuznaya", Square.colorCyan, Square.TYPE_STREET, 6, 30, 90, 270, 400, 550, 100, 50);
		addSquare("Chance", 0, Square.TYPE_CHANCE, 0, 0, 0, 0, 0, 0, 0, 0);
		addSquare("Leninsky prospekt", Square.colorCyan, Square.TYPE_STREET, 6, 30, 90, 270, 400, 550, 100, 50);
		addSquare("Ulitsa Vavilova", Square.colorCyan, Square.TYPE_STREET, 8, 40, 100, 300, 450, 600, 120, 50);
		addSquare("Jail", 0, Square.TYPE_JAIL, 0, 0, 0, 0, 0, 0, 0, 0);
		addSquare("Taganskaya", Square.colorOrange, Square.TYPE_STREET, 10, 50, 150, 450, 625, 750, 140, 100);
		addSquare("Mosenergo", 0, Square.TYPE_UTILITY, 4, 4, 10, 0, 0, 0, 150, 0);
		addSquare("Marksistskaya", Square.colorOrange, Square.TYPE_STREET, 10, 50, 150, 450, 625, 750, 140, 100);
		addSquare("Nikoloyamskaya", Square.colorOrange, Square.TYPE_STREET, 12, 60, 180, 500, 700, 900, 160, 100);
		addSquare("Kursky vokzal", 0, Square.TYPE_RAILWAY, 25, 25, 50, 100, 200, 0, 200, 0);
		addSquare("Pyatnitskaya", Square.colorGold, Square.TYPE_STREET, 14, 70, 200, 550, 750, 950, 180, 100);
		addSquare("Community chest", 0, Square.TYPE_CHEST, 0, 0, 0, 0, 0, 0, 0, 0);
		addSquare("Bolshaya Ordynka", Square.colorGold, Square.TYPE_STREET, 14, 70, 200, 550, 750, 950, 180, 100);
		addSquare("Bolshaya Polyanka", Square.colorGold, Square.TYPE_STREET, 16, 80, 220, 600, 800, 1000, 200, 100);
		addSquare("Free parking", 0, Square.TYPE_FREE_PARKING, 0, 0, 0, 0, 0, 0, 0, 0);
		addSquare("Pokrovka", Square.colorRed, Square.TYPE_STREET, 18, 90, 250, 700, 875, 1050, 220, 150);
		addSquare("Chance", 0, Square.TYPE_CHANCE, 0, 0, 0, 0, 0, 0, 0, 0);
		addSquare("Maroseyka", Square.colorRed, Square.TYPE_STREET, 18, 90, 250, 700, 875, 1050, 220, 150);
		addSquare("Myasnitskaya", Square.colorRed, Square.TYPE_STREET, 20, 100, 300, 750, 925, 1100, 240, 150);
		addSquare("Kazansky vokzal", 0, Square.TYPE_RAILWAY, 25, 25, 50, 100, 200, 0, 200, 0);
		addSquare("Petrovka", Square.colorYellow, Square.TYPE_STREET, 22, 110, 330, 800, 975, 1150, 260, 150);
		addSquare("Neglinnaya", Square.colorYellow, Square.TYPE_STREET, 22, 110, 330, 800, 975, 1150, 260, 150);
		addSquare("Mosvodokanal", 0, Square.TYPE_UTILITY, 4, 4, 10, 0, 0, 0, 150, 0);
		addSquare("Kuznetsky most", Square.colorYellow, Square.TYPE_STREET, 24, 120, 360, 850, 1025, 1200, 280, 150);
		addSquare("Go to jail", 0, Square.TYPE_GO_TO_JAIL, 0, 0, 0, 0, 0, 0, 0, 0);
		addSquare("Tverskaya", Square.colorGreen, Square.TYPE_STREET, 26, 130, 390, 900, 1100, 1275, 300, 200);
		addSquare("Novy Arbat", Square.colorGreen, Square.TYPE_STREET, 26, 130, 390, 900, 1100, 1275, 300, 200);
		addSquare("Community chest", 0, Square.TYPE_CHEST, 0, 0, 0, 0, 0, 0, 0, 0);
		addSquare("Kutuzovsky prospekt", Square.colorGreen, Square.TYPE_STREET, 28, 150, 450, 1000, 1200, 1400, 320, 200);
		addSquare("Leningradsky vokzal", 0, Square.TYPE_RAILWAY, 25, 25, 50, 100, 200, 0, 200, 0);
		addSquare("Chance", 0, Square.TYPE_CHANCE, 0, 0, 0, 0, 0, 0, 0, 0);
		addSquare("Arbat", Square.colorBlue, Square.TYPE_STREET, 35, 175, 500, 1100, 1300, 1500, 350, 200);
		addSquare("Luxury tax", 0, Square.TYPE_LUXURY_TAX, 0, 0, 0, 0, 0, 0, 0, 0);
		addSquare("Krasnaya ploshchad", Square.colorBlue, Square.TYPE_STREET, 50, 200, 600, 1400, 1700, 2000, 400, 200);
	}

	/**
	 * The square goes at the next position: 0 to 10 along the top, 11 to 20 down the right side,
	 * 21 to 30 back along the bottom and 31 to 39 up the left side.
	 */
	private void addSquare(String name, int color, int type, int rent0, int rent1, int rent2,
		int rent3, int rent4, int rent5, int price, int houseCost)
	{
		// p is the position the new square gets, because squares holds exactly the squares added
		// so far.
		int p = squares.size();
		int x = 0, y = 0;
		// Example: position 15 takes the second branch, giving x = 300 and y = 30 × 5 = 150;
		// position 25 gives x = 150, y = 300; position 35 gives x = 0, y = 150. The corners 0, 10,
		// 20 and 30 land at (0,0), (300,0), (300,300) and (0,300).
		if(p <= 10)
		{
			x = 30 * p;
		}
		else if(p <= 20)
		{
			x = 300;
			y = 30 * (p - 10);
		}
		else if(p <= 30)
		{
			x = 30 * (30 - p);
			y = 300;
		}
		else
		{
			y = 30 * (40 - p);
		}
		squares.addElement(new Square(name, color, type, x, y, 30, 30, rent0, rent1, rent2, rent3,
			rent4, rent5, price, houseCost));
	}

	private Square square(int position)
	{
		// Positions outside 0 to 39 make Vector.elementAt throw ArrayIndexOutOfBoundsException.
		return (Square)squares.elementAt(position);
	}

	public int random(int n)
	{
		// Returns 0 to n - 1; Host.dice hands back f - 1 to make a throw show face f.
		return rand.nextInt(n);
	}

	public void playSound(int n)
	{
		// Option 0 is Sound. The tone is MIDI note 72 + n for 100 ms at volume 80; any failure to
		// play it is ignored and the game carries on silently.
		if(options[0])
		{
			try
			{
				Manager.playTone(72 + n, 100, 80);
			}
			catch(Exception e)
			{
			}
		}
	}

	public void showAlert(String title, String text, boolean modal, AlertType type, Displayable next)
	{
		Alert alert = new Alert(title, text, null, type);
		// A modal alert waits to be dismissed; otherwise the device's default timeout applies.
		// After the alert, next is shown.
		if(modal)
		{
			alert.setTimeout(Alert.FOREVER);
		}
		display.setCurrent(alert, next);
	}

	public void startNewGame()
	{
		for(int i = 0; i < squares.size(); i++)
		{
			square(i).reset();
		}
		for(int i = 0; i < players.length; i++)
		{
			players[i].reset();
		}
		// Set again after the resets because Player.load writes this flag from a save, and
		// MenuTest opens a save with it off; a new game must still give side 1 to the computer.
		players[1].computerControlled = true;
		currentPlayer = 0;
		// Board state is reset before startGame shows the board.
		board.resetState();
		startGame();
	}

	private void startGame()
	{
		// The autoplay is stopped before it is started again, since startGame also runs for a load
		// or a resume while a game may already be running.
		board.stopAutoPlay();
		board.startAutoPlay();
		gameRunning = true;
		display.setCurrent(board);
	}

	public void onLeftSoftKey()
	{
		display.setCurrent(houseMenu);
	}

	public void onRightSoftKey()
	{
		display.setCurrent(menu);
	}

	public void backToBoard()
	{
		display.setCurrent(board);
	}

	public void showSelection(String title, Vector list, int mode)
	{
		// A fresh implicit list is built each time, and mode is handed on unchanged to showList.
		PropertyList propertyList = new PropertyList(title, List.IMPLICIT);
		propertyList.showList(list, mode);
		display.setCurrent(propertyList);
	}

	/**
	 * Houses go on a colour group that the current player owns whole with nothing mortgaged,
	 * evenly: only on the squares with the fewest houses, up to 5 (a hotel). They are sold evenly
	 * too, from the squares with the most.
	 */
	public Vector getHouseCandidates(boolean buy)
	{
		Vector result = new Vector();
		for(int g = 0; g < squareGroups.length; g++)
		{
			boolean ownedWhole = true;
			// lowest starts at 5 and highest at 0, the bounds of houseCount, so the group's own
			// squares set both.
			int lowest = 5, highest = 0;
			for(int i = 0; i < squareGroups[g].length; i++)
			{
				Square sq = square(squareGroups[g][i]);
				// One mortgaged square, or one with another owner, blocks building anywhere in the
				// group.
				if(sq.ownerIndex != currentPlayer || sq.mortgaged)
				{
					ownedWhole = false;
				}
				lowest = Math.min(lowest, sq.houseCount);
				highest = Math.max(highest, sq.houseCount);
			}
			for(int i = 0; i < squareGroups[g].length; i++)
			{
				Square sq = square(squareGroups[g][i]);
				// Example: cyan 6, 8, 9 owned whole with 1, 2 and 1 houses gives lowest 1 and
				// highest 2, so buying offers 6 and 9 and selling offers 8. A group with 5 on
				// every square offers nothing to buy. Selling checks only the square's own owner,
				// not whole ownership or mortgages.
				if(buy ? ownedWhole && sq.houseCount < 5 && sq.houseCount == lowest
					: sq.ownerIndex == currentPlayer && sq.houseCount > 0 && sq.houseCount == highest)
				{
					result.addElement(new Integer(squareGroups[g][i]));
				}
			}
		}
		return result;
	}

	public Vector getMortgageCandidates(boolean mortgage)
	{
		Vector result = new Vector();
		for(int i = 0; i < squares.size(); i++)
		{
			Square sq = square(i);
			// Mortgaging takes owned squares that are not yet mortgaged and have no houses; paying
			// off takes owned mortgaged ones. Every type of square counts, so railways and
			// utilities appear too, in position order.
			if(sq.ownerIndex == currentPlayer && (mortgage ? !sq.mortgaged && sq.houseCount == 0 : sq.mortgaged))
			{
				result.addElement(new Integer(i));
			}
		}
		return result;
	}

	public Vector getSellableSquares()
	{
		Vector result = new Vector();
		for(int i = 0; i < squares.size(); i++)
		{
			// Mortgaged squares are included; squares with houses are left out.
			if(square(i).ownerIndex == currentPlayer && square(i).houseCount == 0)
			{
				result.addElement(new Integer(i));
			}
		}
		return result;
	}

	public boolean isValuable(int position)
	{
		for(int g = 0; g < squareGroups.length; g++)
		{
			// Only the group holding position decides: true when every square in it has the same
			// owner as its first square and that owner is not -1. Example: 37 and 39 both owned by
			// 1 gives true for either; with 39 unowned it gives false; with both unowned oneOwner
			// holds but the -1 check fails. Squares in no group give false.
			boolean inGroup = false, oneOwner = true;
			for(int i = 0; i < squareGroups[g].length; i++)
			{
				inGroup |= squareGroups[g][i] == position;
				oneOwner &= square(squareGroups[g][i]).ownerIndex == square(squareGroups[g][0]).ownerIndex;
			}
			if(inGroup)
			{
				return oneOwner && square(position).ownerIndex != -1;
			}
		}
		return false;
	}

	public int getWorth(int player)
	{
		int worth = 0;
		for(int i = 0; i < squares.size(); i++)
		{
			Square sq = square(i);
			if(sq.ownerIndex == player)
			{
				// Cash is not counted. A mortgaged square counts half its price, rounded down by
				// the shift (350 >> 1 = 175), with no houses added; otherwise price plus houseCost
				// per house, so square 3 with two houses is worth 60 + 2 × 50 = 160.
				worth += sq.mortgaged ? sq.price >> 1 : sq.price + sq.houseCost * sq.houseCount;
			}
		}
		return worth;
	}

	public void showQuestion(String title, String text)
	{
		display.setCurrent(new PaymentForm(title, text));
	}

	public void setPhase(int phase)
	{
		display.setCurrent(board);
		board.setPhase(phase);
	}

	public void declareBankruptcy()
	{
		// Winner 0 is the human, whose counter goes up when the computer is bankrupt; quitGame
		// counts a win for side 1.
		endGame(0, "Congratulations", "Computer is bankrupt. You win!");
	}

	public void quitGame()
	{
		endGame(1, "Game over", "You are bankrupt. Computer wins.");
	}

	private void endGame(int winner, String title, String text)
	{
		// The autoplay stops and gameRunning clears before the alert, so nothing plays on and a
		// later pause records no turn.
		board.stopAutoPlay();
		gameRunning = false;
		// Read, add one, write back: a missing scores store reads as 0 and 0, so the first ended
		// game writes 1 and 0 or 0 and 1. A failed write is only printed, and the alert still
		// shows.
		int[] wins = readScores();
		wins[winner]++;
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytes);
			dos.writeInt(wins[0]);
			dos.writeInt(wins[1]);
			writeStore(SCORES_STORE, bytes.toByteArray());
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
		showAlert(title, text, true, AlertType.INFO, menu);
	}

	private int[] readScores()
	{
		int[] wins = new int[2];
		try
		{
			// Two ints, human then computer, as endGame writes them.
			DataInputStream dis = readStore(SCORES_STORE);
			wins[0] = dis.readInt();
			wins[1] = dis.readInt();
		}
		catch(Exception e)
		{
			// No game has ended yet.
		}
		return wins;
	}

	public void showScores()
	{
		int[] wins = readScores();
		// Host.scores reads this text by splitting on "\n" and ": ", so each line must stay "name:
		// count".
		showAlert("Scores", players[0].name + ": " + wins[0] + "\n" + players[1].name + ": " + wins[1],
			true, AlertType.INFO, menu);
	}

	public boolean saveGame(String name)
	{
		try
		{
			// An empty name takes the same path as a store failure: the alert reads "Can't save
			// the game: No name given" and no store is written.
			if(name.length() == 0)
			{
				throw new RecordStoreException("No name given");
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytes);
			// Field order: current player, each player's own fields, then all 40 squares by
			// position; loadGame reads back in exactly this order, so the two must change
			// together.
			dos.writeInt(currentPlayer);
			for(int i = 0; i < players.length; i++)
			{
				players[i].save(dos);
			}
			for(int i = 0; i < squares.size(); i++)
			{
				square(i).save(dos);
			}
			// An earlier save under the same name is replaced.
			writeStore(name, bytes.toByteArray());
		}
		catch(Exception e)
		{
			// The error alert returns to whichever screen was current, and false tells the caller
			// nothing was saved.
			showAlert("Error", "Can't save the game: " + e.getMessage(), true, AlertType.ERROR, display.getCurrent());
			return false;
		}
		backToBoard();
		return true;
	}

	public void loadGame(String name)
	{
		try
		{
			// A missing store fails at open and a store with no record fails at getRecord(1); both
			// end in the alert and a return to the menu, as does a record too short for the
			// fields.
			DataInputStream dis = readStore(name);
			currentPlayer = dis.readInt();
			for(int i = 0; i < players.length; i++)
			{
				players[i].load(dis);
			}
			for(int i = 0; i < squares.size(); i++)
			{
				square(i).load(dis);
			}
		}
		catch(Exception e)
		{
			showAlert("Error", "Can't open the game " + name, true, AlertType.ERROR, menu);
			return;
		}
		board.resetState();
		startGame();
	}

	public void saveOptions()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytes);
			// One boolean per option in index order; loadOptions reads the same count back.
			for(int i = 0; i < options.length; i++)
			{
				dos.writeBoolean(options[i]);
			}
			writeStore(OPTIONS_STORE, bytes.toByteArray());
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}

	private void loadOptions()
	{
		try
		{
			DataInputStream dis = readStore(OPTIONS_STORE);
			for(int i = 0; i < options.length; i++)
			{
				options[i] = dis.readBoolean();
			}
		}
		catch(Exception e)
		{
			// First start: the options stay off.
		}
	}

	public void applyOptions()
	{
		// Light 0 is set to level 100 while option 2, Light always on, is set, and to 0 otherwise.
		DeviceControl.setLights(0, options[2] ? 100 : 0);
		display.setCurrent(menu);
	}

	public void resumeGame(int player)
	{
		// currentPlayer is set before startGame so the autoplay starts with the right side to
		// move.
		currentPlayer = player;
		startGame();
	}

	/**
	 * A store keeps one record, read whole; a missing store throws RecordStoreNotFoundException.
	 */
	private DataInputStream readStore(String name) throws RecordStoreException
	{
		// Opened without create, so a missing store throws instead of being made. Record 1 is the
		// one writeStore adds to a new store, and getRecord returns a copy, so the stream still
		// reads after the finally closes the store.
		RecordStore store = RecordStore.openRecordStore(name, false);
		try
		{
			return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	/**
	 * Replaces the store of that name by one holding data as its only record.
	 */
	private void writeStore(String name, byte[] data) throws RecordStoreException
	{
		try
		{
			// Deleting first gives a new store whose single record has ID 1, as readStore expects;
			// a store that does not exist yet is skipped.
			RecordStore.deleteRecordStore(name);
		}
		catch(RecordStoreNotFoundException e)
		{
		}
		RecordStore store = RecordStore.openRecordStore(name, true);
		store.addRecord(data, 0, data.length);
		store.closeRecordStore();
	}
}
