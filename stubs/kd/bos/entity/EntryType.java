// Stand-in for the platform's EntryType: an entry of a bill.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryType extends EntityType {

    public EntryType(String name, String alias, EntityType parent, DynamicProperty primaryKey, DynamicProperty... properties) {
        super(name, alias, parent, primaryKey, properties);
    }
}
