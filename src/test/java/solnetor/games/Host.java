package solnetor.games;

import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator inside the test JVM, once for all tests, and drives it as a
 * user does: keys on the current canvas, commands on the current screen.
 */
class Host
{
	static MoscowpolyMIDlet midlet;

	static MoscowpolyMIDlet start()
	{
		if(midlet == null)
		{
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				MoscowpolyMIDlet.class.getName()});
			waitFor("the MIDlet to start", () -> MoscowpolyMIDlet.instance != null);
			midlet = MoscowpolyMIDlet.instance;
		}
		return midlet;
	}

	static Displayable current()
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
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

	static <T> T waitForScreen(Class<T> type)
	{
		waitFor("a " + type.getSimpleName(), () -> type.isInstance(current()));
		return type.cast(current());
	}
}
