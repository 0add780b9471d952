package cz.pelraren.pexeso.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.MyCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.base.action.ActionFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;

/**
 * Common part of the edit-UI screens (table, group, item button): a preview of the edited button
 * and the choices of colour (action 48), size (47) and image (49); delete (12), confirm (27)
 * and back (1). The button is the one whose properties id came as "button_id_in_edit".
 */
abstract class ButtonEditScreen extends PexesoBaseFragment implements EditUIComponents {

    private static final ColorPalette[] COLORS = {
            ColorPalette.GROUP_TURQUOISE, ColorPalette.BLUE, ColorPalette.BLUE_DARK, ColorPalette.GREEN,
            ColorPalette.ORANGE, ColorPalette.RED, ColorPalette.VIOLET, ColorPalette.BILL_LAVENDER,
            ColorPalette.ITEM_LAVENDER_3, ColorPalette.ITEM_ORANGE_2, ColorPalette.ITEM_RED_2, ColorPalette.ITEM_TURQUOISE_2,
            ColorPalette.LR_CYAN, ColorPalette.LR_YELLOW, ColorPalette.LR_PURPLE, ColorPalette.DARK_GRAY};
    private static final Point[] SIZES = {new Point(3, 3), new Point(4, 4), new Point(5, 5), new Point(6, 4), new Point(8, 4)};
    private static final int[] IMAGES = {-1, R.drawable.new_0007, R.drawable.new_0043, R.drawable.new_0057};

    private static final int ID_PREVIEW = -4000, ID_COLOR = -4100, ID_SIZE = -4200, ID_IMAGE = -4300,
            ID_DELETE = -4400, ID_CONFIRM = -4401, ID_BACK = -4402;

    /** The edited properties (stored on confirm), null when the button was not found. */
    protected PexesoButtonProperties mProps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        int id = args != null ? args.getInt("button_id_in_edit", -1) : -1;
        mProps = id == -1 ? null : AppStorage.ScreenConfigHandler.getButtonProperties(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        withoutCentralPanel();
        super.onViewCreated(view, savedInstanceState);
        if (getLeftPaneFragment() != null)
            getLeftPaneFragment().setVisible(false);
    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }

    @Override
    protected void loadDefaults() {
        if (mProps == null) {
            add(PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(-4, 0), new Point(8, 4)));
            return;
        }
        PexesoButtonProperties preview = new PexesoButtonProperties(mProps.getBackgroundColorRAW(), mProps.getTextColor(),
                new Point(-14, -10), mProps.getSize() != null ? mProps.getSize() : PexesoButton.getButtonSizeNormal(),
                mProps.getImage(), mProps.getText(), mProps.getDescription(), mProps.getType(), ActionFactory.noAction());
        preview.setId(ID_PREVIEW);
        add(new PexesoButton(getPexesoActivity(), preview));

        for (int i = 0; i < COLORS.length; i++) {
            PexesoButton b = PexesoButtonFactory.newRawButton(getPexesoActivity(), COLORS[i], new Point(-4 + (i % 8) * 2, -10 + (i / 8) * 2),
                    new Point(2, 2), -1, "", new Action(48).addToBundle("color", COLORS[i].name()));
            b.getStyle().setId(ID_COLOR - i);
            add(b);
        }
        for (int i = 0; i < SIZES.length; i++) {
            Point s = SIZES[i];
            PexesoButton b = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.SOFT_GRAY, new Point(-4 + i * 3, -5), new Point(3, 3), -1,
                    s.x + "\u00d7" + s.y, new Action(47).addToBundle("size_x", s.x).addToBundle("size_y", s.y));
            b.getStyle().setId(ID_SIZE - i);
            add(b);
        }
        for (int i = 0; i < IMAGES.length; i++) {
            PexesoButton b = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.DARK_GRAY, new Point(-4 + i * 3, -1), new Point(3, 3),
                    IMAGES[i], IMAGES[i] == -1 ? "\u2205" : "", new Action(49).addToBundle("image", IMAGES[i]));
            b.getStyle().setId(ID_IMAGE - i);
            add(b);
        }
        PexesoButton delete = PexesoButtonFactory.newRawButton(getPexesoActivity(), ColorPalette.RED, new Point(-14, 4), new Point(6, 4), -1,
                App.getStr(R.string.delete), new Action(12).addToBundle("id_of_button", mProps.getId()));
        delete.getStyle().setId(ID_DELETE);
        add(delete);
        PexesoButton confirm = PexesoButtonFactory.newConfirmButton(getPexesoActivity(), new Point(-6, 4), new Point(8, 4));
        confirm.getStyle().setId(ID_CONFIRM);
        add(confirm);
        PexesoButton back = PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(2, 4), new Point(4, 4));
        back.getStyle().setId(ID_BACK);
        add(back);
    }

    @Override
    protected void loadCenter() {
    }

    @Override
    public void setSelectedSize(Action action) {
        if (mProps == null)
            return;
        mProps.setSize(new Point(action.getInt("size_x", 4), action.getInt("size_y", 4)));
        redraw();
    }

    @Override
    public void setSelectedColor(Action action) {
        if (mProps == null)
            return;
        try {
            mProps.setBackgroundColor(ColorPalette.valueOf(action.getString("color", ColorPalette.SOFT_GRAY.name())));
        } catch (IllegalArgumentException e) {
            App.log(e);
        }
        redraw();
    }

    @Override
    public void setImage(Action action) {
        if (mProps == null)
            return;
        mProps.setImage(action.getInt("image", -1));
        redraw();
    }

    /**
     * Stores the edited properties; the cached screens are built again when next shown.
     */
    @Override
    public void editButton(Action action) {
        if (mProps == null)
            return;
        beforeStore(mProps);
        AppStorage.ScreenConfigHandler.updateButtonProperties(mProps);
        MyCache.ScreenConfigHandler.dropAllScreens();
    }

    /** Subclasses store what else they edit. */
    protected void beforeStore(PexesoButtonProperties props) {
    }
}
