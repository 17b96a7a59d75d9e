package com.dorriren.BluPoint.Utilities;

/**
 * The VantagePoint address a gateway reports in parts: a domain name or a static IP, chosen by
 * the dynamic flag, then the port and the resource.
 */
public class VPAddress {

    private String host = "";
    private String ip = "";
    private String port = "";
    private String resource = "";
    private boolean dynamic = true;

    public void setHost(String host) {
        this.host = host;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    /** host (or ip) + ":" + port + "/" + resource */
    public String getFullAddress() {
        return (dynamic ? host : ip) + ":" + port + "/" + resource;
    }
}
