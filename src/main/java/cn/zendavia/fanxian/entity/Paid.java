/*
 * Records a finished payment as three strings (merchant, rebate and payment order id) with plain
 * getters and setters; it can go through Java serialization and checks none of its values.
 */
package cn.zendavia.fanxian.entity;

import java.io.Serializable;

public class Paid implements Serializable {
    private String merchant;
    private String rebate;
    private String payorderid;

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public void setPayorderid(String payorderid) {
        this.payorderid = payorderid;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getRebate() {
        return rebate;
    }

    public String getPayorderid() {
        return payorderid;
    }
}
