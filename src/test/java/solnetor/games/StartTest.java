/*
 * Starts the app and checks it shows the splash screen, then the menu.
 */
package solnetor.games;

import org.junit.Test;

public class StartTest
{
	@Test
	public void showsTheSplashThenTheMenu()
	{
		Host.launch();
		Host.waitForScreen(SplashScreen.class);
		Host.waitForScreen(MenuCanvas.class);
	}
}
