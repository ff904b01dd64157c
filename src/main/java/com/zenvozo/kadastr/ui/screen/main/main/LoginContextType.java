package com.zenvozo.kadastr.ui.screen.main.main;

/**
 * What a login was started for, and so what the menu shows once it succeeds.
 */
public enum LoginContextType {
    None, Excerpts, Account
}
