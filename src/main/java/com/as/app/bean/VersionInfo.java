/*
 * Server reply read by MainActivity.checkUpdate, holding app update, ad, resource package and IM
 * credential settings. flag and url drive the update dialog, and a flag of 2 makes the update
 * forced. zyflag, zyurl and zyvsn control the download of a resource zip into a cache folder named
 * by zyvsn. yxappkey and yxappsecret are compared with the stored IM credentials, and adopen
 * decides where an ad link opens. Once a resource update succeeds, the whole object becomes the
 * app's current version info and is persisted. equals and hashCode both cover all 21 fields, so
 * any differing field makes two replies unequal.
 */
package com.as.app.bean;

public class VersionInfo {
    private String vsn; // 版本号
    private String url; // 下载地址
    private String msg; // 更新描述
    private String adurl; // 显示广告的路由

    private String adlink; // 跳转路由
    /**
     * checkUpdate treats any non-zero value other than 2 as an optional update.
     */
    private int flag; // 0不需要更新，1选更,2必须更新
    private int time; // 动画显示时长
    private int adid; // 广告id
    private int adtype; // 广告类型
    private int adtime; // 广告时间
    private int adchannel; // 跳转渠道

    private int upgrade;

    private String adappid;

    private String adshowid;

    private String imurl;

    /**
     * A positive value, together with a non-empty zyurl, starts the resource zip download; 0 or a
     * negative value skips it.
     */
    private int zyflag;

    private String zyurl;

    /**
     * A change from the stored app key, or a stored key that is null, triggers an IM re-init.
     */
    private String yxappkey;

    /**
     * Compared in the same way as yxappkey; a mismatch on either one is enough to re-init.
     */
    private String yxappsecret;

    /**
     * Names the cache sub-folder that receives the downloaded data.zip.
     */
    private String zyvsn;

    /**
     * 0 opens ad links in an external app through ACTION_VIEW; any other value opens them in
     * OtherWebActivity.
     */
    private int adopen;

    public String getVsn() {
        return vsn;
    }

    public void setVsn(String vsn) {
        this.vsn = vsn;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAdurl() {
        return adurl;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }

    public String getAdlink() {
        return adlink;
    }

    public void setAdlink(String adlink) {
        this.adlink = adlink;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getAdid() {
        return adid;
    }

    public void setAdid(int adid) {
        this.adid = adid;
    }

    public int getAdtype() {
        return adtype;
    }

    public void setAdtype(int adtype) {
        this.adtype = adtype;
    }

    public int getAdtime() {
        return adtime;
    }

    public void setAdtime(int adtime) {
        this.adtime = adtime;
    }

    public int getAdchannel() {
        return adchannel;
    }

    public void setAdchannel(int adchannel) {
        this.adchannel = adchannel;
    }

    public String getAdappid() {
        return adappid;
    }

    public void setAdappid(String adappid) {
        this.adappid = adappid;
    }

    public String getAdshowid() {
        return adshowid;
    }

    public void setAdshowid(String adshowid) {
        this.adshowid = adshowid;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public String getImurl() {
        return imurl;
    }

    public void setImurl(String imurl) {
        this.imurl = imurl;
    }

    public int getZyflag() {
        return zyflag;
    }

    public void setZyflag(int zyflag) {
        this.zyflag = zyflag;
    }

    public String getZyurl() {
        return zyurl;
    }

    public void setZyurl(String zyurl) {
        this.zyurl = zyurl;
    }

    public String getYxappkey() {
        return yxappkey;
    }

    public void setYxappkey(String yxappkey) {
        this.yxappkey = yxappkey;
    }

    public String getYxappsecret() {
        return yxappsecret;
    }

    public void setYxappsecret(String yxappsecret) {
        this.yxappsecret = yxappsecret;
    }

    public String getZyvsn() {
        return zyvsn;
    }

    public void setZyvsn(String zyvsn) {
        this.zyvsn = zyvsn;
    }

    public int getAdopen() {
        return adopen;
    }

    public void setAdopen(int adopen) {
        this.adopen = adopen;
    }

    /**
     * Checks the nine int fields first and then the twelve strings, null-safely; the first
     * mismatch returns false, and two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VersionInfo that = (VersionInfo) o;

        if (flag != that.flag) return false;
        if (time != that.time) return false;
        if (adid != that.adid) return false;
        if (adtype != that.adtype) return false;
        if (adtime != that.adtime) return false;
        if (adchannel != that.adchannel) return false;
        if (upgrade != that.upgrade) return false;
        if (zyflag != that.zyflag) return false;
        if (adopen != that.adopen) return false;
        if (vsn != null ? !vsn.equals(that.vsn) : that.vsn != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (msg != null ? !msg.equals(that.msg) : that.msg != null) return false;
        if (adurl != null ? !adurl.equals(that.adurl) : that.adurl != null) return false;
        if (adlink != null ? !adlink.equals(that.adlink) : that.adlink != null) return false;
        if (adappid != null ? !adappid.equals(that.adappid) : that.adappid != null) return false;
        if (adshowid != null ? !adshowid.equals(that.adshowid) : that.adshowid != null)
            return false;
        if (imurl != null ? !imurl.equals(that.imurl) : that.imurl != null) return false;
        if (zyurl != null ? !zyurl.equals(that.zyurl) : that.zyurl != null) return false;
        if (yxappkey != null ? !yxappkey.equals(that.yxappkey) : that.yxappkey != null)
            return false;
        if (zyvsn != null ? !zyvsn.equals(that.zyvsn) : that.zyvsn != null) return false;
        return yxappsecret != null ? yxappsecret.equals(that.yxappsecret) : that.yxappsecret == null;
    }

    /**
     * Folds all 21 fields in declaration order with multiplier 31. Ints are added as they are and
     * null strings add 0, which keeps the hash consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = vsn != null ? vsn.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (msg != null ? msg.hashCode() : 0);
        result = 31 * result + (adurl != null ? adurl.hashCode() : 0);
        result = 31 * result + (adlink != null ? adlink.hashCode() : 0);
        result = 31 * result + flag;
        result = 31 * result + time;
        result = 31 * result + adid;
        result = 31 * result + adtype;
        result = 31 * result + adtime;
        result = 31 * result + adchannel;
        result = 31 * result + upgrade;
        result = 31 * result + (adappid != null ? adappid.hashCode() : 0);
        result = 31 * result + (adshowid != null ? adshowid.hashCode() : 0);
        result = 31 * result + (imurl != null ? imurl.hashCode() : 0);
        result = 31 * result + zyflag;
        result = 31 * result + (zyurl != null ? zyurl.hashCode() : 0);
        result = 31 * result + (yxappkey != null ? yxappkey.hashCode() : 0);
        result = 31 * result + (yxappsecret != null ? yxappsecret.hashCode() : 0);
        result = 31 * result + (zyvsn != null ? zyvsn.hashCode() : 0);
        result = 31 * result + adopen;
        return result;
    }
}
