/*
 * Holds one player's board position, cash, jail state and control flag. Values written by save are
 * read back by load in the same order. Those two methods must change together, or loading will
 * misread every field after the first mismatch. moveOffset is not stored, so it keeps its current
 * value across a load. A stream error is printed and swallowed, which can leave the fields partly
 * loaded.
 */
package solnetor.games;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Player
{
	public int position;
	public String name;
	public int money;

	public int moveOffset;
	public boolean inJail;
	public int jailTries;
	public boolean hasJailCard;

	public boolean computerControlled;	

	public Player(String aName)
	{
		name = aName;
		// reset does not touch name, so the same player can be reset for a new game and keep its
		// name.
		reset();
	}

	public void reset()
	{
		position = 0;
		// A new or reset player starts on square 0 with 1500 and no jail state.
		money = 1500;
		inJail = false;
		moveOffset = 0;
		jailTries = 0;
		hasJailCard = false;
		computerControlled = false;
	}

	public void save(DataOutputStream dos)
	{
		try
		{
			dos.writeInt(position);
			dos.writeUTF(name);
			dos.writeInt(money);
			dos.writeBoolean(inJail);
			dos.writeInt(jailTries);
			dos.writeBoolean(hasJailCard);
			dos.writeBoolean(computerControlled);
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
			position = dis.readInt();
			name = dis.readUTF();
			money = dis.readInt();
			inJail = dis.readBoolean();
			jailTries = dis.readInt();
			hasJailCard = dis.readBoolean();
			computerControlled = dis.readBoolean();
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}
}
