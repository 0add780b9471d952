package cz.pelraren.pexeso.core.Entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import cz.pelraren.pexeso.core.database.entity.user.WorkShift;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;

/**
 * Statistics of the calculator till for one shift, user or date range: payment sums, sums per VAT
 * rate (overall, paid by card, paid in cash), storno, the net total, and per-group rows. The third
 * rate is stored in the Vat4 fields (the callers fill 1, 2 and 4). The EET sums are filled from
 * the EET records sent in the period.
 */
public class CalStatsEntity {

    private Date from = new Date(0);
    private Date to = new Date(0);
    private WorkShift workShift;

    private BigDecimal total = BigDecimal.ZERO;
    private BigDecimal totalVatless = BigDecimal.ZERO;
    private BigDecimal storno = BigDecimal.ZERO;
    private BigDecimal cash = BigDecimal.ZERO;
    private BigDecimal card = BigDecimal.ZERO;
    private BigDecimal ticket = BigDecimal.ZERO;

    private BigDecimal vat1 = BigDecimal.ZERO;
    private BigDecimal vat2 = BigDecimal.ZERO;
    private BigDecimal vat3 = BigDecimal.ZERO;
    private BigDecimal vat4 = BigDecimal.ZERO;
    private BigDecimal vat1Card = BigDecimal.ZERO;
    private BigDecimal vat2Card = BigDecimal.ZERO;
    private BigDecimal vat3Card = BigDecimal.ZERO;
    private BigDecimal vat4Card = BigDecimal.ZERO;
    private BigDecimal vat1Cash = BigDecimal.ZERO;
    private BigDecimal vat2Cash = BigDecimal.ZERO;
    private BigDecimal vat3Cash = BigDecimal.ZERO;
    private BigDecimal vat4Cash = BigDecimal.ZERO;
    private String vat1Name = "";
    private String vat2Name = "";
    private String vat3Name = "";
    private String vat4Name = "";
    private VAT vat1O;
    private VAT vat2O;
    private VAT vat3O;
    private VAT vat4O;

    private BigDecimal eetVatTotal = BigDecimal.ZERO;
    private BigDecimal eetVat21 = BigDecimal.ZERO;
    private BigDecimal eetVat15 = BigDecimal.ZERO;
    private BigDecimal eetVat10 = BigDecimal.ZERO;
    private BigDecimal eetVat0 = BigDecimal.ZERO;

    private Map<String, CalVatStats> groups = new LinkedHashMap<>();
    private Map<String, CalVatStats> turnoverGroups = new LinkedHashMap<>();

    public CalStatsEntity() {
    }

