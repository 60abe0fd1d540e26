/*
 * Supplies action texts by appending fixed suffixes to the prefix and looking the key up in
 * Language; with prefix versions, confirmItemDeletion(name) reads versions.confirm-delete with the
 * name as argument, and deletion() reads versions.deletion.
 */
package solvitix.util;

import palio.application.util.ActionLocale;

public class DefaultActionLocale implements ActionLocale {
    private final String prefix;

    public DefaultActionLocale(String prefix) {
        this.prefix = prefix;
    }

    public String confirmItemDeletion(String name) {
        return Language.getText(prefix+".confirm-delete",name);
    }

    public String confirmItemsDeletion() {
        return Language.getText(prefix+".confirm-many-delete");
    }

    public String creation() { return Language.getText(prefix+".creation"); }
    public String edition() { return Language.getText(prefix+".edition"); }
    public String deletion() { return Language.getText(prefix+".deletion"); }
}
