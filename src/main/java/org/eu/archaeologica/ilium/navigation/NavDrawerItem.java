package org.eu.archaeologica.ilium.navigation;

/**
 * One line of the drawer: either a section header or a row that opens a screen.
 */
public class NavDrawerItem {
    private final String section;
    private final String row;

    private NavDrawerItem(String section, String row) {
        this.section = section;
        this.row = row;
    }

    static NavDrawerItem section(String title) {
        return new NavDrawerItem(title, null);
    }

    static NavDrawerItem row(String title) {
        return new NavDrawerItem(null, title);
    }

    public boolean isRow() {
        return row != null;
    }

    public String getRow() {
        return row;
    }

    public String getSection() {
        return section;
    }
}
