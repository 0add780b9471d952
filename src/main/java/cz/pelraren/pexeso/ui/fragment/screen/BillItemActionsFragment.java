/*
 * Entry screen for an amount on one bill item, used to cancel (storno) part of the item or, in add
 * mode, to add to it. onCreateView reads the item id and mode from the arguments, loads the item's
 * price-list entry and its current amount as the cap, and sets a theme background. loadCenter then
 * lays out back, text, confirm and keyboard buttons. Each keypress goes to onKeyboardClicked,
 * which edits the mAmount string and calls redrawTextButtons to rebuild the confirm button with
 * the new parsed amount and echo it to the activity's input.
 */
package cz.pelraren.pexeso.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.base.PexesoBaseFragment;
import cz.pelraren.pexeso.ui.listener.view.KeyboardButtonListener;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonFactory;
import cz.pelraren.pexeso.ui.view.center.CenterPanel;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;
import cz.pelraren.pexeso.ui.view.helper.PointO;

public class BillItemActionsFragment extends PexesoBaseFragment implements KeyboardButtonListener {

	public static final String TAG = "BillItemActionsFragment";
	private static final String DEFAULT_AMOUNT = "0";
	/**
	 * Amount typed so far, kept as text so that keypresses can append or remove digits; it is
	 * reset to "0" whenever it would become empty.
	 */
	private String mAmount;
	/**
	 * Cap for cancel mode, taken from the bill item; it stays 0 if the item is missing or its
	 * amount fails to convert.
	 */
	private double mMaxAmount;
	private int mBillItemId;
	private Mode mMode = Mode.CANCEL_ITEM;
	private PexesoButton mConfirmButton;
	/**
	 * Fixed id set on every rebuilt confirm button, so each rebuild carries the same id into the
	 * button hierarchy update.
	 */
	private final int mConfirmButtonId = -1;

	private PriceListItem mPriceListItem;
	private static final int KEYBOARD_BUTTON_SIZE = 3;

	public BillItemActionsFragment() {
		super();
		mAmount = DEFAULT_AMOUNT;
		mMaxAmount = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		getLeftPaneFragment().setVisible(true);

		Bundle b = getArguments();

		if (b != null) {
			// -1 means no item id was passed; the item lookup and the cap are then skipped.
			mBillItemId = b.getInt("bill_item_id", -1);

			if (mBillItemId != -1) {
				BillItem billItem = AppCache.BillItemHandler.getItem(mBillItemId);
				mPriceListItem = AppCache.PriceListItemHandler.getItem(billItem.getPriceListItemID());
				try {
					mMaxAmount = billItem.getAmount().doubleValue();
				} catch (Exception ignored) {
				}
			}

			// getInt returns 0 when the key is absent, so only an explicit 1 switches to add mode.
			if (b.getInt("bill_item_action_add") == 1)
				mMode = Mode.ADD_ITEM;
		}

		// Themes 0, 2, 3, 4 and 5 get their own background; any other theme uses the global
		// background, replaced by a dark one in shop mode.
		switch (PrefUtils.getTheme()) {

			case 2:
				v.setBackgroundResource(R.color.awis_background);
				break;

			case 4:
				v.setBackgroundResource(R.color.coffe_background);
				break;

			case 3:
				v.setBackgroundResource(R.color.fresh_background);
				break;

			case 5:
				v.setBackgroundResource(R.color.lady_background);
				break;

			case 0:
				v.setBackgroundResource(android.R.color.white);
				break;

			default:
				v.setBackgroundResource(R.color.bg_global);
				if (PrefUtils.isShop()) {
					v.setBackgroundResource(R.color.mdtp_done_disabled_dark);
				}
				break;

		}
		return v;
	}

	@Override
	public int getScreenConfigId() {
		return -1;
	}

	@Override
	protected void loadDefaults() {

	}

