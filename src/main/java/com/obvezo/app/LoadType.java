/*
 * Callers pick one value per request; the enum carries nothing beyond its three names.
 */
package com.obvezo.app;

/**
 * Why a page loads: the first page, the next page, or a reload of what is shown.
 */
public enum LoadType {
    New, More, Refresh
}
