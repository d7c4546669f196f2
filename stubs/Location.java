// A stand-in for the Minecraft server that loads this plugin, not the server itself.

public class Location {
	public double x, y, z;

	public Location(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
