package cz.pelraren.pexeso.core.database.entity.storage;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A supplier of stock goods.
 */
@DatabaseTable
public class Supplier extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String name;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String ic;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String dic;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String adress;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String city;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String psc;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String phone;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String email;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String web;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String contactPerson;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String account;

    public Supplier() {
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

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getDic() {
        return dic;
    }

    public void setDic(String dic) {
        this.dic = dic;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPsc() {
        return psc;
    }

    public void setPsc(String psc) {
        this.psc = psc;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Firestore form: the field names are the keys; dates go out as "yyyy-MM-dd HH:mm:ss" text,
     * amounts as doubles and enums as their names. A null value drops only its own key.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("ic", ic);
        map.put("dic", dic);
        map.put("adress", adress);
        map.put("city", city);
        map.put("psc", psc);
        map.put("phone", phone);
        map.put("email", email);
        map.put("web", web);
        map.put("contactPerson", contactPerson);
        map.put("account", account);
        putBaseFB(map);
        return map;
    }
}
