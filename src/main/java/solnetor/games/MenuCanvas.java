/*
 * Main menu shown as a full-screen canvas that draws only a logo and turns number key presses into
 * calls on the shared game instance. Those calls start a game, list saved games, prompt for a save
 * name, show scores or info alerts, or open the options. The saves list and the name box are built
 * once in the constructor and reused. commandAction loads or deletes the chosen record store, or
 * saves under the typed name, and Back returns to this canvas. Another screen can set pendingIndex
 * so that showNotify resumes that game when the menu appears.
 */
package solnetor.games;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class MenuCanvas extends FullCanvas
	implements CommandListener
{
	/**
	 * Static and shared by every menu instance. It is loaded on the first paint; if loading fails
	 * it stays null, so each later paint tries again.
	 */
	public static Image logo = null;

	private List savesList = null;
	private TextBox nameBox = null;
	private OptionsList optionsList = null;

	Command okCommand = null;
	Command backCommand = null;
	Command deleteCommand = null;

	/**
	 * Text prefilled in the save box. It is replaced only after saveGame reports success, so a
	 * failed save keeps the last good name.
	 */
	private String gameName = new String("My game");

	/**
	 * A value of -1 means nothing to resume. Any other value goes to resumeGame the next time this
	 * canvas is shown, then it is cleared.
	 */
	public int pendingIndex = -1;

	public MenuCanvas()
	{
		okCommand = new Command("OK", Command.OK, 1);
		backCommand = new Command("Back", Command.CANCEL, 1);	
		// Delete has the BACK type but is still a separate object from backCommand. commandAction
		// compares identities, so the type only affects where the device places it.
		deleteCommand = new Command("Delete", Command.BACK, 1);

		// An IMPLICIT list fires List.SELECT_COMMAND when an item is chosen, and commandAction
		// treats that as a load.
		savesList = new List("Open", List.IMPLICIT);
		savesList.addCommand(deleteCommand);
		savesList.addCommand(backCommand);
		savesList.setCommandListener(this);

		// The 32-character limit matches the setMaxSize call made each time the box is reopened
		// from key 3.
		nameBox = new TextBox("Enter name", gameName, 32, TextField.ANY);
		nameBox.addCommand(okCommand);
		nameBox.addCommand(backCommand);
		nameBox.setCommandListener(this);
	}

	public void  commandAction(Command c, Displayable s)
	{
		// Each entry is a record store name, added in keyPressed, so the chosen string is passed
		// to loadGame unchanged.
		if(c == List.SELECT_COMMAND && s == savesList)
		{
			int index = savesList.getSelectedIndex();
			// getSelectedIndex returns -1 on an empty list, so nothing is loaded or deleted then.
			if(index >= 0)
			{
				String lastSelected = savesList.getString(index);
				MoscowpolyMIDlet.instance.loadGame(lastSelected);
			}
		}

		if(c == deleteCommand && s == savesList)
		{
			int index = savesList.getSelectedIndex();

			if(index >= 0)
			{
				String toBeDeleted = savesList.getString(index);

				try
				{
					// The store is deleted before its row is removed, so a failed deletion leaves
					// the row in place and the error is only printed.
					RecordStore.deleteRecordStore(toBeDeleted);
					savesList.delete(index);
				}
				catch(RecordStoreNotFoundException e)
				{
					System.out.println(e);
				}
				catch(RecordStoreException e)
				{
					System.out.println(e);
				}
			}
		}

		if(c == okCommand && s == nameBox)
		{
			String name = nameBox.getString();

			if(MoscowpolyMIDlet.instance.saveGame(name))
			{
				gameName = name;
			}
		}

		// This test does not check the source screen, so Back returns to the menu from both the
		// saves list and the name box.
		if(c == backCommand)
		{
			Display.getDisplay(MoscowpolyMIDlet.instance).setCurrent(this);
		}		
	}

	protected void paint(Graphics g)
	{
		if(logo == null)
		{
			try
			{
				logo = Image.createImage("/FirstCanvas.png");
			}
			catch(java.io.IOException e)
			{
				
			}
		}

		if(logo != null)
		{
			// The logo is centred horizontally and anchored at the top edge.
			g.drawImage(logo, getWidth()/2, 0, Graphics.HCENTER | Graphics.TOP);
		}
	}

	protected void keyPressed(int keyCode)
	{
		switch(keyCode)
		{
			case KEY_NUM1: MoscowpolyMIDlet.instance.startNewGame(); break;
			case KEY_NUM2:
				// The list is emptied and rebuilt on every open, so it reflects stores created or
				// deleted since the last visit.
				while(savesList.size() > 0)
				{
					savesList.delete(0);
				}

				// listRecordStores returns null when this suite has no record stores, so the loop
				// is guarded.
				String[] saves = RecordStore.listRecordStores();
				if(saves != null)
				{
					for(int i = 0; i < saves.length; i++)
					{
						// Store names that begin with an underscore are kept out of the list of
						// saves.
						if(saves[i].charAt(0) != '_')
						{
							savesList.append(saves[i], null);
						}				
					}
				}

				Display.getDisplay(MoscowpolyMIDlet.instance).setCurrent(savesList);
				break;
			case KEY_NUM3:
				// Title, limit and text are set again before each display, so the box always opens
				// with the last saved name.
				nameBox.setTitle("Enter name");
				nameBox.setMaxSize(32);
				nameBox.setString(gameName);
				Display.getDisplay(MoscowpolyMIDlet.instance).setCurrent(nameBox); break;
			case KEY_NUM4: MoscowpolyMIDlet.instance.showScores(); break;
			case KEY_NUM5: MoscowpolyMIDlet.instance.showAlert("Game rules",
				"In Moscowpoly you can play as in original Monopoly game but auctions and trades between players were excluded.",
				true, AlertType.INFO, this); break;
			case KEY_NUM6:
				// A new list is built each time so its check states are read from the current
				// options.
				optionsList = new OptionsList();
				Display.getDisplay(MoscowpolyMIDlet.instance).setCurrent(optionsList);
				break;
			case KEY_NUM7: MoscowpolyMIDlet.instance.showAlert("About Moscowpoly",
				"Idea & Development by Alex Sample, 2003 (C), MONOPOLY is a trademark of Hasbro, Inc.",
				true, AlertType.INFO, this); break;
			// Key code -7 calls the static exitApp directly.
			case -7: MoscowpolyMIDlet.exitApp(); break;
		}
	}

	protected void showNotify()
	{
		// showNotify runs whenever the canvas becomes visible. Clearing the index afterwards stops
		// later returns to the menu from resuming again.
		if(pendingIndex != -1)
		{
			MoscowpolyMIDlet.instance.resumeGame(pendingIndex);
			pendingIndex = -1;
		}
	}
}
