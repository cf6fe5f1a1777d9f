package com.eteks.filter;

import java.awt.image.RGBImageFilter;

/**
 * Stand-in for the eteks web colour filter, which no package registry serves: each colour
 * channel is moved to the nearest of the 216 web-safe values (multiples of 51); alpha is kept.
 */
public class Web216ColorsFilter extends RGBImageFilter {
	public Web216ColorsFilter() {
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		return (rgb & 0xFF000000) | (web(rgb >> 16) << 16) | (web(rgb >> 8) << 8) | web(rgb);
	}

	private static int web(int channel) {
		return Math.round((channel & 0xFF) / 51f) * 51;
	}
}
