/*
 * Holds one device record that the Simple XML framework fills from XML. Each field is an optional
 * child element named exactly like the field, and `type` is an optional attribute. When an element
 * is absent, String fields stay null and int fields stay 0. The getters and setters only read and
 * write those fields.
 */
package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class DeviceInfo {

    /**
     * With required = false, XML without this element still parses, and the field keeps its Java
     * default.
     */
    @Element(required = false)
    private String DeviceID;

    @Element(required = false)
    private String DeviceName;
    /**
     * Because this is a primitive int, a missing element yields 0, so a real 0 and an absent value
     * look the same.
     */
    @Element(required = false)
    private int DeviceType;
    @Element(required = false)
    private int DevicePort;
    @Element(required = false)
    private String UserName;
    @Element(required = false)
    private String Password;
    @Element(required = false)
    private String Supplier;
    @Element(required = false)
    private String IndexCode;
    @Element(required = false)
    private String DeviceIP;
    @Element(required = false)
    private String CascadeFlag;

    /**
     * This value is read from an attribute on the device's own element, not from a child element.
     */
    @Attribute(required = false)
    private String type;

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String id) {
        DeviceID = id;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(int type) {
        DeviceType = type;
    }

    public int getDevicePort() {
        return DevicePort;
    }

    public void setDevicePort(int port) {
        DevicePort = port;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String user) {
        UserName = user;
    }

    public String getPassword() {
        return Password;
    }

    public String getSupplier() {
        return Supplier;
    }

    public void setSupplier(String supplier) {
        this.Supplier = supplier;
    }

    public String getIndexCode() {
        return IndexCode;
    }

    public void setIndexCode(String indexCode) {
        IndexCode = indexCode;
    }

    public String getDeviceIP() {
        return DeviceIP;
    }

    public void setDeviceIP(String ip) {
        DeviceIP = ip;
    }

    public void setPassword(String psd) {
        Password = psd;
    }

    public void setCascadeFlag(String cascadeFlag) {
        CascadeFlag = cascadeFlag;
    }

    @Override
    public String toString() {
        // Only the ID, name and numeric type go into the text, so the user name, password, IP and
        // port never appear in logs.
        return "DeviceID [ID=" + DeviceID + ", Name=" + DeviceName + ", Type=" + DeviceType + "]";
    }
}