	@Override
	protected void loadCenter() {
		float buttonSize = 0.15f;

		ColorPalette colorPalette = ColorPalette.WHITE;

		switch (PrefUtils.getTheme()) {

			case 3:
				colorPalette = ColorPalette.FRESH_GROUP;
				break;


			case 5:
				colorPalette = ColorPalette.LADY_ITEM1;
				break;

			default:
				if (PrefUtils.isShop()) {
					colorPalette = ColorPalette.DARK_GRAY;
				}
				break;

		}

		// Outside shop mode, add mode splits the left column into a half-portion button on top and
		// a back button below it.
		if (mMode == Mode.ADD_ITEM) {
			if (PrefUtils.isShop()) {
				add(PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(0, 0), new Point(4, 8)));
			} else {
				add(PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(0, 4), new Point(4, 4)));
				add(PexesoButtonFactory.newHalfPortionButton(getPexesoActivity(), new Point(0, 0), new Point(4, 4), mBillItemId));
			}
		} else add(PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(0, 0), new Point(4, 8)));

		PexesoButton mTextButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.SOFT_GRAY, new Point(
				0, -4), new Point(8, 4), mPriceListItem
				.getNameOnScreen(), App.getStr(R.string.button_item));
		mTextButton.getStyle().setButtonVisualType(10);
		add(mTextButton);

		// Must run before add(mConfirmButton), because this call is what creates mConfirmButton.
		redrawTextButtons(new Point(0, 0));
		add(mConfirmButton);

		// && binds tighter than ||, so this reads (theme 1 and shop) or theme 5.
		if (PrefUtils.getTheme() == 1 && PrefUtils.isShop() || PrefUtils.getTheme() == 5)
			buttonSize = 0.7f;

		// Tablets put the keypad at x -9, left of the panel; other layouts put it at x 8, on the
		// right.
		if (PrefUtils.isTabletLayout())
			addAll(PexesoButtonFactory.getKeyboardLayout(getPexesoActivity(),
					new Point(-9, -4), KEYBOARD_BUTTON_SIZE, true,
					buttonSize, colorPalette,
					ColorPalette.WHITE));
		else
			addAll(PexesoButtonFactory.getKeyboardLayout(getPexesoActivity(),
					new Point(8, -4), KEYBOARD_BUTTON_SIZE, true,
					buttonSize, colorPalette,
					ColorPalette.WHITE));
	}

	private void redrawTextButtons(Point offset) {
		// Fixed fallback kept if mAmount cannot be parsed as a double.
		double tmpAmount = 2.14748364E09;
		try {
			tmpAmount = Double.parseDouble(mAmount);
		} catch (NumberFormatException e) {

		}
		mConfirmButton = PexesoButtonFactory.newConfirmStornoButton(getPexesoActivity(),
				PointO.add(offset, new Point(4, 0)), new Point(4, 8), mBillItemId, tmpAmount);

		if (mMode == Mode.ADD_ITEM) {
			mConfirmButton.getStyle().getAction().addToBundle("bill_item_action_add", true);
			mConfirmButton.getStyle().setText(getString(R.string.confirm));
		}

		mConfirmButton.getStyle().setId(mConfirmButtonId);
		mHierarchyOfButtons.update(mConfirmButton);
		getPexesoActivity().setTextToInput(mAmount);
	}

	/**
	 * Example: "0" then 5 gives "5"; then -2 gives "-5"; then -1 gives "-", which is reset to "0".
	 * Pressing 0 on "0" leaves it unchanged.
	 */
	@Override
	public void onKeyboardClicked(int value) {
		// -1 is backspace, -2 swaps the sign
		if (value == -1) {
			if (!DEFAULT_AMOUNT.equals(mAmount))
				mAmount = mAmount.substring(0, mAmount.length() - 1);

			if ("".equals(mAmount) || "-".equals(mAmount))
				mAmount = DEFAULT_AMOUNT;
		} else if (value == -2) {
			if (!DEFAULT_AMOUNT.equals(mAmount))
				mAmount = mAmount.startsWith("-") ? mAmount.substring(1) : "-" + mAmount;

			if ("".equals(mAmount))
				mAmount = DEFAULT_AMOUNT;
		} else {

			// Clearing the leading "0" first lets the first nonzero digit replace it rather than
			// follow it.
			if (DEFAULT_AMOUNT.equals(mAmount) && value != 0) {
				mAmount = "";
			}
			if (!(DEFAULT_AMOUNT.equals(mAmount) && value == 0) || ("".equals(mAmount)))
				if (DEFAULT_AMOUNT.equals(mAmount))
					mAmount = String.valueOf(value);
				else
					mAmount += String.valueOf(value);
			// In cancel mode the value is clamped: with a cap of 3.0, typing 7 turns "7" into
			// "3.0", and any further digit clamps back to "3.0" again.
			try {
				if (mMode != Mode.ADD_ITEM)
					if (Double.parseDouble(mAmount) > mMaxAmount) {
						mAmount = String.valueOf(mMaxAmount);
					}
			} catch (NumberFormatException e) {
				// On a parse failure the last character is dropped, reverting to the text before
				// the key.
				mAmount = mAmount.substring(0, mAmount.length() - 1);
			}
		}

		// Passes the panel's current coordinates so that the rebuilt confirm button sits at the
		// same offset as the rest of the layout.
		redrawTextButtons(CenterPanel.mCoords);
	}

	public enum Mode {CANCEL_ITEM, ADD_ITEM}
}
