package cz.pelraren.pexeso.ui.activity.settings;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.Enum.Mode;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.Note;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The master data of one kind, chosen by the Mode in the extra "type": users (with their role),
 * sections, groups of the price list or notes.
 */
public class SettingsExtendedActivity extends ListScreenActivity {

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected List<Row> loadRows() {
        Mode mode = (Mode) getIntent().getSerializableExtra("type");
        List<Row> rows = new ArrayList<>();
        if (mode == null) {
            return rows;
        }
        switch (mode) {
            case USERS_FRAGMENT: {
                List<User> users = AppStorage.UserHandler.getAllWithoutService();
                if (users != null) {
                    for (User user : users) {
                        rows.add(new Row(user.getName(), user.getRole() != null ? user.getRole().name() : "", user));
                    }
                }
                break;
            }
            case SECTIONS_FRAGMENT: {
                List<Section> sections = AppStorage.SectionHandler.getAll();
                if (sections != null) {
                    for (Section section : sections) {
                        rows.add(new Row(section.getName(), "", section));
                    }
                }
                break;
            }
            case GROUPS_FRAGMENT: {
                List<Group> groups = AppStorage.GroupHandler.getAllGroupsThisAppType();
                if (groups != null) {
                    for (Group group : groups) {
                        rows.add(new Row(group.getName(), "", group));
                    }
                }
                break;
            }
            case NOTES_FRAGMENT: {
                List<Note> notes = AppStorage.NoteHandler.getNotes();
                if (notes != null) {
                    for (Note note : notes) {
                        rows.add(new Row(note.getNote(), "", note));
                    }
                }
                break;
            }
            default:
                break;
        }
        return rows;
    }
}
