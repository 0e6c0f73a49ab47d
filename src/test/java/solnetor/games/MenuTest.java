/*
 * Reaches the menu's remaining keys from the board and checks the stores, lists and alerts they
 * lead to. A game saved here is opened again after another new game has overwritten the state, so
 * the test shows the fields really came from the store. The options and exit tests restart the
 * MIDlet through Host.start, and the pause test calls pauseApp and startApp directly.
 */
package solnetor.games;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menu's other keys: save, open, delete, options, rules, about, exit, and a pause.
 */
public class MenuTest
{
	/**
	 * Host.start may relaunch the MIDlet, so the menu is fetched again each time.
	 */
	private MenuCanvas menu()
	{
		Host.start().onRightSoftKey();
		return Host.waitForScreen(MenuCanvas.class);
	}

	/**
	 * Key 3 opens the name box, and OK hands the name to saveGame.
	 */
	private void save(String name) throws Exception
	{
		menu().keyPressed(Canvas.KEY_NUM3);
		Host.waitForScreen(TextBox.class).setString(name);
		Host.fire("OK");
	}

	/**
	 * Key 2 lists the stores that can be opened.
	 */
	private List saves()
	{
		menu().keyPressed(Canvas.KEY_NUM2);
		return Host.waitForScreen(List.class);
	}

	/**
	 * Gives -1 when the name is absent, which the tests use to show a row is not listed.
	 */
	private int row(List list, String name)
	{
		for(int i = 0; i < list.size(); i++)
		{
			if(list.getString(i).equals(name))
			{
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aSavedGameOpensAsItWasSaved() throws Exception
	{
		Host.newGame(true);
		MoscowpolyMIDlet m = Host.midlet;
		// Each value differs from a new game's, so the load shows it was restored and not reset.
		m.currentPlayer = 1;
		m.players[0].money = 1234;
		m.players[0].position = 7;
		m.players[1].position = 10;
		m.players[1].inJail = true;
		m.players[1].hasJailCard = true;
		Host.square(3).ownerIndex = 0;
		Host.square(3).houseCount = 2;
		Host.square(39).ownerIndex = 1;
		Host.square(39).mortgaged = true;
		save("kept game");
		Host.waitForScreen(BoardCanvas.class);

		// A computer game in between turns side 1 over to the computer and clears the squares; the
		// load must bring back the saved values, including that flag off.
		Host.newGame(false);
		// The options store now exists, so the next check shows that names starting with '_' are
		// kept out of the list.
		m.saveOptions();
		List saves = saves();
		assertEquals(-1, row(saves, "_options"));
		Host.select(row(saves, "kept game"));
		Host.waitForScreen(BoardCanvas.class);
		assertEquals(1, m.currentPlayer);
		assertEquals(1234, m.players[0].money);
		assertEquals(7, m.players[0].position);
		assertEquals(10, m.players[1].position);
		assertTrue(m.players[1].inJail);
		assertTrue(m.players[1].hasJailCard);
		assertFalse(m.players[1].computerControlled);
		assertEquals(0, Host.square(3).ownerIndex);
		assertEquals(2, Host.square(3).houseCount);
		assertTrue(Host.square(39).mortgaged);
		assertEquals(-1, Host.square(5).ownerIndex);
	}

	@Test
	public void deleteRemovesASave() throws Exception
	{
		Host.newGame(true);
		save("old game");
		Host.waitForScreen(BoardCanvas.class);
		List saves = saves();
		saves.setSelectedIndex(row(saves, "old game"), true);
		// Delete takes the row out of the same List object and removes the store itself.
		Host.fire("Delete");
		assertEquals(-1, row(saves, "old game"));
		try
		{
			RecordStore.openRecordStore("old game", false);
			fail("the store is still there");
		}
		catch(RecordStoreNotFoundException e)
		{
		}
	}

	@Test
	public void anEmptyNameSavesNothing() throws Exception
	{
		Host.newGame(true);
		String[] stores = RecordStore.listRecordStores();
		// saveGame rejects the empty name before writing, so the list of stores stays as it was.
		save("");
		assertTrue(Host.dismissAlert().startsWith("Can't save"));
		assertArrayEquals(stores, RecordStore.listRecordStores());
	}

	@Test
	public void aMissingOrUnreadableSaveDoesNotOpen() throws Exception
	{
		// A store with no record opens, but getRecord(1) then fails.
		RecordStore.openRecordStore("empty game", true).closeRecordStore();
		List saves = saves();
		Host.select(row(saves, "empty game"));
		assertTrue(Host.dismissAlert().startsWith("Can't open"));
		// A store that does not exist fails at open.
		Host.midlet.loadGame("no such game");
		assertTrue(Host.dismissAlert().startsWith("Can't open"));
		RecordStore.deleteRecordStore("empty game");
	}

	@Test
	public void optionsAreKeptForTheNextStart() throws Exception
	{
		menu().keyPressed(Canvas.KEY_NUM6);
		List options = Host.waitForScreen(OptionsList.class);
		// Rows in order: Sound, Vibro, Light always on, Advanced events.
		options.setSelectedFlags(new boolean[] {false, true, true, false});
		Host.fire("Back");
		Host.waitForScreen(MenuCanvas.class);
		// -7 is the right soft key, which exits as theRightSoftKeyOnTheMenuExits shows; Host.start
		// then launches again and loadOptions reads the flags back.
		menu().keyPressed(-7);
		Host.start();
		assertArrayEquals(new boolean[] {false, true, true, false}, Host.midlet.options);
		// Vibro and Light are turned off again and stored, so later starts do not begin with them
		// on.
		Host.midlet.options[1] = Host.midlet.options[2] = false;
		Host.midlet.saveOptions();
	}

	@Test
	public void rulesAndAboutShowTheirTextThenTheMenu() throws Exception
	{
		menu().keyPressed(Canvas.KEY_NUM5);
		assertTrue(Host.dismissAlert().indexOf("auctions") >= 0);
		menu().keyPressed(Canvas.KEY_NUM7);
		assertTrue(Host.dismissAlert().indexOf("Idea & Development") >= 0);
		Host.waitForScreen(MenuCanvas.class);
	}

	@Test
	public void theRightSoftKeyOnTheMenuExits()
	{
		MoscowpolyMIDlet m = Host.start();
		menu().keyPressed(-7);
		// No MIDlet context after the exit, which is what makes the next Host.start launch again.
		assertNull(MIDletBridge.getMIDletContext(m));
	}

	@Test
	public void aPausedGameGoesOnAfterTheResume() throws Exception
	{
		// Taken before newGame; startApp builds the menu only once, so this object serves the
		// whole run.
		MenuCanvas menu = menu();
		BoardCanvas board = Host.newGame(false);
		MoscowpolyMIDlet m = Host.midlet;
		m.pauseApp();
		// The human was to move when the pause came.
		assertEquals(0, menu.pendingIndex);
		// The second startApp shows the menu, which resumes the game.
		m.startApp();
		Host.waitFor("the resume", () -> menu.pendingIndex == -1 && Host.current() == board);
		// The human declines square 3 and the computer's 2 + 3 reaches 5, showing that the
		// autoplay runs again.
		Host.dice(1, 2, 2, 3);
		board.keyPressed(Canvas.KEY_NUM5);
		Host.waitForScreen(PaymentForm.class);
		Host.fire("Back");
		Host.waitForTurnEnd(board, 1);
		assertEquals(5, m.players[1].position);
	}
}
