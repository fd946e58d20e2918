// Stand-in for the platform's DynamicObjectType: an entity name and its properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.List;

public class DynamicObjectType {

    private final String name;

    private final List<DynamicProperty> properties;

    public DynamicObjectType(String name, DynamicProperty... properties) {
        this.name = name;
        this.properties = List.of(properties);
    }

    public String getName() {
        return name;
    }

    public List<DynamicProperty> getProperties() {
        return properties;
    }
}
