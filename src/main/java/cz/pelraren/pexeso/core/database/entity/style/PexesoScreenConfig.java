package cz.pelraren.pexeso.core.database.entity.style;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.PriceListItem;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One screen of buttons. The buttons are PexesoButtonProperties rows pointing here (column
 * mConfig); the list held here is not a column: it is filled when a screen is assembled and travels
 * in backups.
 */
@DatabaseTable
public class PexesoScreenConfig extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0", index = true)
    private int screenId;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    private List<PexesoButtonProperties> propertiesNonPersistent = new ArrayList<>();

    public PexesoScreenConfig() {
    }

    /**
     * Screen of the buttons of a group's children: superGroupID + 20 000.
     */
    public static int getScreenIdBySuperGroup(Group group) {
        return group.getSuperGroupID() + 20000;
    }

    /**
     * Screen that shows the button of a price-list item: the screen of its group's children,
     * groupID + 20 000.
     */
    public static int getScreenId(PriceListItem item) {
        return item.getGroupID() + 20000;
    }

    /**
     * Removes the button from this screen's in-memory list (same database id).
     */
    public void removeButton(PexesoButtonProperties properties) {
        if (propertiesNonPersistent != null) {
            propertiesNonPersistent.remove(properties);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getScreenId() {
        return screenId;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PexesoButtonProperties> getPropertiesNonPersistent() {
        return propertiesNonPersistent;
    }

    public void setPropertiesNonPersistent(List<PexesoButtonProperties> propertiesNonPersistent) {
        this.propertiesNonPersistent = propertiesNonPersistent;
    }
}
