package fr.eldedex.corancomplet;

import android.graphics.Color;

/** Colour strings such as "#bebebe"; a bad string throws IllegalArgumentException. */
public final class ColorParser {

    private ColorParser() {
    }

    public static int parse(String color) {
        // Accepts #RRGGBB, #AARRGGBB and the colour names Color.parseColor knows.
        return Color.parseColor(color);
    }
}
