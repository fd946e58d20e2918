// Example, playing the platform's part: stores two registered source bills, one enabled, deletes both
// through the stand-in's operation runner with FahRegBillDeleteOp, and prints what comes out.
package kd.bos.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.v2.fah.event.opplugin.FahRegBillDeleteOp;

public class RegBillDeleteExample {

    public static void main(String[] args) {
        DynamicObject enabled = regBill(1L, "1", "ar_finarbill", "财务应收单");
        DynamicObject disabled = regBill(2L, "0", "ap_finapbill", "财务应付单");
        DynamicObject[] bills = {enabled, disabled};
        SaveServiceHelper.save(bills);

        OperationResult result = OperationServiceHelper.executeOperate("delete", "fah_reg_bill", bills, new FahRegBillDeleteOp());
        for (OperateErrorInfo info : result.getAllErrorInfo()) {
            System.out.println(info);
        }
        System.out.println("success pk ids: " + result.getSuccessPkIds());
    }

    private static DynamicObject regBill(long id, String enable, String number, String name) {
        DynamicObject srcBillType = BusinessDataServiceHelper.newDynamicObject("bos_entityobject");
        srcBillType.set("id", number);
        srcBillType.set("number", number);
        srcBillType.set("name", name);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("fah_reg_bill");
        bill.set("id", id);
        bill.set("enable", enable);
        bill.set("srcbilltype", srcBillType);
        return bill;
    }
}
