/*
 * One entry row's dimension values; the getter returns the live list, and callers add to it
 * directly.
 */
package kd.fi.ai;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行分录的核算维度值
 */
public class BizAssitEntry {

    private final List<BizAssit> bizAssits = new ArrayList<>();

    public List<BizAssit> getBizAssits() {
        return bizAssits;
    }
}
