/*
 * Holds the look, grid position, size, action and visibility rules of one on-screen button, stored
 * as an ORMLite row and also usable as a Serializable object. Positions and size are kept twice:
 * as Points in memory and as Gson JSON strings in columns. onSave writes the strings from the
 * Points and onRestore rebuilds missing Points from the strings, so both must run around each
 * database write and read. Position getters and setters pick a landscape or a vertical slot from
 * the app type and screen orientation in PrefUtils, and the X, Y, width and height getters scale
 * grid cells into pixels using the Coordinator raster. Visibility can also be limited to chosen
 * weekdays and daily time windows, and getHashFB flattens the state into a map.
 */
package cz.pelraren.pexeso.ui.view.button;

import android.graphics.Point;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.OrmLiteWorkaround;
import cz.pelraren.pexeso.core.database.entity.DBTable;
import cz.pelraren.pexeso.core.database.entity.style.PexesoScreenConfig;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.base.action.Action;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.ui.view.helper.Coordinator;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@DatabaseTable
public class PexesoButtonProperties extends DBTable implements OrmLiteWorkaround, Serializable {

    /**
     * Values for mButtonVisualType. isPriceListItemButton, isBillButton and isGroupButton compare
     * against ITEM, BILL and GROUP. The no-argument constructor starts at NORMAL, which is also
     * the column default of 0.
     */
    public static final int
            //PROPERTIES
            NORMAL = 0,
            PEXESO_BUTTON = 1,
            PAY_IN_LEFT_PANEL = 2,
            YES = 3,
            NO = 4,
            REMOVE = 5,
            ITEM = 6,
            BILL = 7,
            GROUP = 8,
            REMINDER = 9,
            TEXT_IN_PAY = 10,
            TRANSFER_BUTTON = 11,
            PERMANENT_BILL_BUTTON = 12,
            PICK_SECTION_BUTTON = 13,
            EDIT_TEXT = 14,
            PAY_IN_LEFT_PANEL_SHORT = 15,
            BACK_BUTTON_LEFT_PANEL_SHORT = 16,
            PARK_BUTTON = 17,
            PEXESO_BUTTON_LEFT_PANEL = 18,
            LOGO = 19;


    // serialization object
    private static final Gson sSerializer = new Gson();
    /**
     * Column names reused by the annotations below, so a query built from these constants matches
     * the schema.
     */
    public static final String ID = "id";
    public static final String VISIBLE = "visible";
    public static final String BUTTON_VISUAL_TYPE = "buttonVisualType";
    public static final String DESCRIBING_PROPERTY_ID = "describingPropId";
    public static final String CONFIG = "mConfig";
    /**
     * Filled in by the database on insert and 0 before that. hashCode and equals depend only on
     * this value.
     */
    @DatabaseField(allowGeneratedIdInsert = true, columnName = ID, generatedId = true, index = true)
    private int mId;
    //    colors
    @DatabaseField
    private ColorPalette mBackgroundColor;
    @DatabaseField
    private ColorPalette mTextColor;
    //    positions and Sizes
    @DatabaseField
    private String mCoordsJson;
    @DatabaseField
    private String mCoordsVerticalJson;
    @DatabaseField
    private String mSizeJson;
    /**
     * These Points have no column of their own. onRestore rebuilds them from the JSON columns and
     * onSave writes them back, so they are null on a freshly loaded row until onRestore runs.
     */
    private Point mCoords;
    private Point mCoordsVertical;
    private Point mSize;


    // icons/texts
    @DatabaseField
    private int mImage;
    /**
     * Has no column and is set only by the first constructor, so rows loaded from the database
     * hold 0.
     */
    private int mTextSize;
    @DatabaseField
    private String mText;

