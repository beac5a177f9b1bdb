/*
 * Checks that an AdSize built from a BaseAdSize equals the predefined 320x50 banner in equality,
 * hash and text. Swapping width and height breaks that equality, and ADAPTIVE_BANNER reports a
 * height of -2.
 */
package com;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@SuppressWarnings("deprecation")
public class AdSizeTest
{

	@Test
	public void sizesAreEqualByWidthAndHeightOfTheirDelegate()
	{
		AdSize banner = new AdSize(new BaseAdSize(320, 50));
		assertEquals(AdSize.BANNER_320x50, banner);
		assertEquals(AdSize.BANNER_320x50.hashCode(), banner.hashCode());
		assertEquals(AdSize.BANNER_320x50.toString(), banner.toString());
		assertNotEquals(AdSize.BANNER_320x50, new AdSize(new BaseAdSize(50, 320)));
		assertEquals(-2, AdSize.ADAPTIVE_BANNER.getHeight());
	}
}
