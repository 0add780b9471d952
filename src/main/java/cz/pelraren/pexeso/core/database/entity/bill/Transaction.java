package cz.pelraren.pexeso.core.database.entity.bill;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.pelraren.pexeso.core.database.entity.DBTable;
import cz.pelraren.pexeso.core.database.entity.user.User;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One cash-drawer movement (money put in or taken out): amount, second-currency amount, method
 * and the user who did it.
 */
@DatabaseTable
public class Transaction extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, index = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date time;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amount = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amount_sec = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private BillItem.PaymentMethod method;

    @Expose
    @DatabaseField(foreign = true, columnName = "user")
    private User user;

    @Expose
    @DatabaseField(dataType = DataType.STRING)
    private String note;

    public Transaction() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmountSec() {
        return amount_sec;
    }

    public void setAmountSec(BigDecimal amount_sec) {
        this.amount_sec = amount_sec;
    }

    public BillItem.PaymentMethod getType() {
        return method;
    }

    public void setType(BillItem.PaymentMethod method) {
        this.method = method;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
