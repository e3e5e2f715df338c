package com.zendebex.layout;

/**
 * A system the panel talks to, as its system element gives it: its address, protocol and heartbeat.
 * Every string starts empty and both ints start at 0, so an unset field reads as empty or 0, never
 * null.
 */
public final class SystemData {

    private String name = "";
    private String ip = "";
    private String protocol = "";
    private String accept = "";
    /**
     * No unit or range is applied here, and 0 also means the value was never set.
     */
    private int port, origin;
    private String acceptBroadcasts = "";
    private String heartbeatRx = "";
    private String heartbeatTx = "";
    private String heartbeatMode = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public String getAccept() {
        return accept;
    }

    public void setAcceptBroadcasts(String acceptBroadcasts) {
        this.acceptBroadcasts = acceptBroadcasts;
    }

    public int getOrigin() {
        return origin;
    }

    public void setHeartbeatRx(String heartbeatRx) {
        this.heartbeatRx = heartbeatRx;
    }

    public String getHeartbeatRx() {
        return heartbeatRx;
    }

    public void setHeartbeatTx(String heartbeatTx) {
        this.heartbeatTx = heartbeatTx;
    }

    public String getHeartbeatTx() {
        return heartbeatTx;
    }

    public void setHeartbeatMode(String heartbeatMode) {
        this.heartbeatMode = heartbeatMode;
    }

    public String getHeartbeatMode() {
        return heartbeatMode;
    }

}
