/*
 * Serializable holder of two public ints, index and num.
 */
package com.as.app.bean;

import java.io.Serializable;

public class UnreadItemBean implements Serializable {

    public int index;
    public int num;

}
