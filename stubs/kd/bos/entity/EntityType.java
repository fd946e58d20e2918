// Stand-in for the platform's EntityType: an entity of a bill (header, entry or subentry) with its table.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType extends DynamicObjectType {

    private final String alias;

    private final EntityType parent;

    private final DynamicProperty primaryKey;

    /**
     * An entity with a parent joins the getAllEntities of the bill it belongs to.
     */
    public EntityType(String name, String alias, EntityType parent, DynamicProperty primaryKey, DynamicProperty... properties) {
        super(name, properties);
        this.alias = alias;
        this.parent = parent;
        this.primaryKey = primaryKey;
        if (parent != null) {
            EntityType root = parent;
            while (root.getParent() != null) {
                root = root.getParent();
            }
            ((MainEntityType) root).getAllEntities().put(name, this);
        }
    }

    public String getAlias() {
        return alias;
    }

    /**
     * The stand-in keeps every table in one database, so every entity has the same route.
     */
    public String getDBRouteKey() {
        return "fi";
    }

    public DynamicProperty getPrimaryKey() {
        return primaryKey;
    }

    public EntityType getParent() {
        return parent;
    }
}
