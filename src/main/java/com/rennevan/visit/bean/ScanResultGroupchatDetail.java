package com.rennevan.visit.bean;

import java.io.Serializable;

/**
 * A group chat read from a QR code; inviteflag 0 lets anyone join.
 */
public class ScanResultGroupchatDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    public String sid;
    public String name;
    public int inviteflag;
}
