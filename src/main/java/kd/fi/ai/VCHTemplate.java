/*
 * Immutable voucher template holding its ID and its related source bill types; DapCache builds
 * these from a comma-separated column and caches them.
 */
package kd.fi.ai;

import java.util.List;

/**
 * 凭证模板
 */
public class VCHTemplate {

    private final Long id;

    /**
     * 关联的源单类型
     */
    private final List<String> relationshipSourcebillcol;

    public VCHTemplate(Long id, List<String> relationshipSourcebillcol) {
        this.id = id;
        this.relationshipSourcebillcol = relationshipSourcebillcol;
    }

    public Long getId() {
        return id;
    }

    public List<String> getRelationshipSourcebillcol() {
        return relationshipSourcebillcol;
    }
}
