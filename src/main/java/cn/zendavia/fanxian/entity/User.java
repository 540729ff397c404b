/*
 * Holds one account's profile and login data as a serializable record: ids, names, network and
 * activity details, flags, password material, contact number, an int red bag field and a nested
 * Certification. Almost every value is kept as a string exactly as received, including flags and
 * times, and no method parses, checks or derives anything. Setters store the given value or
 * reference directly, getters return it, and toString lists all eighteen fields in declaration
 * order.
 */
package cn.zendavia.fanxian.entity;

import java.io.Serializable;

public class User implements Serializable {
    private  String userid;
    private String usergroupid;
    private String username;
    private String rebates;
    private String salt;
    private String lastip;
    private String lastrealip;
    /**
     * Times stay as text, so ordering or date arithmetic needs parsing first; comparing the
     * strings directly sorts them by characters, not by time.
     */
    private String lastactivity;
    private String dateline;
    /**
     * deleted and activated are strings rather than booleans, so callers must compare text and
     * decide for themselves how a null or empty value counts.
     */
    private String deleted;
    private String activated;
    private String lastlocation;
    private String hashpassword;
    private String nickname;
    private String avatar;
    /**
     * An int here, whereas BackData keeps a List of Redbag under the same name; nothing in either
     * class ties this number to a list's size, and it reads 0 until set.
     */
    private int redbags ;
    private String mobile;
    private Certification certification;

    /**
     * Stores the reference itself, so later changes made through the caller's Certification show
     * up here too; BackData keeps its own certification field, which this does not update.
     */
    public void setCertification(Certification certification) {
        this.certification = certification;
    }

    public Certification getCertification() {
        return certification;
    }



    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setRedbags(int redbags) {
        this.redbags = redbags;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getRedbags() {
        return redbags;
    }

    public void setHashpassword(String hashpassword) {
        this.hashpassword = hashpassword;
    }

    public String getHashpassword() {
        return hashpassword;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsergroupid() {
        return usergroupid;
    }

    public String getUsername() {
        return username;
    }

    public String getRebates() {
        return rebates;
    }

    public String getSalt() {
        return salt;
    }

    public String getLastip() {
        return lastip;
    }

    public String getLastrealip() {
        return lastrealip;
    }

    public String getLastactivity() {
        return lastactivity;
    }

    public String getDateline() {
        return dateline;
    }

    public String getDeleted() {
        return deleted;
    }

    public String getActivated() {
        return activated;
    }

    public String getLastlocation() {
        return lastlocation;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsergroupid(String usergroupid) {
        this.usergroupid = usergroupid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRebates(String rebates) {
        this.rebates = rebates;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setLastip(String lastip) {
        this.lastip = lastip;
    }

    public void setLastrealip(String lastrealip) {
        this.lastrealip = lastrealip;
    }

    public void setLastactivity(String lastactivity) {
        this.lastactivity = lastactivity;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public void setActivated(String activated) {
        this.activated = activated;
    }

    public void setLastlocation(String lastlocation) {
        this.lastlocation = lastlocation;
    }

    @Override
    public String toString() {
        // String fields are quoted, so a null prints as 'null'. redbags and certification are
        // unquoted, and certification goes through its own toString or prints null.
        return "User{" +
                "userid='" + userid + '\'' +
                ", usergroupid='" + usergroupid + '\'' +
                ", username='" + username + '\'' +
                ", rebates='" + rebates + '\'' +
                ", salt='" + salt + '\'' +
                ", lastip='" + lastip + '\'' +
                ", lastrealip='" + lastrealip + '\'' +
                ", lastactivity='" + lastactivity + '\'' +
                ", dateline='" + dateline + '\'' +
                ", deleted='" + deleted + '\'' +
                ", activated='" + activated + '\'' +
                ", lastlocation='" + lastlocation + '\'' +
                ", hashpassword='" + hashpassword + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", redbags=" + redbags +
                ", mobile='" + mobile + '\'' +
                ", certification=" + certification +
                '}';
    }
}
