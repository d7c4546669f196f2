// A stand-in for the Minecraft server that loads this plugin, not the server itself.

public class Block {
	private int type, x, y, z;

	public Block(int type, int x, int y, int z) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getType() {
		return type;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}
}
