package cz.pelraren.pexeso.core.Entity;

import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.ui.view.button.PexesoButton;

/**
 * A cached screen: its id (sections are offset by 10000, groups by 20000) and the buttons laid
 * out on it.
 */
public class ScreenEntity {

    private int screenId;
    private List<PexesoButton> buttonList = new ArrayList<>();

    public ScreenEntity() {
    }

    public ScreenEntity(int screenId, List<PexesoButton> buttonList) {
        this.screenId = screenId;
        setButtonList(buttonList);
    }

    public int getScreenId() {
        return screenId;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public List<PexesoButton> getButtonList() {
        return buttonList;
    }

    public void setButtonList(List<PexesoButton> buttonList) {
        this.buttonList = buttonList == null ? new ArrayList<PexesoButton>() : buttonList;
    }
}
