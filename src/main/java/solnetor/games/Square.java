/*
 * A board square made of fixed data set in the constructor plus mutable ownership state. The fixed
 * data is name, colour, type, board rectangle, six rents, price and house cost. The mutable state
 * is owner index, house count and mortgage flag, which reset clears and save and load persist. The
 * first Square built also creates static images shared by every square: eight 8x8 colour swatches
 * used by PropertyList, and tile and token images loaded from resources. draw paints the square
 * relative to a scroll offset: its tile image, its outline, a colour strip for streets, and a
 * marker for the owner and buildings.
 */
package solnetor.games;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Square
{
	public String name;
	/**
	 * Colours are given as 0xRRGGBB. The same constants fill the swatches and are matched against
	 * ownerColor in PropertyList.
	 */
	public static final int colorPurple = 0x993399;
	public static final int colorCyan = 0x99FFFF;
	public static final int colorOrange = 0xFF99FF;
	public static final int colorGold = 0xFFCC00;
	public static final int colorRed = 0xFF0000;
	public static final int colorYellow = 0xFFFF00;
	public static final int colorGreen = 0x33FF33;
	public static final int colorBlue = 0x3333FF;

	/**
	 * Despite its name, this holds the colour given to the constructor. It is drawn as the strip
	 * along the bottom of street squares, and ownership is kept in ownerIndex.
	 */
	public int ownerColor;
	/**
	 * All swatches are null until the first Square is constructed. PropertyList passes them to
	 * Image.createImage, so at least one square must exist first.
	 */
	public static Image swatchPurple = null;
	public static Image swatchCyan = null;
	public static Image swatchOrange = null;
	public static Image swatchGold = null;
	public static Image swatchRed = null;
	public static Image swatchYellow = null;
	public static Image swatchGreen = null;
	public static Image swatchBlue = null;

	//all square types
	public static final int TYPE_CHANCE = 0;
	/**
	 * Each type is one more than the one before, running from 0 to 10, so inserting a type shifts
	 * every later value.
	 */
	public static final int TYPE_CHEST = TYPE_CHANCE + 1;
	public static final int TYPE_LUXURY_TAX = TYPE_CHEST + 1;
	public static final int TYPE_INCOME_TAX = TYPE_LUXURY_TAX + 1;
	public static final int TYPE_GO = TYPE_INCOME_TAX + 1;
	public static final int TYPE_JAIL = TYPE_GO + 1;
	public static final int TYPE_GO_TO_JAIL = TYPE_JAIL + 1;
	public static final int TYPE_FREE_PARKING = TYPE_GO_TO_JAIL + 1;
	public static final int TYPE_STREET = TYPE_FREE_PARKING + 1;
	public static final int TYPE_RAILWAY = TYPE_STREET + 1;
	public static final int TYPE_UTILITY = TYPE_RAILWAY + 1;

	public int type;

	/**
	 * A value of -1 means unowned. draw colours owner 0 red and owner 1 green; any other
	 * non-negative index keeps the colour already set.
	 */
	public int ownerIndex;
	/**
	 * draw shows 1 to 4 as separate bars and any value of 5 or more as one full-height bar.
	 */
	public int houseCount;

	/**
	 * Always six entries, filled in order from aRent0 through aRent5.
	 */
	public int[] rents = new int[6];

	public int price;
	public int houseCost;

	/**
	 * These are coordinates in unscrolled board space; draw subtracts the caller's offset.
	 */
	public int positionX;
	public int positionY;
	public int width;
	public int height;

	public boolean mortgaged;

	/**
	 * Tile images are loaded once for all squares. If one fails to load it stays null, and draw
	 * skips that tile.
	 */
	private static Image goImage = null;
	private static Image jailImage = null;
	private static Image freeParkingImage = null;
	private static Image goToJailImage = null;
	private static Image chanceImage = null;
	private static Image chestImage = null;
	private static Image streetImage = null;
	private static Image railwayImage = null;
	private static Image waterWorksImage = null;
	private static Image energyImage = null;
	private static Image taxImage = null;

	/**
	 * Token and dice images are loaded here but are public for drawing by other classes.
	 */
	public static Image playerImage = null;
	public static Image computerImage = null;
	public static Image diceImage = null;

	public Square(String aName, int aColor, int aType, int aPositionX, int aPositionY,
		int aWidth, int aHeight, int aRent0, int aRent1, int aRent2, int aRent3,
		int aRent4, int aRent5, int aPrice, int aHouseCost)
	{
		name = aName;
		ownerColor = aColor;
		type = aType;
		positionX = aPositionX;
		positionY = aPositionY;
		width = aWidth;
		height = aHeight;
		rents[0] = aRent0;
		rents[1] = aRent1;
		rents[2] = aRent2;
		rents[3] = aRent3;
		rents[4] = aRent4;
		rents[5] = aRent5;
		price = aPrice;
		houseCost = aHouseCost;

		// reset runs in the constructor so every new square starts unowned, with no houses and no
		// mortgage.
		reset();

		// Each swatch is a mutable 8x8 image filled with its colour. The null test means only the
		// first construction pays this cost.
		if(swatchPurple == null)
		{
			swatchPurple = Image.createImage(8, 8);
			Graphics g = swatchPurple.getGraphics();
			g.setColor(colorPurple);
			g.fillRect(0, 0, 8, 8);
		}

		if(swatchCyan == null)
		{
			swatchCyan = Image.createImage(8, 8);
			Graphics g = swatchCyan.getGraphics();
			g.setColor(colorCyan);
			g.fillRect(0, 0, 8, 8);
		}

		if(swatchOrange == null)
		{
			swatchOrange = Image.createImage(8, 8);
			Graphics g = swatchOrange.getGraphics();
			g.setColor(colorOrange);
			g.fillRect(0, 0, 8, 8);
		}

		if(swatchGold == null)
		{
			swatchGold = Image.createImage(8, 8);
			Graphics g = swatchGold.getGraphics();
			g.setColor(colorGold);
			g.fillRect(0, 0, 8, 8);
		}

		if(swatchRed == null)
		{
			swatchRed = Image.createImage(8, 8);
			Graphics g = swatchRed.getGraphics();
			g.setColor(colorRed);
			g.fillRect(0, 0, 8, 8);
		}

		if(swatchYellow == null)
		{
			swatchYellow = Image.createImage(8, 8);
			Graphics g = swatchYellow.getGraphics();
			g.setColor(colorYellow);
			g.fillRect(0, 0, 8, 8);
		}

		if(swatchGreen == null)
		{
			swatchGreen = Image.createImage(8, 8);
			Graphics g = swatchGreen.getGraphics();
			g.setColor(colorGreen);
			g.fillRect(0, 0, 8, 8);
		}

		if(swatchBlue == null)
		{
			swatchBlue = Image.createImage(8, 8);
			Graphics g = swatchBlue.getGraphics();
			g.setColor(colorBlue);
			g.fillRect(0, 0, 8, 8);
		}

		// A failed resource load is ignored and leaves the image null. Because the test repeats,
		// the next Square constructed tries again.
		if(goImage == null)
		{
			try
			{
				goImage = Image.createImage("/Go.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(jailImage == null)
		{
			try
			{
				jailImage = Image.createImage("/Jail.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(freeParkingImage == null)
		{
			try
			{
				freeParkingImage = Image.createImage("/Free.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(goToJailImage == null)
		{
			try
			{
				goToJailImage = Image.createImage("/GoToJail.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(chanceImage == null)
		{
			try
			{
				chanceImage = Image.createImage("/Chance.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(chestImage == null)
		{
			try
			{
				chestImage = Image.createImage("/Chest.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(streetImage == null)
		{
			try
			{
				streetImage = Image.createImage("/Street.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(railwayImage == null)
		{
			try
			{
				railwayImage = Image.createImage("/Railway.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(waterWorksImage == null)
		{
			try
			{
				waterWorksImage = Image.createImage("/Mosvodokanal.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(energyImage == null)
		{
			try
			{
				energyImage = Image.createImage("/Mosenergo.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(taxImage == null)
		{
			try
			{
				taxImage = Image.createImage("/Tax.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(playerImage == null)
		{
			try
			{
				playerImage = Image.createImage("/Player.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(computerImage == null)
		{
			try
			{
				computerImage = Image.createImage("/Computer.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(diceImage == null)
		{
			try
			{
				diceImage = Image.createImage("/Dice.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}
	}

	public void reset()
	{
		ownerIndex = -1;
		houseCount = 0;
		mortgaged = false;
	}

	public void draw(Graphics g, int offsetX, int offsetY)
	{
		// Only the tile image is culled, and only at the left and top. For example, a square at x
		// 100 is drawn at offset 125 (-25) but skipped at offset 130 (-30). The outline and
		// markers below are drawn either way.
		if(positionX - offsetX > -30 && positionY - offsetY > -30)
		{
			if(type == TYPE_GO && goImage != null)
			{
				g.drawImage(goImage, positionX - offsetX, positionY - offsetY, Graphics.TOP | Graphics.LEFT);
			}

			if(type == TYPE_JAIL && jailImage != null)
			{
				g.drawImage(jailImage, positionX - offsetX, positionY - offsetY, Graphics.TOP | Graphics.LEFT);
			}

			if(type == TYPE_FREE_PARKING && freeParkingImage != null)
			{
				g.drawImage(freeParkingImage, positionX - offsetX, positionY - offsetY, Graphics.TOP | Graphics.LEFT);
			}

			if(type == TYPE_GO_TO_JAIL && goToJailImage != null)
			{
				g.drawImage(goToJailImage, positionX - offsetX, positionY - offsetY, Graphics.TOP | Graphics.LEFT);
			}

			if(type == TYPE_CHANCE && chanceImage != null)
			{
				g.drawImage(chanceImage, positionX - offsetX, positionY - offsetY, Graphics.TOP | Graphics.LEFT);
			}

			if(type == TYPE_CHEST && chestImage != null)
			{
				g.drawImage(chestImage, positionX - offsetX, positionY - offsetY, Graphics.TOP | Graphics.LEFT);
			}

			if(type == TYPE_STREET && streetImage != null)
			{
				// The street image is drawn 5 pixels to the right of the square's left edge.
				g.drawImage(streetImage, positionX - offsetX + 5, positionY - offsetY, Graphics.TOP | Graphics.LEFT);
			}

			if(type == TYPE_RAILWAY && railwayImage != null)
			{
				g.drawImage(railwayImage, positionX - offsetX, positionY - offsetY, Graphics.TOP | Graphics.LEFT);
			}

			if((type == Square.TYPE_LUXURY_TAX || type == Square.TYPE_INCOME_TAX) && taxImage != null)
			{
				g.drawImage(taxImage, positionX - offsetX, positionY - offsetY, Graphics.TOP | Graphics.LEFT);
			}

			// Both utilities share one type, so the name picks which image to draw.
			if(type == TYPE_UTILITY && name == "Mosvodokanal" && waterWorksImage != null)
			{
				g.drawImage(waterWorksImage, positionX - offsetX, positionY - offsetY, Graphics.TOP | Graphics.LEFT);
			}

			if(type == TYPE_UTILITY && name == "Mosenergo" && energyImage != null)
			{
				g.drawImage(energyImage, positionX - offsetX, positionY - offsetY, Graphics.TOP | Graphics.LEFT);
			}
		}

		// The outline uses whatever colour is current; the black reset at the end of each draw
		// makes the next square's outline black.
		g.drawRect(positionX - offsetX, positionY - offsetY, width, height);

		if(type == Square.TYPE_STREET)
		{
			g.setColor(ownerColor);
			// A 4-pixel strip sits along the bottom, starting one pixel in from the left edge.
			// With a height of 30 it covers rows 26 to 29 below the top.
			g.fillRect(positionX - offsetX + 1, positionY - offsetY + height - 4,
				width - 1, 4);			
		}

		switch(ownerIndex)
		{
			case 0: g.setColor(0xFF, 0x00, 0x00); break;
			case 1: g.setColor(0x00, 0x80, 0x00); break;
		}

		if(ownerIndex >= 0)
		{
			if(houseCount == 0)
			{
				if(mortgaged)
				{
					// Gray is used only for the empty marker, so a mortgaged square with houses
					// still shows its owner's colour.
					g.setColor(128, 128, 128);
				}
				// The empty marker is a hollow bar near the right edge. drawRect covers width+1 by
				// height+1 pixels, so it spans 5 by 24.
				g.drawRect(positionX - offsetX + width - 6, positionY - offsetY + 2, 4, 23);
			}
			else
			{
				if(houseCount < 5)
				{
					for(int i = 0; i < houseCount; i++)
					{
						// Each house is a 4 by 3 bar, stacked every 5 pixels; the third house (i =
						// 2) starts 12 pixels below the top.
						g.fillRect(positionX - offsetX + width - 6, positionY - offsetY + 2 + i * 5, 4, 3);
					}
				}
				else
				{
					// Five or more houses fill the whole 23-pixel marker, which matches the span
					// of the four stacked bars.
					g.fillRect(positionX - offsetX + width - 6, positionY - offsetY + 2, 4, 23);
				}
			}
		}

		// The colour is reset to black so the next square's outline starts black.
		g.setColor(0x00);
	}

	/**
	 * Only the mutable state is written. The fixed data comes from the constructor, so a load must
	 * target squares built in the same order as when they were saved.
	 */
	public void save(DataOutputStream dos)
	{
		try
		{
			dos.writeInt(ownerIndex);
			dos.writeInt(houseCount);
			dos.writeBoolean(mortgaged);
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}

	public void load(DataInputStream dis)
	{
		try
		{
			// The fields are read in the same order save writes them; on a read error they can be
			// left partly loaded.
			ownerIndex = dis.readInt();
			houseCount = dis.readInt();
			mortgaged = dis.readBoolean();
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}
}
