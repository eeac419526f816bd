/*
 * A deprecated list entry that shows its name as both title and description, reports item type 3,
 * and has no category or map name.
 */
package com.evveria.smartsearch;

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
