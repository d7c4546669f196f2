// A stand-in for the Minecraft server that loads this plugin, not the server itself.

public class etc {
	private static final Server server = new Server();
	private static final PluginLoader loader = new PluginLoader();

	public static Server getServer() {
		return server;
	}

	public static PluginLoader getLoader() {
		return loader;
	}
}
