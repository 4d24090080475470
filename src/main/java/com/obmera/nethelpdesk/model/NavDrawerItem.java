package com.obmera.nethelpdesk.model;

import java.io.Serializable;

/**
 * One row of the navigation drawer: icon, title and an optional counter (AdapterForDrawerItem).
 */
public class NavDrawerItem implements Serializable {

    /**
     * Drawable resource id.
     */
    private int icon;
    private String title;
    /**
     * Text, not an int: TextView.setText(int) would read it as a resource id.
     */
    private String count = "";
    private boolean counterVisibility = false;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public NavDrawerItem(String title, int icon, boolean counterVisibility, String count) {
        this.title = title;
        this.icon = icon;
        this.counterVisibility = counterVisibility;
        this.count = count;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }

    public boolean getCounterVisibility() {
        return counterVisibility;
    }
}
