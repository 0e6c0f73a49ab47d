/*
 * Stand-in for the Nokia UI API's DeviceControl, which no package registry serves: the phone's
 * vibrator and backlight are not emulated, so both calls do nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
	public static void startVibra(int frequency, long duration)
	{
	}

	public static void setLights(int light, int level)
	{
	}
}
