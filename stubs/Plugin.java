// A stand-in for the Minecraft server that loads this plugin, not the server itself.

public abstract class Plugin {
	public abstract void enable();

	public abstract void disable();

	public abstract void initialize();
}
