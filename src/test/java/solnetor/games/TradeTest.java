/*
 * Drives player 0's trade actions through the real key presses and screens of a fresh game, then
 * checks the cash, square state and list contents that follow. Squares are handed out by setting
 * their owner directly. The last two tests call the candidate queries that fill those lists,
 * without opening any screen.
 */
package solnetor.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The trade menu as the board opens it on the human's turn: each of its five lists, and their
 * rules.
 */
public class TradeTest
{
	/**
	 * Every money assertion below counts from the 1500 that player 0 holds when the game opens.
	 */
	private BoardCanvas board = Host.newGame(true);
	private MoscowpolyMIDlet m = Host.midlet;

	/**
	 * Key -6 on the board brings up the HouseMenu, and the number key chooses which list it opens.
	 */
	private PropertyList open(int key)
	{
		board.keyPressed(-6);
		Host.waitForScreen(HouseMenu.class).keyPressed(key);
		return Host.waitForScreen(PropertyList.class);
	}

	/**
	 * Setting the owner directly means no purchase is made, so the player's money stays at 1500.
	 */
	private void own(int... positions)
	{
		for(int i = 0; i < positions.length; i++)
		{
			Host.square(positions[i]).ownerIndex = 0;
		}
	}

	@Test
	public void buyAHouseOnAGroupOwnedWhole() throws Exception
	{
		own(1, 3);
		PropertyList list = open(HouseMenu.KEY_NUM1);
		assertEquals(2, list.size());
		Host.select(0);
		// A house on square 1 costs 50 here: 1500 - 50 = 1450.
		assertEquals(1450, m.players[0].money);
		assertEquals(1, Host.square(1).houseCount);
		// Square 1 is now one house ahead of square 3, so only square 3 stays on offer until the
		// two are level.
		assertEquals(1, list.size());
		assertTrue(list.getString(0).endsWith(Host.square(3).name));
		// The title shows the player's cash left after the purchase.
		assertEquals("1450$ Buy house", list.getTitle());
		Host.fire("Back");
		Host.waitForScreen(BoardCanvas.class);
	}

	@Test
	public void sellAHouse() throws Exception
	{
		own(1, 3);
		Host.square(1).houseCount = 1;
		PropertyList list = open(HouseMenu.KEY_NUM2);
		Host.select(0);
		// Selling the house pays back 50: 1500 + 50 = 1550.
		assertEquals(1550, m.players[0].money);
		assertEquals(0, Host.square(1).houseCount);
		assertEquals(0, list.size());
	}

	@Test
	public void mortgageASquare() throws Exception
	{
		own(1, 39);
		PropertyList list = open(HouseMenu.KEY_NUM3);
		// The list holds squares 1 and 39, and index 1 picks 39, which pays 200 when mortgaged.
		Host.select(1);
		assertEquals(1700, m.players[0].money);
		assertTrue(Host.square(39).mortgaged);
		assertEquals(1, list.size());
	}

	@Test
	public void unmortgageASquare() throws Exception
	{
		own(1, 39);
		Host.square(39).mortgaged = true;
		PropertyList list = open(HouseMenu.KEY_NUM4);
		Host.select(0);
		// Lifting the mortgage costs 220, which is more than the 200 that mortgaging paid.
		assertEquals(1500 - 220, m.players[0].money);
		assertFalse(Host.square(39).mortgaged);
		assertEquals(0, list.size());
	}

	@Test
	public void sellAProperty() throws Exception
	{
		own(1, 39);
		Host.square(39).mortgaged = true;
		PropertyList list = open(HouseMenu.KEY_NUM5);
		// The square still sells for 200 even though it is mortgaged, and the sale clears both its
		// owner and its mortgage flag.
		Host.select(1);
		assertEquals(1700, m.players[0].money);
		assertEquals(-1, Host.square(39).ownerIndex);
		assertFalse(Host.square(39).mortgaged);
		assertEquals(1, list.size());
		board.keyPressed(-6);
		// Key -7 in the HouseMenu returns to the board.
		Host.waitForScreen(HouseMenu.class).keyPressed(-7);
		Host.waitForScreen(BoardCanvas.class);
	}

	@Test
	public void housesGoEvenlyOnWholeUnmortgagedGroupsAndNoMortgageUnderThem()
	{
		own(6, 8, 11, 13, 14, 16, 18, 19);
		Host.square(19).mortgaged = true;
		Host.square(11).houseCount = 1;
		Host.square(13).houseCount = 1;
		// Only square 14 can take a house: squares 11 and 13 are a house ahead of it, and squares
		// 6, 8, 16 and 18 are left out.
		assertEquals(list(14), m.getHouseCandidates(true));
		// Houses are sold from the squares that have the most of them.
		assertEquals(list(11, 13), m.getHouseCandidates(false));
		Host.square(13).houseCount = 0;
		assertEquals(list(11), m.getHouseCandidates(false));
		// A square that has houses, or is already mortgaged, cannot be mortgaged.
		Vector mortgages = m.getMortgageCandidates(true);
		assertFalse(mortgages.contains(new Integer(11)));
		assertTrue(mortgages.contains(new Integer(13)));
		assertFalse(mortgages.contains(new Integer(19)));
		assertTrue(m.isValuable(11));
		assertFalse(m.isValuable(6));
		// Square 6 is owned but has no houses, and square 5 has no owner.
		assertFalse(m.isValuable(5));
	}

	@Test
	public void aPlayerWithNothingGetsEmptyLists()
	{
		// With no squares owned, every query returns an empty list.
		assertEquals(0, m.getHouseCandidates(true).size());
		assertEquals(0, m.getHouseCandidates(false).size());
		assertEquals(0, m.getMortgageCandidates(true).size());
		assertEquals(0, m.getMortgageCandidates(false).size());
		assertEquals(0, m.getSellableSquares().size());
		assertEquals(0, open(HouseMenu.KEY_NUM1).size());
	}

	private static Vector list(int... positions)
	{
		Vector v = new Vector();
		for(int i = 0; i < positions.length; i++)
		{
			v.addElement(new Integer(positions[i]));
		}
		return v;
	}
}