    private static BigDecimal nz(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public WorkShift getWorkShift() {
        return workShift;
    }

    public void setWorkShift(WorkShift workShift) {
        this.workShift = workShift;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = nz(total);
    }

    public BigDecimal getTotalVatless() {
        return totalVatless;
    }

    public void setTotalVatless(BigDecimal totalVatless) {
        this.totalVatless = nz(totalVatless);
    }

    public BigDecimal getStorno() {
        return storno;
    }

    public void setStorno(BigDecimal storno) {
        this.storno = nz(storno);
    }

    public BigDecimal getCash() {
        return cash;
    }

    public void setCash(BigDecimal cash) {
        this.cash = nz(cash);
    }

    public BigDecimal getCard() {
        return card;
    }

    public void setCard(BigDecimal card) {
        this.card = nz(card);
    }

    public BigDecimal getTicket() {
        return ticket;
    }

    public void setTicket(BigDecimal ticket) {
        this.ticket = nz(ticket);
    }

    public BigDecimal getVat1() {
        return vat1;
    }

    public void setVat1(BigDecimal vat1) {
        this.vat1 = nz(vat1);
    }

    public BigDecimal getVat2() {
        return vat2;
    }

    public void setVat2(BigDecimal vat2) {
        this.vat2 = nz(vat2);
    }

    public BigDecimal getVat3() {
        return vat3;
    }

    public void setVat3(BigDecimal vat3) {
        this.vat3 = nz(vat3);
    }

    public BigDecimal getVat4() {
        return vat4;
    }

    public void setVat4(BigDecimal vat4) {
        this.vat4 = nz(vat4);
    }

    public BigDecimal getVat1Card() {
        return vat1Card;
    }

    public void setVat1Card(BigDecimal vat1Card) {
        this.vat1Card = nz(vat1Card);
    }

    public BigDecimal getVat2Card() {
        return vat2Card;
    }

    public void setVat2Card(BigDecimal vat2Card) {
        this.vat2Card = nz(vat2Card);
    }

    public BigDecimal getVat3Card() {
        return vat3Card;
    }

    public void setVat3Card(BigDecimal vat3Card) {
        this.vat3Card = nz(vat3Card);
    }

    public BigDecimal getVat4Card() {
        return vat4Card;
    }

    public void setVat4Card(BigDecimal vat4Card) {
        this.vat4Card = nz(vat4Card);
    }

    public BigDecimal getVat1Cash() {
        return vat1Cash;
    }

    public void setVat1Cash(BigDecimal vat1Cash) {
        this.vat1Cash = nz(vat1Cash);
    }

    public BigDecimal getVat2Cash() {
        return vat2Cash;
    }

    public void setVat2Cash(BigDecimal vat2Cash) {
        this.vat2Cash = nz(vat2Cash);
    }

    public BigDecimal getVat3Cash() {
        return vat3Cash;
    }

    public void setVat3Cash(BigDecimal vat3Cash) {
        this.vat3Cash = nz(vat3Cash);
    }

    public BigDecimal getVat4Cash() {
        return vat4Cash;
    }

    public void setVat4Cash(BigDecimal vat4Cash) {
        this.vat4Cash = nz(vat4Cash);
    }

    public String getVat1Name() {
        return vat1Name;
    }

    public void setVat1Name(String vat1Name) {
        this.vat1Name = vat1Name;
    }

    public String getVat2Name() {
        return vat2Name;
    }

    public void setVat2Name(String vat2Name) {
        this.vat2Name = vat2Name;
    }

    public String getVat3Name() {
        return vat3Name;
    }

    public void setVat3Name(String vat3Name) {
        this.vat3Name = vat3Name;
    }

    public String getVat4Name() {
        return vat4Name;
    }

    public void setVat4Name(String vat4Name) {
        this.vat4Name = vat4Name;
    }

    public VAT getVat1O() {
        return vat1O;
    }

    public void setVat1O(VAT vat1O) {
        this.vat1O = vat1O;
    }

    public VAT getVat2O() {
        return vat2O;
    }

    public void setVat2O(VAT vat2O) {
        this.vat2O = vat2O;
    }

    public VAT getVat3O() {
        return vat3O;
    }

    public void setVat3O(VAT vat3O) {
        this.vat3O = vat3O;
    }

    public VAT getVat4O() {
        return vat4O;
    }

    public void setVat4O(VAT vat4O) {
        this.vat4O = vat4O;
    }

    public BigDecimal getEetVatTotal() {
        return eetVatTotal;
    }

    public void setEetVatTotal(BigDecimal eetVatTotal) {
        this.eetVatTotal = nz(eetVatTotal);
    }

    public BigDecimal getEetVat21() {
        return eetVat21;
    }

    public void setEetVat21(BigDecimal eetVat21) {
        this.eetVat21 = nz(eetVat21);
    }

    public BigDecimal getEetVat15() {
        return eetVat15;
    }

    public void setEetVat15(BigDecimal eetVat15) {
        this.eetVat15 = nz(eetVat15);
    }

    public BigDecimal getEetVat10() {
        return eetVat10;
    }

    public void setEetVat10(BigDecimal eetVat10) {
        this.eetVat10 = nz(eetVat10);
    }

    public BigDecimal getEetVat0() {
        return eetVat0;
    }

    public void setEetVat0(BigDecimal eetVat0) {
        this.eetVat0 = nz(eetVat0);
    }

    public Map<String, CalVatStats> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, CalVatStats> groups) {
        this.groups = groups == null ? new LinkedHashMap<String, CalVatStats>() : groups;
    }

    public Map<String, CalVatStats> getTurnoverGroups() {
        return turnoverGroups;
    }

    public void setTurnoverGroups(Map<String, CalVatStats> turnoverGroups) {
        this.turnoverGroups = turnoverGroups == null ? new LinkedHashMap<String, CalVatStats>() : turnoverGroups;
    }
}
