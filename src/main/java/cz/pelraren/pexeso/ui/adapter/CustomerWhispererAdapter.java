package cz.pelraren.pexeso.ui.adapter;

import android.content.Context;

import java.util.List;

import cz.pelraren.pexeso.core.Entity.CustomersEntity;

/**
 * Customer search bar suggestions: customers whose name, phone or card number contains the
 * typed text.
 */
public class CustomerWhispererAdapter extends FilterAdapter<CustomersEntity> {

    public CustomerWhispererAdapter(Context context, List<CustomersEntity> customers) {
        super(context, customers);
    }

    @Override
    protected String searchText(CustomersEntity customer) {
        return customer.getName() + " " + customer.getPhone() + " " + customer.getKarta();
    }

    @Override
    protected String label(CustomersEntity customer) {
        String phone = customer.getPhone() == null || customer.getPhone().isEmpty() ? "" : "  " + customer.getPhone();
        return customer.getName() + phone;
    }

    @Override
    protected String resultText(CustomersEntity customer) {
        return customer.getName();
    }
}
