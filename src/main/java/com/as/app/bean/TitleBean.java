package com.as.app.bean;

/**
 * Title bar settings a page sends (parsed by fastjson), e.g.
 * {"center":"My page","left":1,"right":"Share","rmsg":"share()"}.
 */
public class TitleBean {
    /** Title text. */
    private String center;
    /** 0 hides the back button, any other value shows it. */
    private int left;
    /** Right slot: text, or an image URL starting with "http". */
    private String right;
    /** Action of the right slot, handed to the title click listener. */
    private String rmsg;

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getRmsg() {
        return rmsg;
    }

    public void setRmsg(String rmsg) {
        this.rmsg = rmsg;
    }
}
