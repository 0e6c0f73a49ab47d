/*
 * Form that shows a payment message for the square where the current player stands, and turns the
 * answer into a game phase change. The constructor reads the current player's position from the
 * shared game state to pick the command pair: two payment choices on an income-tax square, or OK
 * and Back otherwise. commandAction moves no money itself. It only calls setPhase: with 2 for OK
 * or Pay 10%, and with 0 for Back or Pay 200$.
 */
package solnetor.games;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class PaymentForm extends Form
	implements CommandListener
{
	private Command payTenPercentCommand = new Command("Pay 10%", Command.SCREEN, 1);
	private Command payTwoHundredCommand = new Command("Pay 200$", Command.BACK, 1);
	private Command okCommand = new Command("OK", Command.SCREEN, 1);
	private Command backCommand = new Command("Back", Command.BACK, 1);

	public PaymentForm(String aTitle, String aMessage)
	{
		super(aTitle);
		setCommandListener(this);

		// Position is read once, at construction, so the form must be created after the player has
		// reached the square.
		int thisPlayer = MoscowpolyMIDlet.instance.currentPlayer;
		int thisPosition = MoscowpolyMIDlet.instance.players[thisPlayer].position;

		// On an income-tax square the two payment choices replace OK and Back; "Pay 200$" takes the
		// BACK command type, so it sits where Back would.
		if(((Square)MoscowpolyMIDlet.instance.squares.elementAt(thisPosition)).type == Square.TYPE_INCOME_TAX)
		{
			addCommand(payTenPercentCommand);
			addCommand(payTwoHundredCommand);
		}
		else
		{
			addCommand(okCommand);
			addCommand(backCommand);
		}

		append(aMessage);
	}

	public void  commandAction(Command c, Displayable s)
	{
		// Each pair holds one command from each command set, so both layouts end in the same two
		// phase values.
		if(c == okCommand || c == payTenPercentCommand)
		{
			MoscowpolyMIDlet.instance.setPhase(2);
		}

		if(c == backCommand || c == payTwoHundredCommand)
		{
			MoscowpolyMIDlet.instance.setPhase(0);
		}
	}
}
