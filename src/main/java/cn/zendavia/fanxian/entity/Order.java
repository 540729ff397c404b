/*
 * Describes one payment order as a plain serializable record. Identifiers, amounts, rebate figures
 * and the title are kept as strings exactly as received, three counters as ints, and there is an
 * optional Rebatelimithint. No method parses, compares or derives anything, so any arithmetic on
 * amounts happens in callers. Its one non-string object field is itself Serializable, so a whole
 * Order can go through Java serialization.
 */
package cn.zendavia.fanxian.entity;

import java.io.Serializable;

public class Order implements Serializable {
    private  String payorderid;
    /**
     * Amounts stay as text, so a value such as "12.50" must be parsed by the caller before any
     * sum; an empty or null string passes through untouched.
     */
    private  String amount;
    private  String rebateamount;
    private  String title;
    private  String rebateratio;
    private  String rebate;
    private  String rebates;
    private  String merchantid;
    /**
     * These ints read as 0 until set, so an order built without them cannot be told apart from one
     * whose value really is zero.
     */
    private  int redbagtimeout;
    private  int usecoupons;
    private  int enableusenum;
    private  Rebatelimithint rebatelimithint;


    public int getEnableusenum() {
        return enableusenum;
    }

    public void setEnableusenum(int enableusenum) {
        this.enableusenum = enableusenum;
    }

    public int getUsecoupons() {
        return usecoupons;
    }

    public void setUsecoupons(int usecoupons) {
        this.usecoupons = usecoupons;
    }

    public Rebatelimithint getRebatelimithint() {
        return rebatelimithint;
    }

    public void setRebatelimithint(Rebatelimithint rebatelimithint) {
        this.rebatelimithint = rebatelimithint;
    }

    public void setPayorderid(String payorderid) {
        this.payorderid = payorderid;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setRebateamount(String rebateamount) {
        this.rebateamount = rebateamount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRebateratio(String rebateratio) {
        this.rebateratio = rebateratio;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public void setRebates(String rebates) {
        this.rebates = rebates;
    }


    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public void setRedbagtimeout(int redbagtimeout) {
        this.redbagtimeout = redbagtimeout;
    }

    public String getPayorderid() {
        return payorderid;
    }

    public String getAmount() {
        return amount;
    }

    public String getRebateamount() {
        return rebateamount;
    }

    public String getTitle() {
        return title;
    }

    public String getRebateratio() {
        return rebateratio;
    }

    public String getRebate() {
        return rebate;
    }

    public String getRebates() {
        return rebates;
    }


    public String getMerchantid() {
        return merchantid;
    }

    public int getRedbagtimeout() {
        return redbagtimeout;
    }
}
