package com.zenvozo.carrymap.sdk;

/**
 * Marker of the value formats (domains) of a field.
 */
public interface IValueFormat {
}
