/*
 * Registers one shared CheatListener with the plugin loader for eleven event hooks and logs each
 * lifecycle step. The listener is static, so every instance of this plugin class hands the loader
 * the same listener and the same per-player tracking state inside it. Registration happens only in
 * initialize; enable and disable only write a log line.
 */
import java.util.logging.Logger;

public class AntiCheat extends Plugin
{
    /**
     * Static, so the listener's checker list and cool-down list outlive any one plugin instance.
     */
    static final CheatListener listener = new CheatListener();
	private Logger log;
    private String name = "AntiCheat by sampleauthor";
    private String version = "1.2";

    public AntiCheat()
    {

    }

    public void enable()
    {
        // The logger is fetched again in each lifecycle method, so any of them can run first
        // without a null log.
        log = Logger.getLogger("Minecraft");
        log.info(this.name + " " + this.version + " enabled");
    }

    public void disable()
    {
        log = Logger.getLogger("Minecraft");
        log.info(this.name + " " + this.version + " disabled");
    }

    public void initialize()
    {
        log = Logger.getLogger("Minecraft");
        log.info(this.name + " " + this.version + " initialized");
        // All hooks use MEDIUM priority. LOGIN and DISCONNECT keep the listener's per-player
        // checkers in step with the other hooks, and LOGINCHECK consults its cool-down list.
        etc.getLoader().addListener(PluginLoader.Hook.BLOCK_PLACE,  listener, this, PluginListener.Priority.MEDIUM);
        etc.getLoader().addListener(PluginLoader.Hook.BLOCK_BROKEN, listener, this, PluginListener.Priority.MEDIUM);
        etc.getLoader().addListener(PluginLoader.Hook.ITEM_USE,     listener, this, PluginListener.Priority.MEDIUM);
        etc.getLoader().addListener(PluginLoader.Hook.COMPLEX_BLOCK_CHANGE,     listener, this, PluginListener.Priority.MEDIUM);
        etc.getLoader().addListener(PluginLoader.Hook.LOGIN,        listener, this, PluginListener.Priority.MEDIUM);
        etc.getLoader().addListener(PluginLoader.Hook.PLAYER_MOVE,  listener, this, PluginListener.Priority.MEDIUM);
        etc.getLoader().addListener(PluginLoader.Hook.CHAT,  listener, this, PluginListener.Priority.MEDIUM);
        etc.getLoader().addListener(PluginLoader.Hook.LOGINCHECK,  listener, this, PluginListener.Priority.MEDIUM);
        etc.getLoader().addListener(PluginLoader.Hook.ITEM_DROP,  listener, this, PluginListener.Priority.MEDIUM);
        etc.getLoader().addListener(PluginLoader.Hook.DISCONNECT,  listener, this, PluginListener.Priority.MEDIUM);
        etc.getLoader().addListener(PluginLoader.Hook.COMMAND,  listener, this, PluginListener.Priority.MEDIUM);
        
    }
}
