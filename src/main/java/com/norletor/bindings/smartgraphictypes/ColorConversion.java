package com.norletor.bindings.smartgraphictypes;

/**
 * Splits packed ARGB ints into channel floats in the range 0..1.
 */
public class ColorConversion {
    /**
     * Each channel is shifted down, masked to one byte, then scaled. For example, 0x80FF0000 gives
     * red 1.0, green 0, blue 0 and alpha 128/255 ≈ 0.502.
     */
    private static float red  (int color) { return ((color >> 16) & 0xFF) / 255.0f; }
    private static float green(int color) { return ((color >>  8) & 0xFF) / 255.0f; }
    private static float blue (int color) { return ((color >>  0) & 0xFF) / 255.0f; }
    private static float alpha(int color) { return ((color >> 24) & 0xFF) / 255.0f; }

    /**
     * Combine the ARGB colors in a property into a single float structure we can convert to a ColorRGBA object
     * @param color an int with the ARGB values in distinct bytes of the int
     */
    public static ColorF parseColorToFloats (int color) {
        ColorF cf = new ColorF ();
        cf.red = ColorConversion.red(color);
        cf.green = ColorConversion.green(color);
        cf.blue = ColorConversion.blue(color);
        cf.alpha = ColorConversion.alpha(color);
        return cf;
    }

    /**
     * Combine the RGB colors in a property into a single float structure we can convert to a ColorRGBA object.
     * Allow the alpha value to be provided separately
     * @param color an int with the RGB values in distinct bytes of the int
     */
    public static ColorF parseColorToFloats (int color, int alpha) {
        ColorF cf = new ColorF ();
        cf.red = ColorConversion.red(color);
        cf.green = ColorConversion.green(color);
        cf.blue = ColorConversion.blue(color);
        // alpha is not masked or clamped. A value outside 0..255 gives a float outside 0..1.
        cf.alpha = alpha/255.0f;
        return cf;
    }
}
