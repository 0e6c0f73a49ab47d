package solnetor.games;

import java.util.TimerTask;

/**
 * MainCanvas's computer timer: each tick lets the computer play when it is its turn.
 */
public class ComputerMove extends TimerTask
{
	private MainCanvas canvas;

	public ComputerMove(MainCanvas aCanvas)
	{
		canvas = aCanvas;
	}

	public void run()
	{
		canvas.ComputerMove();
	}
}
