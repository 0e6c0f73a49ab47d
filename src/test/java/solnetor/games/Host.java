package solnetor.games;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator inside the test JVM, started again only after it exits, and
 * drives it as a user does: keys on the current canvas, commands on the current screen.
 */
class Host
{
	static MoscowpolyMIDlet midlet;

	/**
	 * Starts the MIDlet anew, as the phone does, after ending one that runs.
	 */
	static void launch()
	{
		if(midlet != null && MIDletBridge.getMIDletContext(midlet) != null)
		{
			MoscowpolyMIDlet.exitApp();
		}
		MoscowpolyMIDlet.instance = null;
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
			MoscowpolyMIDlet.class.getName()});
		waitFor("the MIDlet to start", () -> MoscowpolyMIDlet.instance != null);
		midlet = MoscowpolyMIDlet.instance;
	}

	/**
	 * The running MIDlet, or a new one past its splash screen.
	 */
	static MoscowpolyMIDlet start()
	{
		if(midlet == null || MIDletBridge.getMIDletContext(midlet) == null)
		{
			launch();
			waitForScreen(SplashScreen.class).keyPressed(Canvas.KEY_NUM0);
			waitForScreen(MenuCanvas.class);
		}
		return midlet;
	}

	/**
	 * From the board's menu key, a new game (menu key 1); with twoHumans the computer's side is
	 * played by keys too, so nothing moves by itself.
	 */
	static BoardCanvas newGame(boolean twoHumans)
	{
		start();
		midlet.onRightSoftKey();
		waitForScreen(MenuCanvas.class).keyPressed(Canvas.KEY_NUM1);
		BoardCanvas board = waitForScreen(BoardCanvas.class);
		midlet.players[1].computerControlled = !twoHumans;
		return board;
	}

	static Displayable current()
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	static void press(int key)
	{
		Displayable screen = current();
		if(screen instanceof BoardCanvas)
		{
			((BoardCanvas)screen).keyPressed(key);
		}
		else if(screen instanceof MenuCanvas)
		{
			((MenuCanvas)screen).keyPressed(key);
		}
		else
		{
			((HouseMenu)screen).keyPressed(key);
		}
	}

	/**
	 * The next throws of the dice, as their faces; later throws are random.
	 */
	static void dice(final int... faces)
	{
		midlet.rand = new Random()
		{
			int next = 0;

			public int nextInt(int n)
			{
				return next < faces.length ? faces[next++] - 1 : super.nextInt(n);
			}
		};
	}

	/**
	 * The player at position from throws faces: a key takes away any message, then 5 rolls.
	 */
	static void roll(int player, int from, int... faces)
	{
		midlet.currentPlayer = player;
		midlet.players[player].position = from;
		dice(faces);
		BoardCanvas board = waitForScreen(BoardCanvas.class);
		board.keyPressed(Canvas.KEY_NUM9);
		board.keyPressed(Canvas.KEY_NUM5);
	}

	static void waitForTurnEnd(BoardCanvas board, int player)
	{
		waitFor("the end of the turn", () -> midlet.currentPlayer != player && board.phase == 0);
	}

	static Square square(int position)
	{
		return (Square)midlet.squares.elementAt(position);
	}

	/**
	 * The wins of each side, as the menu's key 4 shows them.
	 */
	static int[] scores() throws Exception
	{
		midlet.onRightSoftKey();
		waitForScreen(MenuCanvas.class).keyPressed(Canvas.KEY_NUM4);
		String[] lines = dismissAlert().split("\n");
		return new int[] {Integer.parseInt(lines[0].split(": ")[1]), Integer.parseInt(lines[1].split(": ")[1])};
	}

	/**
	 * Fires the current screen's command with that label, as its soft key does.
	 */
	static void fire(String label) throws Exception
	{
		Displayable screen = current();
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		Vector commands = (Vector)getCommands.invoke(screen);
		for(int i = 0; i < commands.size(); i++)
		{
			Command command = (Command)commands.elementAt(i);
			if(command.getLabel().equals(label))
			{
				listener(screen).commandAction(command, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	/**
	 * Picks a row of the current implicit list.
	 */
	static void select(int row) throws Exception
	{
		List list = (List)current();
		list.setSelectedIndex(row, true);
		listener(list).commandAction(List.SELECT_COMMAND, list);
	}

	/**
	 * Waits for an alert and presses its Done key; returns its text.
	 */
	static String dismissAlert() throws Exception
	{
		Alert alert = waitForScreen(Alert.class);
		Field defaultListener = Alert.class.getDeclaredField("defaultListener");
		defaultListener.setAccessible(true);
		((CommandListener)defaultListener.get(null)).commandAction(Alert.DISMISS_COMMAND, alert);
		waitFor("the alert to go", () -> current() != alert);
		return alert.getString();
	}

	private static CommandListener listener(Displayable screen) throws Exception
	{
		Method getListener = Displayable.class.getDeclaredMethod("getCommandListener");
		getListener.setAccessible(true);
		CommandListener listener = (CommandListener)getListener.invoke(screen);
		assertNotNull(listener);
		return listener;
	}

	static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while(!condition.getAsBoolean())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try
			{
				Thread.sleep(20);
			}
			catch(InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Waits until the display has handled every screen change asked of it so far.
	 */
	static void settle()
	{
		AtomicBoolean done = new AtomicBoolean();
		Display.getDisplay(midlet).callSerially(() -> done.set(true));
		waitFor("the display's events", done::get);
	}

	static <T> T waitForScreen(Class<T> type)
	{
		settle();
		waitFor("a " + type.getSimpleName(), () -> type.isInstance(current()));
		return type.cast(current());
	}
}
