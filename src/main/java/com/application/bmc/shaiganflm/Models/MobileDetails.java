/*
 * A plain holder for thirteen strings that describe the phone. There is no logic and no check:
 * each getter returns what its setter last stored, and every field is null until it is set. Per
 * ExtraClassTest, ExtraClass.getMobileDetails fills it from android.os.Build. It puts the model in
 * deviceModel, the manufacturer in deviceMenu, Build.VERSION.BASE_OS in osVersion,
 * Build.VERSION.RELEASE in release, the string Build.VERSION.SDK in sdkVersion and
 * Build.FINGERPRINT in fingerPrint. Callers that need a number must parse sdkVersion themselves.
 */
package com.application.bmc.shaiganflm.Models;

public class MobileDetails {
    private String deviceModel;
    /**
     * Carries the manufacturer, not the model, as the test for getMobileDetails expects.
     */
    private String deviceMenu;
    private String device;
    private String brand;
    private String product;
    private String hardware;
    /**
     * Filled from Build.VERSION.BASE_OS, so it is not the release number; that goes in release.
     */
    private String osVersion;
    private String release;
    private String buildNumber;
    private String host;
    private String fingerPrint;
    private String board;
    /**
     * Kept as text, from the string Build.VERSION.SDK rather than the int SDK_INT.
     */
    private String sdkVersion;

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceMenu() {
        return deviceMenu;
    }

    public void setDeviceMenu(String deviceMenu) {
        this.deviceMenu = deviceMenu;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
