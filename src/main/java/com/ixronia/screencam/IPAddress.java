package com.ixronia.screencam;

/**
 * A device found by UDP discovery: its address and the name it announced.
 */
public class IPAddress {
    public String ip;
    public String ssid;
}
