package solnetor.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules that a turn rests on, played by keys with both sides in the user's hands.
 */
public class RulesTest
{
	/**
	 * JUnit makes a new instance for each test, so every test starts from its own two-human game.
	 */
	private BoardCanvas board = Host.newGame(true);
	private MoscowpolyMIDlet m = Host.midlet;

	private void own(int player, int... positions)
	{
		for(int i = 0; i < positions.length; i++)
		{
			Host.square(positions[i]).ownerIndex = player;
		}
	}

	@Test
	public void rentGoesByHousesStationsOwnedAndTheDice()
	{
		// Side 1 owns 1 and 3, railways 5 and 15, and utility 12. From 0, a 3 lands on square 3
		// with two houses: rent 60. From 12, a 3 lands on railway 15 with two owned: 50. From 9, a
		// 3 lands on utility 12 with one owned: 4 × 3 = 12.
		own(1, 1, 3, 5, 15, 12);
		Host.square(3).houseCount = 2;
		Host.roll(0, 0, 1, 2);
		Host.waitForTurnEnd(board, 0);
		assertEquals(1500 - 60, m.players[0].money);
		assertEquals(1500 + 60, m.players[1].money);

		Host.roll(0, 12, 1, 2);
		Host.waitForTurnEnd(board, 0);
		assertEquals(1440 - 50, m.players[0].money);

		Host.roll(0, 9, 1, 2);
		Host.waitForTurnEnd(board, 0);
		assertEquals(1390 - 4 * 3, m.players[0].money);
		assertEquals(1500 + 60 + 50 + 12, m.players[1].money);
	}

	@Test
	public void taxIsATenthOfWorthOr200OrTheFlat75() throws Exception
	{
		// Worth is only square 39 at 400, so 10% is 40; 1 + 3 reaches the income tax at 4, and 35
		// + 3 reaches the luxury tax at 38.
		own(0, 39);
		Host.roll(0, 1, 1, 2);
		Host.waitForScreen(PaymentForm.class);
		Host.fire("Pay 10%");
		Host.waitForTurnEnd(board, 0);
		assertEquals(1500 - 40, m.players[0].money);

		Host.roll(0, 1, 1, 2);
		Host.waitForScreen(PaymentForm.class);
		Host.fire("Pay 200$");
		Host.waitForTurnEnd(board, 0);
		assertEquals(1460 - 200, m.players[0].money);

		Host.roll(0, 35, 1, 2);
		Host.waitForTurnEnd(board, 0);
		assertEquals(1260 - 75, m.players[0].money);
	}

	@Test
	public void payingOrTheCardLeavesJailAtOnce()
	{
		Player player = m.players[0];
		player.position = 10;
		player.inJail = true;
		// Key 8 pays 50 to leave jail.
		Host.press(Canvas.KEY_NUM8);
		assertFalse(player.inJail);
		assertEquals(1450, player.money);

		player.inJail = true;
		player.hasJailCard = true;
		// Key 9 clears any message, then key 0 uses the card, which costs nothing.
		Host.press(Canvas.KEY_NUM9);
		Host.press(Canvas.KEY_NUM0);
		assertFalse(player.inJail);
		assertFalse(player.hasJailCard);
		assertEquals(1450, player.money);
	}

	@Test
	public void aDoubleOrTheThirdMissLeavesJailAndMoves()
	{
		Player player = m.players[0];
		own(0, 13, 14);
		player.inJail = true;
		// A double 2 + 2 from jail walks to 14, owned by the player, and the turn stays with side
		// 0.
		Host.roll(0, 10, 2, 2);
		Host.press(Canvas.KEY_NUM9);
		Host.waitFor("the walk out of jail", () -> player.position == 14 && board.phase == 0);
		assertFalse(player.inJail);
		assertEquals(0, m.currentPlayer);

		player.inJail = true;
		// The second try misses: jailTries goes to 2 and the turn passes.
		player.jailTries = 1;
		Host.roll(0, 10, 1, 2);
		assertTrue(player.inJail);
		assertEquals(2, player.jailTries);
		assertEquals(1, m.currentPlayer);

		// The third miss pays the 50 fine and moves 3 to square 13, also owned.
		Host.roll(0, 10, 1, 2);
		Host.press(Canvas.KEY_NUM9);
		Host.waitForTurnEnd(board, 0);
		assertFalse(player.inJail);
		assertEquals(13, player.position);
		assertEquals(1450, player.money);
	}

	@Test
	public void passingGoCollects200()
	{
		own(0, 1);
		// 38 + 3 wraps to 1, owned by the player, so the only change is the 200 for passing GO.
		Host.roll(0, 38, 1, 2);
		Host.waitForTurnEnd(board, 0);
		assertEquals(1, m.players[0].position);
		assertEquals(1700, m.players[0].money);
	}

	@Test
	public void theThirdDoubleSendsTheRollerToJailAndNothingMoves()
	{
		// Owning 26 and 28 keeps the first two doubles' landings free of rent.
		own(0, 26, 28);
		Host.roll(0, 24, 1, 1);
		Host.waitFor("the first double's walk", () -> m.players[0].position == 26 && board.phase == 0);
		Host.dice(1, 1);
		Host.press(Canvas.KEY_NUM5);
		Host.waitFor("the second double's walk", () -> m.players[0].position == 28 && board.phase == 0);
		Host.dice(1, 1);
		Host.press(Canvas.KEY_NUM5);
		// The third double sends the token straight to jail at 10 without a walk, and the turn
		// passes with side 1 still at 0.
		assertEquals(10, m.players[0].position);
		assertTrue(m.players[0].inJail);
		assertEquals(1, m.currentPlayer);
		assertEquals(0, board.phase);
		assertEquals(0, m.players[1].position);
	}

	@Test
	public void theNearestUtilityAndRailwayCardsChargeOnlyWhatTheCardSays()
	{
		// From 4, 1 + 2 lands on Chance at 7, and the later values are taken by what Chance draws.
		// The first ride ends on utility 12, charged 10 × 5; the second ends on railway 15,
		// charged 2 × 100 with three railways owned.
		own(1, 12, 5, 15, 25);
		Host.roll(0, 4, 1, 2, 3, 2, 3);
		Host.waitForTurnEnd(board, 0);
		assertEquals(12, m.players[0].position);
		assertEquals(1500 - 10 * 5, m.players[0].money);

		Host.roll(0, 4, 1, 2, 11);
		Host.waitForTurnEnd(board, 0);
		assertEquals(15, m.players[0].position);
		assertEquals(1450 - 2 * 100, m.players[0].money);
		assertEquals(1500 + 50 + 200, m.players[1].money);
	}

	@Test(timeout = 20000)
	public void aMessageWrapsAWordTooLongForALine()
	{
		// The timeout fails the test if painting a word wider than a line never finishes.
		board.showMessage("Airplane crashed near Averyveryverylongstreetnamewithnospaceorhyphenatall", 1);
		board.paint(Image.createImage(176, 220).getGraphics());
	}
}
