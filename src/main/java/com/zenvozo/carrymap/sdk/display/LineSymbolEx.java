package com.zenvozo.carrymap.sdk.display;

/**
 * A line symbol with joins.
 */
public abstract class LineSymbolEx extends Symbol {
    public enum JoinType {
        ROUND
    }

    protected LineSymbolEx(long handle) {
        super(handle);
    }
}
