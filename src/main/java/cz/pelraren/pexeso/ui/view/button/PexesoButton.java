package cz.pelraren.pexeso.ui.view.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

/**
 * One button of the POS grid. Everything it shows comes from its PexesoButtonProperties (the
 * "style"): colours, grid position and size, image, text and the action that a click hands to
 * PexesoActivity.processAction.
 */
public class PexesoButton extends FrameLayout {

    /**
     * Colour mode of the current theme (PrefUtils.getTheme numbers: 0 white, 1 default, 2 awis,
     * 3 fresh, 4 coffe, 5 lady). Decides border and text colour of every button drawn after it is
     * set.
     */
    private static int sMode = 1;

    private static final Point SIZE_NORMAL = new Point(5, 5);
    private static final Point SIZE_SMALL = new Point(4, 4);

    private final PexesoButtonProperties mStyle;
    private final ImageView mImage;
    private final TextView mText;
    private final TextView mDescription;

    public PexesoButton(Context context, PexesoButtonProperties style) {
        super(context);
        mStyle = style != null ? style : new PexesoButtonProperties();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        mDescription = new TextView(context);
        mDescription.setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        // the texts as wide as the button and centred (a box as tight as the measured text clips the
        // glyphs' edges); their lines as high as the letters (the accents of capitals still fit)
        mText.setPadding(Coordinator.convertDpToPixel(2), 0, Coordinator.convertDpToPixel(2), 0);
        mText.setIncludeFontPadding(false);
        mDescription.setIncludeFontPadding(false);
        content.addView(mDescription, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(mImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));
        content.addView(mText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PexesoActivity activity = PexesoActivity.getRunningInstance();
                if (activity != null && mStyle.getAction() != null)
                    activity.processAction(PexesoButton.this);
            }
        });
        redraw();
    }

    public static void setModeMode(int mode) {
        sMode = mode;
    }

    /**
     * Size of an ordinary item or group button, in grid cells.
     */
    public static Point getButtonSizeNormal() {
        return new Point(SIZE_NORMAL);
    }

    public static Point getButtonSizeSmall() {
        return new Point(SIZE_SMALL);
    }

    public PexesoButtonProperties getStyle() {
        return mStyle;
    }

    /**
     * The id of its properties row, so buttons can be found by the stored configuration.
     */
    @Override
    public int getId() {
        return mStyle.getId();
    }

    /**
     * Applies the style again: position, size, colours, texts, image, alpha and visibility.
     */
    public void redraw() {
        Point raster = Coordinator.i().getRaster();
        Point size = mStyle.getSize();
        int width = size != null ? mStyle.getWidth() : SIZE_NORMAL.x * raster.x;
        int height = size != null ? mStyle.getHeight() : SIZE_NORMAL.y * raster.y;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }

        Point coords = mStyle.getCoords();
        if (coords != null && !Coordinator.AUTO_COORDS.equals(coords.x, coords.y)) {
            Point origin = Coordinator.i().getOrigin();
            setX(mStyle.getX() + origin.x);
            setY(mStyle.getY() + origin.y);
        }

        ColorPalette background = mStyle.getBackgroundColorRAW();
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(background != null ? background.getColor() : ColorPalette.SOFT_GRAY.getColor());
        shape.setCornerRadius(mStyle.getType() == ButtonType.ROUND ? Math.min(width, height) / 2f : Coordinator.convertDpToPixel(4));
        int stroke = Coordinator.convertDpToPixel(1);
        if (sMode == 0)
            shape.setStroke(stroke, Color.BLACK);
        else if (background != null)
            shape.setStroke(stroke, background.getLighterColor());
        setBackground(shape);

        int textColor = mStyle.getTextColor() != null ? mStyle.getTextColor().getColor()
                : (sMode == 0 ? Color.BLACK : Color.WHITE);
        int fill = background != null ? background.getColor() : ColorPalette.SOFT_GRAY.getColor();
        if (ColorUtils.calculateContrast(textColor, fill) < 3) {
            // text the background would swallow: black or white, whichever reads
            textColor = ColorUtils.calculateContrast(Color.BLACK, fill) > ColorUtils.calculateContrast(Color.WHITE, fill) ? Color.BLACK : Color.WHITE;
        }
        float textPx = raster.y * 0.9f;
        String text = mStyle.getText();
        mText.setText(text);
        mText.setTextColor(textColor);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPx);
        mText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
        // a word wider than the button is drawn smaller rather than broken (measured again: the
        // widths do not shrink quite in step with the size)
        int room = width - Coordinator.convertDpToPixel(4);
        for (float widest = widestWord(text); room > 0 && widest > room; widest = widestWord(text)) {
            mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText.getTextSize() * Math.min(room / widest, 0.95f));
        }

        String description = mStyle.getDescription();
        if (description == null || description.trim().isEmpty())
            description = mStyle.getRelativeText();
        mDescription.setText(description);
        mDescription.setTextColor(textColor);
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPx * 0.8f);
        mDescription.setVisibility(description == null || description.trim().isEmpty() ? GONE : VISIBLE);

        int image = mStyle.getImage();
        if (image > 0) {
            mImage.setImageResource(image);
            mImage.setVisibility(VISIBLE);
        } else {
            mImage.setImageDrawable(null);
            mImage.setVisibility(GONE);
        }

        super.setAlpha((float) mStyle.getAlpha());
        setClickable(mStyle.getType() != ButtonType.TEXT);
        setVisibility(mStyle.isVisible() ? VISIBLE : GONE);
    }

    private float widestWord(String text) {
        float widest = 0;
        for (String word : text == null ? new String[0] : text.split("\\s+")) {
            widest = Math.max(widest, mText.getPaint().measureText(word));
        }
        return widest;
    }

    /**
     * Lines taller than the height the button is laid out at (a grid may lay it lower than its
     * style) are drawn smaller, so that the last of them shows; not below 8 px, which still reads.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (android.text.Layout lines = mText.getLayout(); mText.getVisibility() == VISIBLE && lines != null
                && lines.getHeight() > mText.getMeasuredHeight() && mText.getTextSize() > 8; lines = mText.getLayout()) {
            mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(8, mText.getTextSize() * Math.min(0.95f, mText.getMeasuredHeight() / (float) lines.getHeight())));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Sets the alpha on the style too, so a redraw keeps it.
     */
    @Override
    public void setAlpha(float alpha) {
        if (mStyle != null)
            mStyle.setAlpha(alpha);
        super.setAlpha(alpha);
    }
}