    // other params
    @DatabaseField
    private String mDescription;
    @DatabaseField
    private String mRelativeText;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Action mAction;
    @DatabaseField
    private ButtonType mType;
    @DatabaseField(columnName = CONFIG, foreign = true, foreignAutoRefresh = true, index = true)
    private PexesoScreenConfig mConfig;
    @DatabaseField
    private boolean mCanDrag;
    /**
     * The column default of 1 makes rows without a value load as visible. isVisible can still
     * return false when day restrictions apply.
     */
    @DatabaseField(columnName = VISIBLE, defaultValue = "1")
    private boolean mVisible = true;
    /**
     * isVisible reads this as seven colon-separated flags with Monday first, for example
     * "1:1:1:1:1:0:0". mTimeFrom and mTimeTo each hold seven comma-separated "HH:mm" entries in
     * the same day order.
     */
    @DatabaseField
    private String mDny;
    @DatabaseField
    private String mTimeFrom;
    @DatabaseField
    private String mTimeTo;
    @DatabaseField
    private String reservation;
    @DatabaseField
    private int favourite;
    @DatabaseField(columnName = BUTTON_VISUAL_TYPE, defaultValue = "0")
    private int mButtonVisualType;
    @DatabaseField(columnName = DESCRIBING_PROPERTY_ID, defaultValue = "0")
    private int mDescribingPropertyId;
    /**
     * Gets an explicit column name and a default of 0, so rows without a value load with no day
     * restriction.
     */
    @DatabaseField(columnName = "mOnlyInDays", defaultValue = "0")
    private boolean mOnlyInDays;
    @DatabaseField
    private boolean mPermanet;
    /**
     * Not persisted. ORMLite-built instances start fully opaque at 1 because the field initializer
     * runs in the no-argument constructor.
     */
    private double mAlpha = 1;
    @DatabaseField
    private boolean mSerializable;

    /**
     * ORMLite builds loaded rows through this constructor. The coordinate and size Points stay
     * null until onRestore parses the JSON columns.
     */
    public PexesoButtonProperties() {
        mButtonVisualType = NORMAL;
    }

    /**
     * Both coordinate JSON columns are filled from the same coords, so a new button starts on the
     * same cell in landscape and vertical layouts. Only mCoords is set in memory, and getCoords
     * falls back to it while mCoordsVertical is null. This is the only constructor that sets
     * mTextSize.
     */
    public PexesoButtonProperties(ColorPalette backgroundColor, ColorPalette textColor, Point coords, Point size, int image, String text, int textSize, String description, ButtonType type, Action action) {
        this.mBackgroundColor = backgroundColor;
        this.mTextColor = textColor;
        this.mCoords = coords;
        this.mSize = size;
        this.mCoordsJson = PexesoButtonProperties.sSerializer.toJson(coords);
        this.mCoordsVerticalJson = PexesoButtonProperties.sSerializer.toJson(coords);
        this.mSizeJson = PexesoButtonProperties.sSerializer.toJson(size);

        this.mText = text;
        this.mTextSize = textSize;
        this.mImage = image;
        this.mAction = action;
        this.mType = type;
        this.mDescription = description;
        this.mCanDrag = true;
        this.mRelativeText = "";
    }

    /**
     * Same as the previous constructor but without a text size, which therefore stays 0. Dragging
     * is enabled and the relative text starts as an empty string rather than null.
     */
    public PexesoButtonProperties(ColorPalette backgroundColor, ColorPalette textColor, Point coords, Point size, int image, String text, String description, ButtonType type, Action action) {
        this.mBackgroundColor = backgroundColor;
        this.mTextColor = textColor;
        this.mCoords = coords;
        this.mSize = size;
        this.mCoordsJson = PexesoButtonProperties.sSerializer.toJson(coords);
        this.mCoordsVerticalJson = PexesoButtonProperties.sSerializer.toJson(coords);
        this.mSizeJson = PexesoButtonProperties.sSerializer.toJson(size);

        this.mText = text;
        this.mImage = image;
        this.mAction = action;
        this.mType = type;
        this.mDescription = description;
        this.mCanDrag = true;
        this.mRelativeText = "";

    }

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public boolean ismOnlyInDays() {
        return mOnlyInDays;
    }

    public void setmOnlyInDays(boolean mOnlyInDays) {
        this.mOnlyInDays = mOnlyInDays;
    }

    public String getmDny() {
        return mDny;
    }

    public void setmDny(String mDny) {
        this.mDny = mDny;
    }

    public String getmTimeFrom() {
        return mTimeFrom;
    }

    public void setmTimeFrom(String mTimeFrom) {
        this.mTimeFrom = mTimeFrom;
    }

    public String getmTimeTo() {
        return mTimeTo;
    }

    public void setmTimeTo(String mTimeTo) {
        this.mTimeTo = mTimeTo;
    }

    public String getReservation() {
        return reservation;
    }

    public void setReservation(String reservation) {
        this.reservation = reservation;
    }

    public boolean ismPermanet() {
        return mPermanet;
    }

