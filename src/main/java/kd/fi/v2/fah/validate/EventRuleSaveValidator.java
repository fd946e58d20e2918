/*
 * Validates event generation rules before save. For each entity it runs five independent checks:
 * number length, allowed characters, case-insensitive uniqueness against t_fah_evt_gen_rule, a
 * booking date when accounting is enabled, and at least one event line row. Every failing check
 * adds its own error, so one rule can collect several messages. Uniqueness is read directly from
 * the database with a plain SQL count rather than through the ORM.
 */
package kd.fi.v2.fah.validate;

import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.utils.StringUtils;

public class EventRuleSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (final ExtendedDataEntity entity : this.getDataEntities()) {
            this.validateNumber(entity);
        }
    }

    /**
     * 验证给定实体的编码是否符合规则，并根据业务需求进行相应的校验。
     *
     * @param entity 实体对象，包含待验证的编码信息。
     */
    private void validateNumber(final ExtendedDataEntity entity) {
        // 从实体中获取编码
        final String number = (String) entity.getValue("number");

        // 检查编码长度是否超过30个字符
        if (number.length() > 30) {
            // An over-long number only records an error, and the later checks still run. A
            // 31-character number containing a hyphen gets both the length and the format message.
            this.addErrorMessage(entity, ResManager.loadKDString("编码长度不能超过30个字符。", "EventRuleSaveValidator_0", "fi-ai-opplugin"));
        }

        // 检查编码是否符合格式要求
        if (!this.isNumberMatch(number)) {
            // An empty number also lands here, because the pattern requires at least one
            // character.
            this.addErrorMessage(entity, ResManager.loadKDString("编码只能由字母、数字和下划线组成。", "EventRuleSaveValidator_1", "fi-ai-opplugin"));
        }

        // 从实体中获取masterid
        final Long masterid = (Long) entity.getValue("masterid");

        // 检查编码是否唯一
        if (!this.isNumberUnique(number.toLowerCase(), masterid)) {
            this.addErrorMessage(entity, ResManager.loadKDString("已存在相同编码的事件规则。", "EventRuleSaveValidator_2", "fi-ai-opplugin"));
        }
        //检查 是否记账勾选后，记账日期是否为空
        final Boolean needAcct = (Boolean) entity.getValue("needacct");
        // The booking date is required only when needacct is ticked; an unticked rule may leave it
        // empty.
        if(needAcct && StringUtils.isEmpty(entity.getValue("bookeddate"))){
            this.addErrorMessage(entity,
                    ResManager.loadKDString("记账日期不能为空。", "EventRuleSaveValidator_3", "fi-ai-opplugin"));
        }
        //校验事件行类型是否为空
        final DynamicObjectCollection evtruleLines = (DynamicObjectCollection) entity.getValue("evtrule_line");
        // A missing collection and an empty one are treated alike, and both are reported.
        if (evtruleLines == null || evtruleLines.isEmpty()) {
            this.addErrorMessage(entity,
                    ResManager.loadKDString("至少录入一行事件行类型。", "EventRuleSaveValidator_4", "fi-ai-opplugin"));
        }
    }

    /**
     * 检查给定的编号是否符合特定格式。
     *
     * @param number 需要检查的编号字符串。
     * @return 如果编号完全匹配指定的正则表达式模式，则返回true；否则返回false。
     */
    private boolean isNumberMatch(final String number) {
        // 编译正则表达式，允许字母、数字和下划线组成的字符串
        final Pattern pattern = Pattern.compile("[a-zA-Z0-9_]+");
        // 使用编译后的模式匹配输入的字符串，如果完全匹配则返回true
        return pattern.matcher(number).matches();
    }

    /**
     * 检查给定的编码是否唯一
     *
     * @param number   编码字符串，用于唯一性检查
     * @param masterid 可选参数，表示要排除的主键ID值
     * @return 如果编码唯一则返回true，否则返回false
     */
    private boolean isNumberUnique(final String number, final Long masterid) {
        // 初始化查询SQL语句
        String sql = "select count(1) as counts from t_fah_evt_gen_rule where lower(fnumber) = ?";
        Object[] params;

        // 如果提供了主键ID，则在SQL语句中添加排除该主键ID的条件
        if ((masterid != null) && (masterid != 0L)) {
            sql += " and fmasterid != ?";
            params = new Object[] {
                    number,
                    masterid
            };
        } else {
            params = new Object[] {
                    number
            };
        }

        // 执行查询并获取结果数量
        try (final DataSet dataSet = DB.queryDataSet("kd.fi.v2.fah.validate.EventRuleSaveValidator.isNumberUnique", FAHCommonConstant.AI, sql, params)) {
            int counts = 0;
            // The count query normally returns one row. If none comes back, counts stays 0 and the
            // number is treated as unique.
            if (dataSet.hasNext()) {
                final Row next = dataSet.next();
                counts = next.getInteger("counts");
            }
            // 如果查询结果数量为0，则该编码唯一
            return counts == 0;
        }
    }
}
