package ir.evtavo.launcher.models;

/**
 * The server's answer to the app version check: "true", "update" or another status.
 */
public class StatusModel {

    /**
     * Gson fills this from the JSON "status" field. It stays null when the field is absent.
     */
    private String status;

    public String getStatus() {
        return status;
    }
}
