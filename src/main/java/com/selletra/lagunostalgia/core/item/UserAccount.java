/*
 * Holds the logged-in account's id, name, email and phone as plain strings. The id is fixed by the
 * constructor, while name, email and phone have setters, so profile edits change this same object.
 * It is Serializable, so it can go into an Intent extra whole.
 */
package com.selletra.lagunostalgia.core.item;

import java.io.Serializable;

/**
 * The logged-in user of the song server (OnlineConfig.currentUser).
 */
public class UserAccount implements Serializable {

    private String id, name, email, phone;

    public UserAccount(String id, String name, String email, String phone) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    /**
     * There is no setter, so the id is always the one given to the constructor.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
