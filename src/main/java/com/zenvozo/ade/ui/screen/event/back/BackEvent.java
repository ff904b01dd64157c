package com.zenvozo.ade.ui.screen.event.back;

/**
 * A press of the back button, offered to the screen's back listeners.
 */
public class BackEvent {
}
