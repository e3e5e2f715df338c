package com.zendebex.layout;

/**
 * Name, phone and email are stored as unvalidated strings, and each starts empty, not null.
 */
public final class Contact {

    private String name = "";
    private String phone = "";
    private String email = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

}
