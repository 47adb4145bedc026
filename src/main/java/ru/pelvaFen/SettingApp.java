package ru.pelvaFen;

/**
 * Type of the "settings" variable of the preview layouts. The layouts hold no expressions that read it.
 */
public class SettingApp {
}
