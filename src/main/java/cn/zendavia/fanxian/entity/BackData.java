/*
 * Gathers the objects one response may carry (user, order, red bag list, payment parameters, paid
 * record, share values, certification, service phone, regions, tip and red-dot counts) into a
 * single holder with a getter and setter per field. Nothing is computed or validated. Each setter
 * stores the given reference as is, and every field stays null until set, so callers must
 * null-check whatever a response leaves out.
 */
package cn.zendavia.fanxian.entity;

import java.util.Arrays;
import java.util.List;

public class BackData {
    private User user;
    private Order order ;
    /**
     * Stored by reference, so a caller that later changes the list it passed also changes what
     * getRedbags returns.
     */
    private List<Redbag>redbags;
    private  WxPayPar weixinpay;
    private  Paid paid;
    private ShareValue share;
    /**
     * Kept apart from the certification a User carries; nothing here keeps the two in step.
     */
    private Certification certification;
    private String servicetel;
    /**
     * A region array and a single region are both kept, each set independently of the other.
     */
    private Region[] regions;
    private Region region;
    private String tip;
    private RedDot reddot;

    public void setReddot(RedDot reddot) {
        this.reddot = reddot;
    }

    public RedDot getReddot() {
        return reddot;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegions(Region[] regions) {
        this.regions = regions;
    }

    public Region[] getRegions() {
        return regions;
    }

    public void setServicetel(String servicetel) {
        this.servicetel = servicetel;
    }

    public String getServicetel() {
        return servicetel;
    }

    public void setCertification(Certification certification) {
        this.certification = certification;
    }

    public Certification getCertification() {
        return certification;
    }

    public void setShare(ShareValue share) {
        this.share = share;
    }

    public ShareValue getShare() {
        return share;
    }

    public void setPaid(Paid paid) {
        this.paid = paid;
    }

    public Paid getPaid() {
        return paid;
    }

    public void setWeixinpay(WxPayPar weixinpay) {
        this.weixinpay = weixinpay;
    }

    public WxPayPar getWeixinpay() {
        return weixinpay;
    }

    public List<Redbag> getRedbags() {
        return redbags;
    }

    public void setRedbags(List<Redbag> redbags) {
        this.redbags = redbags;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
    @Override
    public String toString() {
        // regions goes through Arrays.toString because an array's own toString shows only its type
        // and hash; a null array prints as null, and a null tip prints as 'null' inside quotes.
        return "BackData{" +
                "user=" + user +
                ", order=" + order +
                ", redbags=" + redbags +
                ", weixinpay=" + weixinpay +
                ", paid=" + paid +
                ", share=" + share +
                ", certification=" + certification +
                ", servicetel='" + servicetel + '\'' +
                ", regions=" + Arrays.toString(regions) +
                ", region=" + region +
                ", tip='" + tip + '\'' +
                ", reddot=" + reddot +
                '}';
    }
}
