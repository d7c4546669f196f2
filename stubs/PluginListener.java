// A stand-in for the Minecraft server that loads this plugin, not the server itself.

public class PluginListener {
	/**
	 * Only MEDIUM here; the server's Priority also has LOW, HIGH and CRITICAL.
	 */
	public enum Priority { MEDIUM }

	public boolean onBlockPlace(Player player, Block blockPlaced, Block blockClicked, Item itemInHand) {
		return false;
	}

	public boolean onBlockBreak(Player player, Block block) {
		return false;
	}

	public boolean onCommand(Player player, String[] split) {
		return false;
	}

	public boolean onItemUse(Player player, Block blockPlaced, Block blockClicked, Item item) {
		return false;
	}

	public boolean onItemDrop(Player player, Item item) {
		return false;
	}

	public boolean onChat(Player player, String message) {
		return false;
	}

	public void onLogin(Player player) {
	}

	public void onDisconnect(Player player) {
	}

	public void onPlayerMove(Player player, Location from, Location to) {
	}

	public String onLoginChecks(String user) {
		return null;
	}
}
