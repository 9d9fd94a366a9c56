/*
 * Caches the two asset fonts in a static array, so each one is read from the app's assets only on
 * its first request.
 */
package com.selrero.app.symbolelectriques;

import android.content.Context;
import android.graphics.Typeface;

/*
 * FontLoader
 *
 * The app's fonts from the assets: 0 regular, 1 bold
 *
 * */
public class FontLoader {

	private static final String[] FONTS = {"fonts/DejaVuSans.ttf", "fonts/DejaVuSans-Bold.ttf"};
	private static final Typeface[] typefaces = new Typeface[FONTS.length];

	public static Typeface getTypeface(Context context, int font) {
		// An index other than 0 or 1 throws ArrayIndexOutOfBoundsException here.
		if (typefaces[font] == null) {
			typefaces[font] = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONTS[font]);
		}
		return typefaces[font];
	}
}