    public void setmPermanet(boolean mPermanet) {
        this.mPermanet = mPermanet;
    }

    /**
     * Lets the caller choose whether the button can be dragged; clone uses this constructor.
     */
    public PexesoButtonProperties(ColorPalette backgroundColor, ColorPalette textColor, Point coords, Point size, int image, String text, String description, ButtonType type, Action action, boolean canDrag) {
        this.mBackgroundColor = backgroundColor;
        this.mTextColor = textColor;
        this.mCoords = coords;
        this.mSize = size;
        this.mCoordsJson = PexesoButtonProperties.sSerializer.toJson(coords);
        this.mCoordsVerticalJson = PexesoButtonProperties.sSerializer.toJson(coords);
        this.mSizeJson = PexesoButtonProperties.sSerializer.toJson(size);

        this.mText = text;
        this.mImage = image;
        this.mAction = action;
        this.mType = type;
        this.mDescription = description;
        this.mRelativeText = "";
        this.mCanDrag = canDrag;
    }

    /**
     * Same setup as the others, with dragging always enabled and the permanent flag taken from the
     * arguments.
     */
    public PexesoButtonProperties(ColorPalette mBackgroundColor, ColorPalette mTextColor, Point mCoords, Point mSize, int mImage, String mText, String mDescription, ButtonType mType, boolean mPermanet, Action mAction) {
        this.mBackgroundColor = mBackgroundColor;
        this.mTextColor = mTextColor;
        this.mCoords = mCoords;
        this.mSize = mSize;
        this.mCoordsJson = PexesoButtonProperties.sSerializer.toJson(mCoords);
        this.mCoordsVerticalJson = PexesoButtonProperties.sSerializer.toJson(mCoords);
        this.mSizeJson = PexesoButtonProperties.sSerializer.toJson(mSize);

        this.mText = mText;
        this.mImage = mImage;
        this.mAction = mAction;
        this.mType = mType;
        this.mDescription = mDescription;
        this.mCanDrag = true;
        this.mPermanet = mPermanet;
        this.mRelativeText = "";
    }

    /**
     * The only constructor that takes the relative text from the caller instead of setting it to
     * an empty string.
     */
    public PexesoButtonProperties(ColorPalette mBackgroundColor, ColorPalette mTextColor, Point mCoords, Point mSize, int mImage, String mText, String mDescription, String mRelativeText, ButtonType mType, Action mAction) {
        this.mBackgroundColor = mBackgroundColor;
        this.mTextColor = mTextColor;
        this.mCoords = mCoords;
        this.mSize = mSize;
        this.mCoordsJson = PexesoButtonProperties.sSerializer.toJson(mCoords);
        this.mCoordsVerticalJson = PexesoButtonProperties.sSerializer.toJson(mCoords);
        this.mSizeJson = PexesoButtonProperties.sSerializer.toJson(mSize);

        this.mText = mText;
        this.mImage = mImage;
        this.mAction = mAction;
        this.mType = mType;
        this.mDescription = mDescription;
        this.mCanDrag = true;
        this.mRelativeText = mRelativeText;
    }

    /**
     * Only the Action is deep-copied. The colour palettes and Point objects are shared with the
     * original, so changing a shared Point in place moves both buttons. Any exception, including a
     * null mAction, makes the method return null, so callers must check the result.
     */
    @Override
    public PexesoButtonProperties clone() {
        try {
            return new PexesoButtonProperties(mBackgroundColor, mTextColor, mCoords, mSize, mImage, mText, mDescription, mType, mAction.clone(), mCanDrag);
        } catch (Exception e) {
            return null;
        }
    }

    public int getButtonVisualType() {
        return mButtonVisualType;
    }

    public void setButtonVisualType(int buttonVisualType) {
        this.mButtonVisualType = buttonVisualType;
    }

    /**
     * @return id of the property describing this button
     */
    public int getDescribingPropertyId() {
        return mDescribingPropertyId;
    }

    /**
     * @param describingPropertyId id of the property describing this button
     */
    public void setDescribingPropertyId(int describingPropertyId) {
        this.mDescribingPropertyId = describingPropertyId;
    }

    public String getRelativeText() {
        return mRelativeText;
    }

    public void setRelativeText(String mRelativeText) {
        this.mRelativeText = mRelativeText;
    }

