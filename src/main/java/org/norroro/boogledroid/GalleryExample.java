/*
 * Two parallel arrays of eleven drawable ids each. One index picks matching images in both, so the
 * arrays must keep the same length and order.
 */
package org.norroro.boogledroid;

/**
 * The theme backgrounds, indexed by the Sauvegarde int "theme": portrait and landscape.
 */
public class GalleryExample {
	public static int[] mImageIds = { R.drawable.bg01, R.drawable.bg02, R.drawable.bg03,
			R.drawable.bg04, R.drawable.bg05, R.drawable.bg06, R.drawable.bg07, R.drawable.bg08,
			R.drawable.bg09, R.drawable.bg10, R.drawable.bg11 };
	public static int[] mImageIdsLand = { R.drawable.bg_01, R.drawable.bg_02, R.drawable.bg_03,
			R.drawable.bg_04, R.drawable.bg_05, R.drawable.bg_06, R.drawable.bg_07, R.drawable.bg_08,
			R.drawable.bg_09, R.drawable.bg_10, R.drawable.bg_11 };
}
