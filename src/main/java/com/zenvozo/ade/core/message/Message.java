package com.zenvozo.ade.core.message;

import com.zenvozo.ade.core.ADE;

/**
 * A message for the user: a title and a description, given as string resources.
 */
public class Message {
    private final String title;
    private final String description;

    public Message(int titleId, int descriptionId) {
        this.title = ADE.getString(titleId);
        this.description = ADE.getString(descriptionId);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
