/*
 * Check list of four option toggles, mapped in append order to the first four entries of the
 * game's shared options array. On Back the screen writes its check states into that array, then
 * saves and applies the options.
 */
package solnetor.games;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class OptionsList extends List
	implements CommandListener
{
	private Command backCommand = new Command("Back", Command.BACK, 1);

	public OptionsList()
	{
		super("Options", List.MULTIPLE);
		addCommand(backCommand);
		setCommandListener(this);

		append("Sound", null);
		append("Vibro", null);
		append("Light always on", null);
		append("Advanced events", null);

		// setSelectedFlags and getSelectedFlags need an array at least as long as the list, so
		// options must hold four or more booleans.
		setSelectedFlags(MoscowpolyMIDlet.instance.options);
	}

	public void  commandAction(Command c, Displayable s)
	{
		if(c == backCommand)
		{
			// The flags are copied before saveOptions and applyOptions run, so both use the states
			// now on screen.
			getSelectedFlags(MoscowpolyMIDlet.instance.options);
			MoscowpolyMIDlet.instance.saveOptions();
			MoscowpolyMIDlet.instance.applyOptions();
		}
	}
}
