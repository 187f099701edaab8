/**
 * Gives the menus the application's name, version and help text, and a way to exit.
 */
public interface AppInfo {
    public void exit();

    public String getAppName();

    public String getVersion();

    public String getDescription();
}
