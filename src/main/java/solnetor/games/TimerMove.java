package solnetor.games;

import java.util.TimerTask;

/**
 * MainCanvas's move timer: each tick walks the token one space.
 */
public class TimerMove extends TimerTask
{
	private MainCanvas canvas;

	public TimerMove(MainCanvas aCanvas)
	{
		canvas = aCanvas;
	}

	public void run()
	{
		canvas.TimerMove();
	}
}
