package com.Belnofen.WoodenLetter.res;

import com.song.woodbox.R;

/**
 * The attribute sets of the app's custom views, in the index order their constructors read.
 */
public class StyleAttrs {
    /**
     * 0: autostart (boolean).
     */
    public static final int[] LoadingTextView = R.styleable.LoadingTextView;
    /**
     * 0: background colour, 1: elevation, 2: corner radius, 3: icon, 4: text, 5: text colour,
     * 6: icon tint.
     */
    public static final int[] PerfectButton = R.styleable.PerfectButton;
}
