package solnetor.games;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest
{
	@Test
	public void showsTheSplashThenTheMenu()
	{
		Host.start();
		Host.waitForScreen(SplashScreen.class);
		Host.waitForScreen(MenuCanvas.class);
		assertSame(MoscowpolyMIDlet.instance, Host.midlet);
	}
}
