package cz.pelraren.pexeso.core.client.storage.entity.DJ;

import java.util.List;

/**
 * One Dáme jídlo order: restaurant, customer, delivery and its sub-orders.
 */
public class DJOrder {

    private String orderId;
    private String restaurantId;
    private boolean takeaway;
    private String deliveryTime;
    private boolean deliveryOnTime;
    private Customer customer;
    private List<Order> orders;

    public String getOrderId() {
        return orderId;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public boolean getTakeaway() {
        return takeaway;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public boolean isDeliveryOnTime() {
        return deliveryOnTime;
    }

    public Customer getCustomer() {
        return customer;
    }

    public List<Order> getOrders() {
        return orders;
    }

    /** The customer of an order. */
    public static class Customer {
        private String name;
        private String deliveryAddress;
        private String phoneNumber;

        public String getName() {
            return name;
        }

        public String getDeliveryAddress() {
            return deliveryAddress;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

}
