/*
 * A search list entry built from a name and an id. Its title, English title and description
 * getters all return the name, its category and map name are null, and its item type is 3.
 */
package com.belnevo.smartsearch;

@Deprecated
class TerminalDivider implements IMetaItem {

    private String name;
    private Long id;

    public TerminalDivider(String name, Long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String getMetaTitle() {
        return name;
    }

    @Override
    public String getEngMetaTitle() {
        return name;
    }

    @Override
    public String getMetaDesc() {
        return name;
    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public String getMetaMapname() {
        return null;
    }

}
