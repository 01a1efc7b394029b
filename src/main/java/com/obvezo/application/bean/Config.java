/*
 * Gson runs the default constructor and with it the field initialiser, so a server config without
 * safe still reads true.
 */
package com.obvezo.application.bean;

import java.io.Serializable;

/**
 * The server's app configuration (kept in Preferences as "config_v2"). {@code safe} lets the online
 * parts (net-book search) show; until a server config says otherwise they do.
 */
public class Config implements Serializable {
    private boolean safe = true;

    public boolean isSafe() {
        return safe;
    }
}
