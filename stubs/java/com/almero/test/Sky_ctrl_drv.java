/*
 * Stand-in for com.almero.test.Sky_ctrl_drv, the touch panel driver control of the maker's
 * device, which a JVM has no such panel for. It keeps the panel's mode: command 0x1771 sets it
 * to arg, 0x1774 reads it back; any other command answers -1.
 */
package com.almero.test;

public class Sky_ctrl_drv {

	private static final int CMD_SET_MODE = 0x1771;
	private static final int CMD_GET_MODE = 0x1774;

	private static int sMode = 0;

	public int Sky_Ctrl_Touch_With_Arg(int cmd, int arg) {
		if (cmd == CMD_SET_MODE) {
			sMode = arg;
			return 0;
		}
		if (cmd == CMD_GET_MODE)
			return sMode;
		return -1;
	}
}
