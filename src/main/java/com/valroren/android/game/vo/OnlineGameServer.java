/*
 * Wraps one game-server entry from a server request result: address, port, zone and status. Port
 * and status are converted from their raw form with Util.getInt, and availability is judged from
 * the status alone.
 */
package com.valroren.android.game.vo;

import com.seltevel.android.game.util.QiyoServerRequestResult;
import com.seltevel.util.Util;

public class OnlineGameServer {
    private String serverIp;
    private int port;
    private String zone;
    private int status;

    public OnlineGameServer(QiyoServerRequestResult.GameServerInfo gameServerInfo) {
        this.serverIp = gameServerInfo.serverip;
        this.port = Util.getInt(gameServerInfo.port);
        this.zone = gameServerInfo.zone;
        this.status = Util.getInt(gameServerInfo.status);
    }

    /**
     * Only status 0 counts as available; any other value, negative or positive, means unavailable.
     */
    public boolean isAvailable() {
        return this.status == 0;
    }

    public String getServerIp() {
        return this.serverIp;
    }

    public int getPort() {
        return this.port;
    }

    public String getZone() {
        return this.zone;
    }

    public int getStatus() {
        return this.status;
    }

    public String toString() {
        return "OnlineGameServer [serverIp=" + this.serverIp + ", port=" + this.port + ", zone=" + this.zone + ", status=" + this.status + "]";
    }
}
