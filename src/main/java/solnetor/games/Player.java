package solnetor.games;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Player
{
	public int position;
	public String name;
	public int money;

	public int jailTurns;
	public boolean inJail;
	public int doublesCount;
	public boolean bankrupt;

	public boolean computerControlled;	

	public Player(String aName)
	{
		name = aName;
		reset();
	}

	/**
	 * Starts with 1500 at position 0 and also clears computerControlled, so callers set that again
	 * after reset.
	 */
	public void reset()
	{
		position = 0;
		money = 1500;
		inJail = false;
		jailTurns = 0;
		doublesCount = 0;
		bankrupt = false;
		computerControlled = false;
	}

	/**
	 * Field order here must match load exactly; errors are only printed.
	 */
	public void save(DataOutputStream dos)
	{
		try
		{
			dos.writeInt(position);
			dos.writeUTF(name);
			dos.writeInt(money);
			dos.writeBoolean(inJail);
			dos.writeInt(doublesCount);
			dos.writeBoolean(bankrupt);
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
			doublesCount = dis.readInt();
			bankrupt = dis.readBoolean();
			computerControlled = dis.readBoolean();
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}
}
