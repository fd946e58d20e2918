/*
 * Holds the dimension configurations for one source bill; the list starts empty, and the setter
 * stores the given list reference in place of the current one.
 */
package kd.fi.ai;

import java.util.ArrayList;
import java.util.List;

/**
 * 源单的核算维度配置
 */
public class VchTplBizAssists {

    private List<VchTplAcctItemMap> itemClassMaps = new ArrayList<>();

    public List<VchTplAcctItemMap> getItemClassMaps() {
        return itemClassMaps;
    }

    public void setItemClassMaps(List<VchTplAcctItemMap> itemClassMaps) {
        this.itemClassMaps = itemClassMaps;
    }
}
