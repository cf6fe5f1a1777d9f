package com.sun.java.swing.plaf.windows;

import javax.swing.LookAndFeel;

/**
 * Stand-in for the Windows look-and-feel, which this JDK has only on Windows. It reports itself
 * unsupported, so UIManager.setLookAndFeel refuses it and Swing's default stays in place.
 */
public class WindowsLookAndFeel extends LookAndFeel {
	public String getName() {
		return "Windows";
	}

	public String getID() {
		return "Windows";
	}

	public String getDescription() {
		return "Stand-in for the Windows look and feel";
	}

	public boolean isNativeLookAndFeel() {
		return false;
	}

	public boolean isSupportedLookAndFeel() {
		return false;
	}
}
