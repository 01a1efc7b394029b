/*
 * Holds one payment claim whose identity is its id alone. setUser is the only setter, so a user
 * can be attached after the other fields have arrived.
 */
package com.obvezo.application.bean;

/** A membership payment claim and its handling (status 0 unhandled, 1 handled, 2 invalid). */
public class Order {
    private long id;
    private User user;
    private String payName;
    private String orderNumber;
    private double price;
    private String remarks;
    private int status;
    private long createTime;
    private long doneTime;

    public long getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getPayName() {
        return payName;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public double getPrice() {
        return price;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDoneTime() {
        return doneTime;
    }

    @Override
    public boolean equals(Object o) {
        // Every field but id is ignored, so a copy reloaded with a new status equals its older
        // copy in lists and sets.
        return o instanceof Order && ((Order) o).id == id;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the high and low 32 bits together, so id 5 gives 5; like equals, it
        // uses id alone.
        return Long.hashCode(id);
    }
}
