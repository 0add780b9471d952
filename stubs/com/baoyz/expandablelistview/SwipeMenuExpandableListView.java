/*
 * Stand-in for SwipeMenuExpandableListView (com.baoyz, not served here): an ExpandableListView
 * whose rows show their menu when swiped to the left. A click on a menu item calls the listener
 * with the row's group and child position (-1 for a group row) and the item's index; the menu
 * closes unless the listener returns true.
 */
package com.baoyz.expandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;

public class SwipeMenuExpandableListView extends ExpandableListView {

    public interface OnMenuItemClickListenerForExpandable {
        boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index);
    }

    private SwipeMenuExpandableCreator menuCreator;
    private OnMenuItemClickListenerForExpandable menuItemClickListener;
    private PopupWindow openMenu;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuExpandableCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListenerForExpandable listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (downPosition != INVALID_POSITION && -dx > 2 * slop && Math.abs(dy) < Math.abs(dx)) {
                    showMenu(downPosition);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void showMenu(int flatPosition) {
        if (menuCreator == null) {
            return;
        }
        long packed = getExpandableListPosition(flatPosition);
        final int group = getPackedPositionGroup(packed);
        final int child = getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                ? getPackedPositionChild(packed) : -1;
        final SwipeMenu menu = new SwipeMenu(getContext());
        if (child == -1) {
            menuCreator.createGroup(menu);
        } else {
            menuCreator.createChild(menu);
        }
        if (menu.getMenuItems().isEmpty()) {
            return;
        }
        View row = getChildAt(flatPosition - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        if (openMenu != null) {
            openMenu.dismiss();
        }
        LinearLayout bar = new LinearLayout(getContext());
        int width = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setBackground(item.getBackground());
            final int index = i;
            button.setOnClickListener(v -> {
                boolean keepOpen = menuItemClickListener != null
                        && menuItemClickListener.onMenuItemClick(group, child, menu, index);
                if (!keepOpen && openMenu != null) {
                    openMenu.dismiss();
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(item.getWidth(), row.getHeight()));
            width += item.getWidth();
        }
        openMenu = new PopupWindow(bar, width, row.getHeight(), true);
        openMenu.setOutsideTouchable(true);
        openMenu.showAsDropDown(row, row.getWidth() - width, -row.getHeight());
    }
}
