package cz.pelraren.pexeso.ui.activity.settings;

import android.os.Bundle;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.Enum.Mode;
import cz.pelraren.pexeso.core.database.entity.bill.Group;
import cz.pelraren.pexeso.core.database.entity.bill.Note;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.PasswordWatcher;
import cz.pelraren.pexeso.core.utils.account.AccountUtils;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.utils.ListScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The master data of one kind, chosen by the Mode in the extra "type": users (with their role),
 * sections, groups of the price list or notes. "Add" above the list and a tap on a row open a
 * dialog that saves the row, or deletes it, through its AppStorage handler: a user's name, PIN
 * (stored hashed, as the login compares it), role and the permission codes the screens check;
 * the others' name.
 */
public class SettingsExtendedActivity extends ListScreenActivity {

    /** The permission codes the screens check, in the order of R.array.user_permissions. */
    private static final int[] PERMISSIONS = {1, 3, 4, 5, 6, 8, 9, 10};
    private static final User.UserRole[] ROLES = {User.UserRole.OWNER, User.UserRole.WAITER};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button add = new Button(this);
        add.setText(R.string.add);
        add.setOnClickListener(v -> edit(null));
        addHeaderView(add);
    }

    @Override
    protected void onRowClick(Row row) {
        edit(row.item);
    }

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

    /** The dialog of a new (null) or stored row. */
    private void edit(final Object item) {
        final Mode mode = (Mode) getIntent().getSerializableExtra("type");
        if (mode == Mode.USERS_FRAGMENT) {
            editUser((User) item);
            return;
        }
        String name = item instanceof Note ? ((Note) item).getNote() : item instanceof Section ? ((Section) item).getName()
                : item instanceof Group ? ((Group) item).getName() : "";
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this)
                .title(item == null ? R.string.add : R.string.edit)
                .positiveText(R.string.ok)
                .input(getString(R.string.name), name, false, (d, input) -> {
                    save(mode, item, input.toString().trim());
                    reload();
                });
        if (item != null) {
            dialog.negativeText(R.string.delete).onNegative((d, which) -> {
                if (item instanceof Note) {
                    AppStorage.NoteHandler.delete((Note) item);
                } else if (item instanceof Section) {
                    AppStorage.SectionHandler.delete((Section) item);
                } else if (item instanceof Group) {
                    AppStorage.GroupHandler.deleteGroup((Group) item);
                }
                reload();
            });
        }
        dialog.show();
    }

    private static void save(Mode mode, Object item, String name) {
        switch (mode) {
            case NOTES_FRAGMENT:
                if (item == null) {
                    AppStorage.NoteHandler.create(new Note.Builder().note(name).build());
                } else {
                    ((Note) item).setNote(name);
                    AppStorage.NoteHandler.createOrUpdate((Note) item);
                }
                break;
            case SECTIONS_FRAGMENT: {
                Section section = item == null ? new Section() : (Section) item;
                section.setName(name);
                AppStorage.SectionHandler.createOrUpdate(section);
                break;
            }
            case GROUPS_FRAGMENT: {
                Group group = item == null ? new Group(name, -1, PrefUtils.getAppType()) : (Group) item;
                group.setName(name);
                AppStorage.GroupHandler.createOrUpdate(group, true);
                break;
            }
            default:
                break;
        }
    }

    /** Name, PIN (kept when left empty on a stored user), role and permissions of a user. */
    private void editUser(final User stored) {
        final User user = stored != null ? stored : new User();
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint(R.string.name);
        name.setText(user.getName());
        form.addView(name);
        final EditText pin = new EditText(this);
        pin.setHint(R.string.user_pin);
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pin.addTextChangedListener(PasswordWatcher.getExistingPasswordTextWatcher(pin, this));
        form.addView(pin);
        final Spinner role = new Spinner(this);
        role.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ROLES));
        role.setSelection(user.getRole() == User.UserRole.OWNER ? 0 : 1);
        form.addView(role);
        String[] labels = getResources().getStringArray(R.array.user_permissions);
        final CheckBox[] allowed = new CheckBox[PERMISSIONS.length];
        for (int i = 0; i < PERMISSIONS.length; i++) {
            allowed[i] = new CheckBox(this);
            allowed[i].setText(labels[i]);
            allowed[i].setChecked(user.getPerm(PERMISSIONS[i]));
            form.addView(allowed[i]);
        }
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this)
                .title(stored == null ? R.string.add : R.string.edit)
                .customView(form, true)
                .positiveText(R.string.ok)
                .onPositive((d, which) -> {
                    String newPin = pin.getText().toString().trim();
                    if (name.getText().toString().trim().isEmpty() || (stored == null && newPin.isEmpty())) {
                        Toast.makeText(this, R.string.no_value, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    user.setName(name.getText().toString().trim());
                    user.setRole((User.UserRole) role.getSelectedItem());
                    for (int i = 0; i < PERMISSIONS.length; i++) {
                        user.setPerm(PERMISSIONS[i], allowed[i].isChecked());
                    }
                    if (!newPin.isEmpty()) {
                        user.setEncryptedPassword(AccountUtils.encryptPassword(newPin));
                    }
                    AppStorage.UserHandler.createOrUpdate(user);
                    reload();
                });
        if (stored != null) {
            dialog.negativeText(R.string.delete).onNegative((d, which) -> {
                AppStorage.UserHandler.delete(stored);
                reload();
            });
        }
        dialog.show();
    }
}
