package ir.evtavo.launcher.models;

/**
 * A link the server hands out: game data, APK, social pages and the learn page.
 */
public class LinkModel {

    /**
     * Gson fills this from the JSON "link" field. It stays null when the field is absent.
     */
    private String link;

    public String getLink() {
        return link;
    }
}
