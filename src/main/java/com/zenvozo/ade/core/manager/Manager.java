package com.zenvozo.ade.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.ade.core.ADE;

/**
 * Base of the managers: a context, its strings and a preferences file of the manager's own.
 */
public class Manager {
    private final Context context;

    public Manager() {
        this(ADE.getContext());
    }

    public Manager(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected String getString(int id) {
        return context.getString(id);
    }

    /** A private preferences file named after the manager's class. */
    protected SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }
}
