// Stand-in for the platform's LinkEntryType: the entry that links a bill to its source bills.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LinkEntryType extends EntryType {

    public LinkEntryType(String name, String alias, EntityType parent, DynamicProperty primaryKey, DynamicProperty... properties) {
        super(name, alias, parent, primaryKey, properties);
    }
}
