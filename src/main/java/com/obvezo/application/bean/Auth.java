/*
 * It has no setters, so token and user are filled only by deserialisation and read through the
 * getters.
 */
package com.obvezo.application.bean;

import java.io.Serializable;

/** The backend's answer to a sign-in: the session token and the user. */
public class Auth implements Serializable {
    private String token;
    private User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
