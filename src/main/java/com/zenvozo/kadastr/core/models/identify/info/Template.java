package com.zenvozo.kadastr.core.models.identify.info;

import java.io.Serializable;

/**
 * An excerpt order template: its name and the page it opens ({cad_num}, {obj_kind},
 * {user_email} filled in); view "external_web" opens it in the outside browser.
 */
public class Template implements Serializable {

    private String name;

    private String url;

    private String view;

    private boolean isClearCookie;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getView() {
        return view;
    }

    public boolean isClearCookie() {
        return isClearCookie;
    }
}
