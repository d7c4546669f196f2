// A stand-in for the Minecraft server that loads this plugin, not the server itself.

import java.util.List;

public class Player {
	private String name;
	private List<String> commands;
	Location location;
	int itemInHand;

	Player(String name, Location location, List<String> commands) {
		this.name = name;
		this.location = location;
		this.commands = commands;
	}

	public String getName() {
		return name;
	}

	public boolean canUseCommand(String command) {
		return commands.contains(command);
	}

	public double getX() {
		return location.x;
	}

	public double getY() {
		return location.y;
	}

	public double getZ() {
		return location.z;
	}

	public int getItemInHand() {
		return itemInHand;
	}

	public boolean isConnected() {
		return etc.getServer().getPlayerList().contains(this);
	}

	public void sendMessage(String message) {
		System.out.println(name + " <- " + message);
	}

	public void kick(String reason) {
		System.out.println(name + " kicked: " + reason);
		etc.getServer().leave(this);
	}

	/** A new Location, so that the server sees that the player was moved. */
	public void teleportTo(Location to) {
		location = new Location(to.x, to.y, to.z);
	}

	/** A player is known by name, also when the same player comes back. */
	public boolean equals(Object o) {
		return o instanceof Player && ((Player) o).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}
}
