/*
 * Carries three text values for an order's rebate limit: consumed money, balance and a tip. Order
 * embeds it, and being Serializable lets it travel inside a serialized Order.
 */
package cn.zendavia.fanxian.entity;

import java.io.Serializable;

public class Rebatelimithint implements Serializable {
    private String consumeMoney;
    private String balance;
    private String tip;

    public void setConsumeMoney(String consumeMoney) {
        this.consumeMoney = consumeMoney;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getConsumeMoney() {
        return consumeMoney;
    }

    public String getBalance() {
        return balance;
    }

    public String getTip() {
        return tip;
    }
}
