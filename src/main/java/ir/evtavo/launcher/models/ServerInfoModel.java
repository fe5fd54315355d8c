/*
 * Read-only holder whose field names match the keys of the status reply, such as maxplayers,
 * players and ping; ping arrives as text while the player counts are numbers.
 */
package ir.evtavo.launcher.models;

/**
 * Live state of the game server shown on the home tab.
 */
public class ServerInfoModel {

    private boolean join;
    private int maxplayers;
    private int players;
    private String mode;
    private String ping;
    private boolean server;

    public boolean isJoin() {
        return join;
    }

    public int getMaxplayers() {
        return maxplayers;
    }

    public int getPlayers() {
        return players;
    }

    public String getMode() {
        return mode;
    }

    public String getPing() {
        return ping;
    }

    public boolean isServer() {
        return server;
    }
}
