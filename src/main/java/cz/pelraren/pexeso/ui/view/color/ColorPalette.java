package cz.pelraren.pexeso.ui.view.color;

import android.graphics.Color;

import java.util.Random;

/**
 * Button colours. Stored by name in the database (ORMLite enum column, Firestore "color"), so
 * the names must not change. getColor() gives the ARGB value.
 */
public enum ColorPalette {
    WHITE(0xFFFFFFFF),
    SOFT_GRAY(0xFF9E9E9E),
    DARK_GRAY(0xFF424242),
    RED(0xFFE53935),
    GREEN(0xFF43A047),
    BLUE(0xFF1E88E5),
    BLUE_DARK(0xFF1565C0),
    YELLOW(0xFFFDD835),
    ORANGE(0xFFFB8C00),
    VIOLET(0xFF8E24AA),
    JAC(0xFF00897B),
    AWIS_PANEL(0xFF2F4A66),
    BILL_LAVENDER(0xFF9575CD),
    COFFE_GROUP(0xFF8D6E63),
    FRESH_GROUP(0xFF66BB6A),
    GROUP_TURQUOISE(0xFF26A69A),
    ITEM_LAVENDER_3(0xFFB39DDB),
    ITEM_ORANGE_2(0xFFFFA726),
    ITEM_RED_2(0xFFEF5350),
    ITEM_TURQUOISE_2(0xFF4DB6AC),
    LADY_HIDE(0xFFF8BBD0),
    LADY_ITEM1(0xFFEC407A),
    LADY_ITEM2(0xFFF06292),
    LADY_ITEM5(0xFFAD1457),
    LADY_ITEM8(0xFFD81B60),
    LADY_ITEM9(0xFFC2185B),
    LADY_ITEM10(0xFF880E4F),
    LIME_ITEM1(0xFFC0CA33),
    LIME_ITEM2(0xFFAFB42B),
    LIME_ITEM3(0xFF9E9D24),
    LR_BLUE_DARK(0xFF1976D2),
    LR_BLUE_LIGHT(0xFF64B5F6),
    LR_CYAN(0xFF00ACC1),
    LR_GRAY(0xFF757575),
    LR_GREEN(0xFF388E3C),
    LR_GREEN_LIGHT(0xFF81C784),
    LR_KEYBOARD(0xFF37474F),
    LR_KEYBOARD_KEY(0xFF546E7A),
    LR_PURPLE(0xFF7E57C2),
    LR_RED(0xFFD32F2F),
    LR_RED_LIGHT(0xFFE57373),
    LR_YELLOW(0xFFFBC02D);

    /**
     * Item colours of the lady theme and of the lime strip (NextFunctionsFragment reads the first
     * three of each).
     */
    public static final ColorPalette[] ITEMS_LADY = {LADY_ITEM1, LADY_ITEM2, LADY_ITEM5, LADY_ITEM8, LADY_ITEM9, LADY_ITEM10};
    public static final ColorPalette[] ITEMS_LIME = {LIME_ITEM1, LIME_ITEM2, LIME_ITEM3};

    private static final ColorPalette[] GROUP_COLORS = {GROUP_TURQUOISE, BLUE, BLUE_DARK, GREEN, ORANGE, RED, VIOLET, BILL_LAVENDER, COFFE_GROUP, FRESH_GROUP};
    private static final ColorPalette[] ITEM_COLORS = {ITEM_LAVENDER_3, ITEM_ORANGE_2, ITEM_RED_2, ITEM_TURQUOISE_2, LR_BLUE_LIGHT, LR_GREEN_LIGHT, LR_RED_LIGHT, LR_CYAN, LR_YELLOW, LR_PURPLE};
    private static final Random sRandom = new Random();

    private final int mColor;

    ColorPalette(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * The same hue a third of the way to white; used for button borders.
     */
    public int getLighterColor() {
        int r = Color.red(mColor), g = Color.green(mColor), b = Color.blue(mColor);
        return Color.argb(Color.alpha(mColor), r + (255 - r) / 3, g + (255 - g) / 3, b + (255 - b) / 3);
    }

    public static ColorPalette random(ColorPalette[] choices) {
        return choices[sRandom.nextInt(choices.length)];
    }

    public static ColorPalette randomColor() {
        return random(ITEM_COLORS);
    }

    public static ColorPalette randomGroupColor() {
        return random(GROUP_COLORS);
    }

    /**
     * An item colour close to its group's colour: the item colour whose RGB distance to the
     * group colour is smallest, chosen at random among the two closest so neighbouring items
     * differ. Without a group colour any item colour.
     */
    public static ColorPalette getRandomItemColor(ColorPalette groupColor) {
        if (groupColor == null)
            return randomColor();
        ColorPalette best = null, second = null;
        long bestD = Long.MAX_VALUE, secondD = Long.MAX_VALUE;
        for (ColorPalette c : ITEM_COLORS) {
            long d = distance(c.mColor, groupColor.mColor);
            if (d < bestD) {
                second = best;
                secondD = bestD;
                best = c;
                bestD = d;
            } else if (d < secondD) {
                second = c;
                secondD = d;
            }
        }
        return second != null && sRandom.nextBoolean() ? second : best;
    }

    private static long distance(int a, int b) {
        long dr = Color.red(a) - Color.red(b), dg = Color.green(a) - Color.green(b), db = Color.blue(a) - Color.blue(b);
        return dr * dr + dg * dg + db * db;
    }
}
