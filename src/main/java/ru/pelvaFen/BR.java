/*
 * Variable ids; the app mapper's BR_KEYS lists their names at these same indexes.
 */
package ru.pelvaFen;

/**
 * Ids of the data-binding variables of the app's layouts, as the data-binding compiler numbers them.
 */
public class BR {
    public static final int _all = 0;

    public static final int settings = 1;
}
