/*
 * Plays whole games through Host with fixed dice, pressing keys and firing soft-key commands, then
 * waits for screens, turn ends or state changes, since the autoplay runs on its own timer. The
 * emulator and its record stores carry over between tests, so the score tests compare counts
 * before and after rather than absolute values.
 */
package solnetor.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A game as the user plays it from the menu: the human's turn, the computer's, and each end.
 */
public class GameTest
{
	@Test
	public void humanTurnBuysAPropertyThroughTheQuestion() throws Exception
	{
		// Both sides are keyed, so only the human's roll moves anything; faces 1 and 2 take the
		// token from 0 to square 3, price 60.
		BoardCanvas board = Host.newGame(true);
		MoscowpolyMIDlet m = Host.midlet;
		assertEquals(0, m.currentPlayer);
		assertEquals(1500, m.players[0].money);
		Host.dice(1, 2);
		Host.press(Canvas.KEY_NUM5);
		Host.waitForScreen(PaymentForm.class);
		assertEquals(3, m.players[0].position);
		Host.fire("OK");
		Host.waitForTurnEnd(board, 0);
		assertEquals(1440, m.players[0].money);
		assertEquals(0, Host.square(3).ownerIndex);
		Host.waitForScreen(BoardCanvas.class);
	}

	@Test
	public void computerTurnIsPlayedByTheAutoplay() throws Exception
	{
		BoardCanvas board = Host.newGame(false);
		MoscowpolyMIDlet m = Host.midlet;
		// The human's 1 + 2 reaches square 3 and Back declines it; the computer's 2 + 3 reaches
		// square 5, price 200, which it buys.
		Host.dice(1, 2, 2, 3);
		Host.press(Canvas.KEY_NUM5);
		Host.waitForScreen(PaymentForm.class);
		Host.fire("Back");
		Host.waitFor("the computer's turn", () -> m.currentPlayer == 1);
		Host.waitForTurnEnd(board, 1);
		assertEquals(-1, Host.square(3).ownerIndex);
		assertEquals(1500, m.players[0].money);
		assertEquals(5, m.players[1].position);
		assertEquals(1300, m.players[1].money);
		assertEquals(1, Host.square(5).ownerIndex);
	}

	@Test
	public void computerShortOfMoneyMortgagesLoneSquaresFirst()
	{
		Host.newGame(false);
		MoscowpolyMIDlet m = Host.midlet;
		Host.square(5).ownerIndex = 1;
		Host.square(37).ownerIndex = 1;
		Host.square(39).ownerIndex = 1;
		m.players[1].money = -50;
		m.currentPlayer = 1;
		// The computer mortgages 5 for half of 200 and 37 for half of 350, but keeps 39.
		Host.waitFor("the computer to raise money", () -> Host.square(37).mortgaged);
		assertTrue(Host.square(5).mortgaged);
		assertFalse(Host.square(39).mortgaged);
		assertEquals(-50 + 100 + 175, m.players[1].money);
	}

	@Test
	public void computerThatCannotPayGoesBankruptAndTheHumanWins() throws Exception
	{
		Host.start();
		int[] before = Host.scores();
		Host.newGame(false);
		Host.midlet.players[1].money = -10;
		Host.midlet.currentPlayer = 1;
		// Negative money on the computer's turn leads to its bankruptcy alert.
		assertTrue(Host.dismissAlert().indexOf("You win") >= 0);
		Host.waitForScreen(MenuCanvas.class);
		int[] after = Host.scores();
		assertEquals(before[0] + 1, after[0]);
		assertEquals(before[1], after[1]);
	}

	@Test
	public void bankruptHumanQuitsWithZeroAndTheComputerWins() throws Exception
	{
		Host.start();
		int[] before = Host.scores();
		Host.newGame(false);
		Host.midlet.players[0].money = -10;
		// Key 0 with negative money quits for the human.
		Host.press(Canvas.KEY_NUM0);
		assertTrue(Host.dismissAlert().indexOf("Computer wins") >= 0);
		Host.waitForScreen(MenuCanvas.class);
		int[] after = Host.scores();
		assertEquals(before[0], after[0]);
		assertEquals(before[1] + 1, after[1]);
	}
}