    /**
     * With mOnlyInDays set, the button shows only when today's flag in mDny is "1" and the current
     * time falls inside that day's window; only then is the stored flag returned. For example,
     * with mDny "1:0:0:0:0:0:0", mTimeFrom "08:00,…" and mTimeTo "17:00,…", on a Monday at 09:30
     * the check passes and mVisible is returned. On a Tuesday the method returns false whatever
     * mVisible holds.
     */
    public boolean isVisible() {
        if (ismOnlyInDays()) {
            // The English locale keeps the day name matching the case labels whatever the device
            // language is.
            String date = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(Calendar.getInstance().getTime());
            // Index 0 is Monday and 6 is Sunday. The same index picks the time entry through
            // getTimeForThisDay, so all three strings need seven entries.
            String[] dny = getmDny().split(":");


            switch (date) {
                case "Monday":
                    if (dny[0].equals("1")) {
                        if (amIInTime(getTimeForThisDay(getmTimeFrom(), 0), getTimeForThisDay(getmTimeTo(), 0))) {
                            return mVisible;
                        }
                    }
                    break;
                case "Tuesday":
                    if (dny[1].equals("1")) {
                        if (amIInTime(getTimeForThisDay(getmTimeFrom(), 1), getTimeForThisDay(getmTimeTo(), 1))) {
                            return mVisible;
                        }
                    }
                    break;
                case "Wednesday":
                    if (dny[2].equals("1")) {
                        if (amIInTime(getTimeForThisDay(getmTimeFrom(), 2), getTimeForThisDay(getmTimeTo(), 2))) {
                            return mVisible;
                        }
                    }
                    break;
                case "Thursday":
                    if (dny[3].equals("1")) {
                        if (amIInTime(getTimeForThisDay(getmTimeFrom(), 3), getTimeForThisDay(getmTimeTo(), 3))) {
                            return mVisible;
                        }
                    }
                    break;
                case "Friday":
                    if (dny[4].equals("1")) {
                        if (amIInTime(getTimeForThisDay(getmTimeFrom(), 4), getTimeForThisDay(getmTimeTo(), 4))) {
                            return mVisible;
                        }
                    }
                    break;
                case "Saturday":
                    if (dny[5].equals("1")) {
                        if (amIInTime(getTimeForThisDay(getmTimeFrom(), 5), getTimeForThisDay(getmTimeTo(), 5))) {
                            return mVisible;
                        }
                    }
                    break;
                case "Sunday":
                    if (dny[6].equals("1")) {
                        if (amIInTime(getTimeForThisDay(getmTimeFrom(), 6), getTimeForThisDay(getmTimeTo(), 6))) {
                            return mVisible;
                        }
                    }
                    break;
            }
            // Reached when today is not flagged or the current time is outside the window.
            return false;
        } else {
            return mVisible;
        }
    }

    public void setVisible(boolean visible) {
        this.mVisible = visible;
    }

    public double getAlpha() {
        return mAlpha;
    }

    public void setAlpha(double alpha) {
        this.mAlpha = alpha;
    }

    /**
     * Returns the palette object itself, while getBackgroundColor resolves it to a colour int.
     */
    public ColorPalette getBackgroundColorRAW() {
        return mBackgroundColor;
    }

    public boolean canDrag() {
        return mCanDrag;
    }

    public boolean isSerializable() {
        return mSerializable;
    }

    public void setSerializable(boolean serializable) {
        this.mSerializable = serializable;
    }

    public void setCanDrag(boolean canDrag) {
        this.mCanDrag = canDrag;
    }

    public String getDescription() {
        return mDescription;
    }

    public ButtonType getType() {
        return mType;
    }

    public Action getAction() {
        return mAction;
    }

    /**
     * Dereferences the palette, so a null background throws a NullPointerException.
     */
    public int getBackgroundColor() {
        return mBackgroundColor.getColor();
    }

    public void setBackgroundColor(ColorPalette backgroundColor) {
        this.mBackgroundColor = backgroundColor;
    }

    public ColorPalette getTextColor() {
        return mTextColor;
    }

    public void setTextColor(ColorPalette textColor) {
        this.mTextColor = textColor;
    }

