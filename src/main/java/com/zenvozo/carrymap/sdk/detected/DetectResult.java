package com.zenvozo.carrymap.sdk.detected;

/**
 * What a layer found at a map point.
 */
public interface DetectResult {
}
