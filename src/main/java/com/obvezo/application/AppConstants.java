/*
 * Holds the backend API and web base URLs, picking release hosts or local network hosts through
 * isRelease(), which always returns true.
 */
package com.obvezo.application;

public interface AppConstants {

    static boolean isRelease() {
        return true;
    }

    // the system property obvezo.apiUrl points the app at the backend stand-in on this machine
    String apiUrl = System.getProperty("obvezo.apiUrl", isRelease() ? "https://api.app.example" : "http://192.168.20.233:8011");
    String webUrl = isRelease() ? "https://app.example" : "http://192.168.20.233:8012";

}
