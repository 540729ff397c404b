/*
 * Represents one red bag (amount, discount, expiry, limits, number, type, creation time and id)
 * and makes it Parcelable so Android can pass it between components. writeToParcel and the Parcel
 * constructor form a pair: one writes the ten fields in a fixed order and the other reads them
 * back in that same order. CREATOR lets the framework rebuild single instances and arrays.
 */
package cn.zendavia.fanxian.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Redbag  implements Parcelable{
   /**
    * money and discount are floats while the limit fields are strings, so a value such as 0.1 is
    * held only approximately.
    */
   private  float money;
   private  String expiredtime;
   private  String limitdiscount;
   private  String limitmerchant;
   private  String limitpaytype;
   private  String redbagno;
   private  String type;
    private  String createtime;
    private  String redbagid;
   private float  discount;

    public void setMoney(float money) {
        this.money = money;
    }

    public void setExpiredtime(String expiredtime) {
        this.expiredtime = expiredtime;
    }

    public void setLimitdiscount(String limitdiscount) {
        this.limitdiscount = limitdiscount;
    }

    public void setLimitmerchant(String limitmerchant) {
        this.limitmerchant = limitmerchant;
    }

    public void setLimitpaytype(String limitpaytype) {
        this.limitpaytype = limitpaytype;
    }

    public void setRedbagno(String redbagno) {
        this.redbagno = redbagno;
    }

    public float getMoney() {
        return money;
    }

    public String getExpiredtime() {
        return expiredtime;
    }

    public String getLimitdiscount() {
        return limitdiscount;
    }

    public String getLimitmerchant() {
        return limitmerchant;
    }

    public String getLimitpaytype() {
        return limitpaytype;
    }

    public String getRedbagno() {
        return redbagno;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setRedbagid(String redbagid) {
        this.redbagid = redbagid;
    }

    public String getType() {
        return type;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getRedbagid() {
        return redbagid;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.money);
        dest.writeString(this.expiredtime);
        dest.writeString(this.limitdiscount);
        dest.writeString(this.limitmerchant);
        dest.writeString(this.limitpaytype);
        dest.writeString(this.redbagno);
        dest.writeString(this.type);
        dest.writeString(this.createtime);
        dest.writeString(this.redbagid);
        dest.writeFloat(this.discount);
    }

    public Redbag() {
    }

    /**
     * Called by CREATOR; it reads fields back in write order, and readString gives null for any
     * string that was null when written.
     */
    protected Redbag(Parcel in) {
        this.money = in.readFloat();
        this.expiredtime = in.readString();
        this.limitdiscount = in.readString();
        this.limitmerchant = in.readString();
        this.limitpaytype = in.readString();
        this.redbagno = in.readString();
        this.type = in.readString();
        this.createtime = in.readString();
        this.redbagid = in.readString();
        this.discount = in.readFloat();
    }

    public static final Parcelable.Creator<Redbag> CREATOR = new Parcelable.Creator<Redbag>() {
        @Override
        public Redbag createFromParcel(Parcel source) {
            return new Redbag(source);
        }

        @Override
        public Redbag[] newArray(int size) {
            return new Redbag[size];
        }
    };
}
