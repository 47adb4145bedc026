package ru.pelvaFen.ui.events;

/**
 * Tells the menu to drop its stored sections and fetch them again.
 */
public class RefreshMenu {
}
