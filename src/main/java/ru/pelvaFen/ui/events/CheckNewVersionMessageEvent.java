package ru.pelvaFen.ui.events;

/**
 * Posted once the sections answer stored the server's app version.
 */
public class CheckNewVersionMessageEvent {
}
