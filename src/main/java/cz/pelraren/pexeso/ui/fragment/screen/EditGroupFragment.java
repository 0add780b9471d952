package cz.pelraren.pexeso.ui.fragment.screen;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

/**
 * Edit-UI screen of a group button (action 9 on the orders screen): colour, size and image. The
 * group's own colour follows the button's.
 */
public class EditGroupFragment extends ButtonEditScreen {

    @Override
    protected void beforeStore(PexesoButtonProperties props) {
        Group group = AppStorage.GroupHandler.getGroup(props.getDescribingPropertyId());
        if (group != null && props.getBackgroundColorRAW() != null) {
            group.setColor(props.getBackgroundColorRAW());
            AppStorage.GroupHandler.update(group);
        }
    }
}
