// Stand-in for the platform's SubEntryType: a subentry, under an entry.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class SubEntryType extends EntryType {

    public SubEntryType(String name, String alias, EntityType parent, DynamicProperty primaryKey, DynamicProperty... properties) {
        super(name, alias, parent, primaryKey, properties);
    }
}