    /**
     * Returns the vertical slot only for the SHOP app type when the screen orientation matches
     * PexesoActivity.ORIANTATION, and the landscape slot otherwise. When the chosen slot is null,
     * it takes the other slot's reference and keeps it.
     */
    public Point getCoords() {

        if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION) && PrefUtils.getAppType() == AppType.SHOP) {
            if (mCoordsVertical == null) {
                // Assigns the same Point object, not a copy, so both fields then refer to one
                // instance until a setter replaces one of them.
                mCoordsVertical = mCoords;
            }
            return mCoordsVertical;
        } else {
            if (mCoords == null){
                mCoords = mCoordsVertical;
            }
            return mCoords;
        }
    }

    /**
     * Uses the same orientation test and fallback as getCoords, so it returns the slot for the
     * current mode.
     */
    public Point getCoordsVertical() {
        if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION) && PrefUtils.getAppType() == AppType.SHOP) {
            if (mCoordsVertical == null) {
                mCoordsVertical = mCoords;
            }
            return mCoordsVertical;
        } else {
            if (mCoords == null){
                mCoords = mCoordsVertical;
            }
            return mCoords;
        }
    }

    /**
     * Converts the grid column into pixels by multiplying by the raster's x. For example, coords
     * (3, 2) with a raster of (40, 30) gives x = 120, and getY gives 60. Throws if both coordinate
     * slots are null.
     */
    public int getX() {
        if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION) && PrefUtils.getAppType() == AppType.SHOP) {
            if (mCoordsVertical == null) {
                mCoordsVertical = mCoords;
            }
            return mCoordsVertical.x * Coordinator.i().getRaster().x;
        } else {
            if (mCoords == null){
                mCoords = mCoordsVertical;
            }
            return mCoords.x * Coordinator.i().getRaster().x;
        }
    }

    public int getY() {
        if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION) && PrefUtils.getAppType() == AppType.SHOP) {
            if (mCoordsVertical == null) {
                mCoordsVertical = mCoords;
            }
            return mCoordsVertical.y * Coordinator.i().getRaster().y;
        } else {
            if (mCoords == null){
                mCoords = mCoordsVertical;
            }
            return mCoords.y * Coordinator.i().getRaster().y;
        }
    }

    /**
     * Uses the same branch and arithmetic as getX, so in any given mode both return the same
     * value.
     */
    public int getXVertical() {
        if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION) && PrefUtils.getAppType() == AppType.SHOP) {
            if (mCoordsVertical == null) {
                mCoordsVertical = mCoords;
            }
            return mCoordsVertical.x * Coordinator.i().getRaster().x;
        } else {
            if (mCoords == null){
                mCoords = mCoordsVertical;
            }
            return mCoords.x * Coordinator.i().getRaster().x;
        }
    }

    public int getYVertical() {
        if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION) && PrefUtils.getAppType() == AppType.SHOP) {
            if (mCoordsVertical == null) {
                mCoordsVertical = mCoords;
            }
            return mCoordsVertical.y * Coordinator.i().getRaster().y;
        } else {
            if (mCoords == null){
                mCoords = mCoordsVertical;
            }
            return mCoords.y * Coordinator.i().getRaster().y;
        }
    }

    /**
     * Size is also in grid cells. For example, the onRestore fallback size (4, 4) with a raster of
     * (40, 30) gives 160 by 120 pixels.
     */
    public int getWidth() {
        return mSize.x * Coordinator.i().getRaster().x;
    }

    public int getHeight() {
        return mSize.y * Coordinator.i().getRaster().y;
    }

    /**
     * Writes only the slot for the current mode and refreshes its JSON column at the same time, so
     * a save without onSave still stores the new position.
     */
    public void setCoords(Point coords) {
        if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION) && PrefUtils.getAppType() == AppType.SHOP) {
            mCoordsVertical = coords;
            mCoordsVerticalJson = sSerializer.toJson(coords);
        } else {
            mCoords = coords;
            mCoordsJson = sSerializer.toJson(coords);
        }

    }

    /**
     * Uses the same mode test as setCoords and writes the same slot it would.
     */
    public void setCoordsVertical(Point coords) {
        if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION) && PrefUtils.getAppType() == AppType.SHOP) {
            mCoordsVertical = coords;
            mCoordsVerticalJson = sSerializer.toJson(coords);
        } else {
            mCoords = coords;
            mCoordsJson = sSerializer.toJson(coords);
        }

    }

    public Point getSize() {
        return mSize;
    }

    /**
     * Keeps mSizeJson in step with the Point so the persisted size matches immediately.
     */
    public void setSize(Point size) {
        this.mSize = size;
        this.mSizeJson = sSerializer.toJson(size);
    }

    public int getImage() {
        return mImage;
    }

    public void setImage(int image) {
        this.mImage = image;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public int getId() {
        return mId;
    }

    /**
     * The id of this properties row, under the name the entities use for their button.
     */
    public int getButtonPropertiesId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setAction(Action action) {
        this.mAction = action;
    }

    public void setType(ButtonType type) {
        this.mType = type;
    }

    public PexesoScreenConfig getConfig() {
        return mConfig;
    }

    public void setConfig(PexesoScreenConfig config) {
        this.mConfig = config;
    }

    /**
     * Two instances are equal when their database ids match. All unsaved instances have id 0 and
     * therefore compare equal to each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PexesoButtonProperties))
            return false;
        PexesoButtonProperties object = (PexesoButtonProperties) o;
        return hashCode() == object.hashCode();
    }

    /**
     * Uses the id alone, consistent with equals.
     */
    @Override
    public int hashCode() {
        return getId();
    }

    /**
     * Parses only Points that are still null, so calling it again does not overwrite coordinates
     * changed in memory.
     */
    @Override
    public void onRestore() {
        try {
            if (mSize == null) {
                try {
                    mSize = sSerializer.fromJson(mSizeJson, Point.class);

                } catch (JsonSyntaxException ex) {
                    // Malformed size JSON falls back to a 4 by 4 cell button.
                    mSize = new Point(4, 4);
                }

            }
            // Both coordinate slots are parsed only inside this branch, so mCoordsVertical is
            // filled only when mCoords was still null. Malformed JSON puts the button at cell (0,
            // 0).
            if (mCoords == null) {
                try {
                    mCoords = sSerializer.fromJson(mCoordsJson, Point.class);

                } catch (JsonSyntaxException ex) {
                    mCoords = new Point(0, 0);
                }
                try {
                    mCoordsVertical = sSerializer.fromJson(mCoordsVerticalJson, Point.class);

                } catch (JsonSyntaxException ex) {
                    mCoordsVertical = new Point(0, 0);
                }
            }

            // Runs after the Points are parsed. Any Exception or Error here or above is swallowed,
            // leaving whatever was parsed so far in place.
            mAction.onRestore();
        } catch (Exception | Error e) {

        }
    }

    /**
     * Must run before the row is written, because the JSON columns are what the database actually
     * stores for position and size.
     */
    @Override
    public void onSave() {
        try {
            // Stamps the current app type from PrefUtils only when none is set yet, so an existing
            // value is kept.
            if (mAppType == null) {
                this.mAppType = PrefUtils.getAppType();
            }
            // Re-serialising here captures changes made directly to the Point objects, which the
            // setters would not see.
            mSizeJson = sSerializer.toJson(mSize);
            mCoordsJson = sSerializer.toJson(mCoords);
            mCoordsVerticalJson = sSerializer.toJson(mCoordsVertical);

            // Saved after the JSON fields, so an exception here, for example from a null mAction,
            // is swallowed after the coordinates are already refreshed.
            mAction.onSave();
        } catch (Exception ignored) {

        }
    }

    public boolean isPriceListItemButton() {
        return mButtonVisualType == ITEM;
    }

    public boolean isBillButton() {
        return mButtonVisualType == BILL;
    }

    public boolean isGroupButton() {
        return mButtonVisualType == GROUP;
    }

    @Override
    public String toString() {
        return "PexesoButtonProperties{" +
                "mId=" + mId +
                ", mBackgroundColor=" + mBackgroundColor +
                ", mTextColor=" + mTextColor +
                ", mCoordsJson='" + mCoordsJson + '\'' +
                ", mCoordsVertcalJson='" + mCoordsVerticalJson + '\'' +
                ", mSizeJson='" + mSizeJson + '\'' +
                ", mCoords=" + mCoords +
                ", mSize=" + mSize +
                ", mImage=" + mImage +
                ", mText='" + mText + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mRelativeText='" + mRelativeText + '\'' +
                ", mAction=" + mAction +
                ", mType=" + mType +
                ", mConfig=" + mConfig +
                ", mCanDrag=" + mCanDrag +
                ", mVisible=" + mVisible +
                ", mButtonVisualType=" + mButtonVisualType +
                ", mDescribingPropertyId=" + mDescribingPropertyId +
                ", mAlpha=" + mAlpha +
                ", mSerializable=" + mSerializable +
                '}';
    }

    /**
     * Builds today's date at the given start and end hours and minutes, and tests whether now lies
     * strictly between them or exactly on either bound. A window that crosses midnight, such as
     * "22:00" to "02:00", has its end before its start on the same day and so never matches. A
     * time without a colon or with non-numeric parts throws.
     */
    private boolean amIInTime(String zacatekCasuP, String konecCasuP) {
        String[] zacatekCasu = zacatekCasuP.split(":");
        String[] konecCasu = konecCasuP.split(":");

        Date currentTime = new Date();

        // getYear returns years since 1900 and this constructor expects the same offset, so
        // today's date carries over unchanged; only the hour and minute come from the string.
        Date timeFrom = new Date(currentTime.getYear(), currentTime.getMonth(), currentTime.getDate(),
                Integer.parseInt(zacatekCasu[0]), Integer.parseInt(zacatekCasu[1]));
        Date timeTo = new Date(currentTime.getYear(), currentTime.getMonth(), currentTime.getDate(),
                Integer.parseInt(konecCasu[0]), Integer.parseInt(konecCasu[1]));
        // The && binds tighter than ||, so the equality tests apply on their own and are not
        // limited by the range check.
        return currentTime.after(timeFrom) && currentTime.before(timeTo) || currentTime.equals(timeFrom) || currentTime.equals(timeTo);
    }

    /**
     * Picks one "HH:mm" entry from the comma-separated list, for example index 2 of
     * "08:00,08:00,09:00,08:00,08:00,10:00,10:00" gives "09:00" for Wednesday. Fewer than seven
     * entries throws for the later days.
     */
    private String getTimeForThisDay(String timeF, int day) {
        String[] tmpCasy = timeF.split(",");
        return tmpCasy[day];
    }

    /**
     * Flattens the state into a map keyed mostly by field name, with colours as resolved ints,
     * Points split into separate x and y keys, and the action and type stored as strings.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> tmpMap = new HashMap<>();
        tmpMap.put("mId", this.mId);

        // Each dereference of a field that may be null is wrapped on its own, so a missing colour,
        // Point, action or type leaves out just that key instead of aborting the whole map.
        try {
            tmpMap.put("mBackgroundColor", this.mBackgroundColor.getColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tmpMap.put("mTextColor", this.mTextColor.getColor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        tmpMap.put("mCoordsJson", this.mCoordsJson);
        try {
            tmpMap.put("mCoordsx", this.mCoords.x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tmpMap.put("mCoordsy", this.mCoords.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tmpMap.put("mSizex", this.mSize.x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tmpMap.put("mSizey", this.mSize.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tmpMap.put("mCoordsVerticalx", this.mCoordsVertical.x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tmpMap.put("mCoordsVerticaly", this.mCoordsVertical.y);
        } catch (Exception e) {

        }
        try {
            tmpMap.put("mCoordsVerticalJson", this.mCoordsVerticalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Primitive and String fields are added without a guard; null strings become null values
        // in the map.
        tmpMap.put("mImage", this.mImage);
        tmpMap.put("mTextSize", this.mTextSize);
        tmpMap.put("mText", this.mText);
        tmpMap.put("mDescription", this.mDescription);
        tmpMap.put("mRelativeText", this.mRelativeText);
        try {
            tmpMap.put("mAction", this.mAction.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tmpMap.put("mType", this.mType.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        tmpMap.put("mCanDrag", this.mCanDrag);
        tmpMap.put("mVisible", this.mVisible);
        tmpMap.put("mButtonVisualType", this.mButtonVisualType);

        tmpMap.put("mDescribingPropertyId", this.mDescribingPropertyId);

        tmpMap.put("mAlpha", this.mAlpha);
        tmpMap.put("mSerializable", this.mSerializable);
        tmpMap.put("mPermanet", this.mPermanet);
        tmpMap.put("reservation", this.reservation);
        tmpMap.put("mOnlyInDays", this.mOnlyInDays);
        tmpMap.put("mDny", this.mDny);
        tmpMap.put("mTimeFrom", this.mTimeFrom);
        tmpMap.put("mTimeTo", this.mTimeTo);
        tmpMap.put("favourite", this.favourite);

        return tmpMap;
    }

    public boolean isFavourite() {
        return true;
    }
}
