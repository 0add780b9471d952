package cz.pelraren.pexeso.core.repo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.shared.repo.vat.VatWrapper;

/**
 * The VAT rates a bill item may get: the stored, not deleted rates of the current app type.
 */
public class VatManagerWrapper {

    @Inject
    public VatManagerWrapper() {
    }

    public List<VAT> getAllSelectable() {
        List<VAT> all = AppStorage.VATHandler.getAll();
        return all == null ? new ArrayList<VAT>() : all;
    }

    /** The first selectable rate with the given value (12 equals 12.00), or null. */
    public VAT getSelectableByValue(BigDecimal value) {
        for (VAT vat : getAllSelectable()) {
            if (vat.getVat() != null && value != null && vat.getVat().compareTo(value) == 0) {
                return vat;
            }
        }
        return null;
    }

    /** Every selectable rate with the given value, as wrappers. */
    public List<VatWrapper> getAllWrappersByValue(BigDecimal value) {
        List<VatWrapper> wrappers = new ArrayList<>();
        for (VAT vat : getAllSelectable()) {
            if (vat.getVat() != null && value != null && vat.getVat().compareTo(value) == 0) {
                wrappers.add(new VatWrapper(vat.getId(), vat.getName(), vat.getVat()));
            }
        }
        return wrappers;
    }
}
