package cz.pelraren.pexeso.core.database.entity.bill;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;
import cz.pelraren.pexeso.core.utils.api.AppType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A room of the restaurant (a set of tables); the screen of its bills is id + 10 000.
 */
@DatabaseTable
public class Section extends DBTable implements Serializable, Parcelable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    public Section() {
    }

    public static class SectionBuilder {
        private String name;
        private AppType appType;

        public static SectionBuilder newBuilder() {
            return new SectionBuilder();
        }

        public SectionBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public SectionBuilder withAppType(AppType appType) {
            this.appType = appType;
            return this;
        }

        public Section build() {
            Section section = new Section();
            section.name = name;
            section.mAppType = appType;
            return section;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        putBaseFB(map);
        return map;
    }

    /** Handed to BillNewFragment in its arguments: id, name and app type. */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(mAppType == null ? null : mAppType.name());
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            Section section = new Section();
            section.id = in.readInt();
            section.name = in.readString();
            String appType = in.readString();
            section.mAppType = appType == null ? null : AppType.valueOf(appType);
            return section;
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
