/*
 * Stand-in for SwipeMenuExpandableListView (com.baoyz, not served here): fills the swipe menu of
 * a group row and of a child row.
 */
package com.baoyz.expandablelistview;

import com.baoyz.swipemenulistview.SwipeMenu;

public interface SwipeMenuExpandableCreator {
    void createGroup(SwipeMenu menu);

    void createChild(SwipeMenu menu);
}
