// A stand-in for the Minecraft server that loads this plugin, not the server itself.

public class Item {
	private int itemId;

	public Item(int itemId) {
		this.itemId = itemId;
	}

	public int getItemId() {
		return itemId;
	}
}
