// A stand-in for the Minecraft server that loads this plugin, not the server itself: it keeps the
// players online and a world of block ids, runs queued tasks, and its main loads a plugin and hands
// it players' actions, one event a line from standard input (see README).

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Server {
	private List<Player> players = new ArrayList<Player>();
	private Map<List<Integer>, Integer> world = new HashMap<List<Integer>, Integer>();
	private Timer queue = new Timer(true);

	public static void main(String[] args) throws Exception {
		Plugin plugin = (Plugin) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		plugin.initialize();
		plugin.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			System.out.println(etc.getServer().handle(line));
		}
		plugin.disable();
	}

	public List<Player> getPlayerList() {
		return players;
	}

	public int getBlockIdAt(int x, int y, int z) {
		return world.getOrDefault(List.of(x, y, z), 0);
	}

	public void addToServerQueue(Runnable task, long delayMillis) {
		queue.schedule(new TimerTask() {
			public void run() {
				task.run();
			}
		}, delayMillis);
	}

	void leave(Player player) {
		players.remove(player);
		etc.getLoader().callHook(PluginLoader.Hook.DISCONNECT, player);
	}

	/**
	 * Hands one event line to the plugin's hooks and acts on what they return. Returns the outcome:
	 * "cancelled" or "done", where a moved player stands, or whether a login joined.
	 */
	public String handle(String line) throws InterruptedException {
		String[] w = line.trim().split(" +");
		PluginLoader loader = etc.getLoader();
		if (w[0].equals("wait")) {
			Thread.sleep(Long.parseLong(w[1]));
			return "done";
		}
		if (w[0].equals("login")) {
			Object refusal = loader.callHook(PluginLoader.Hook.LOGINCHECK, w[1]);
			if (refusal != null) {
				return (String) refusal;
			}
			Player player = new Player(w[1], new Location(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])), Arrays.asList(w).subList(5, w.length));
			players.add(player);
			loader.callHook(PluginLoader.Hook.LOGIN, player);
			return "joined";
		}
		Player player = null;
		for (Player p : players) {
			if (p.getName().equals(w[1])) {
				player = p;
			}
		}
		if (player == null) {
			return w[1] + " is not online";
		}
		boolean cancelled = false;
		switch (w[0]) {
		case "hold":
			player.itemInHand = Integer.parseInt(w[2]);
			break;
		case "place":
		case "break": {
			int x = Integer.parseInt(w[2]), y = Integer.parseInt(w[3]), z = Integer.parseInt(w[4]), type = Integer.parseInt(w[5]);
			Block block = new Block(type, x, y, z);
			boolean place = w[0].equals("place");
			cancelled = (Boolean) (place ? loader.callHook(PluginLoader.Hook.BLOCK_PLACE, player, block, blockAt(x, y - 1, z), new Item(type))
					: loader.callHook(PluginLoader.Hook.BLOCK_BROKEN, player, block));
			if (!cancelled) {
				world.put(List.of(x, y, z), place ? type : 0);
			}
			break;
		}
		case "use": {
			Block block = null, below = null;
			if (w.length > 5) {
				int x = Integer.parseInt(w[3]), y = Integer.parseInt(w[4]), z = Integer.parseInt(w[5]);
				block = blockAt(x, y, z);
				below = blockAt(x, y - 1, z);
			}
			cancelled = (Boolean) loader.callHook(PluginLoader.Hook.ITEM_USE, player, block, below, new Item(Integer.parseInt(w[2])));
			break;
		}
		case "drop":
			cancelled = (Boolean) loader.callHook(PluginLoader.Hook.ITEM_DROP, player, new Item(Integer.parseInt(w[2])));
			break;
		case "chat": {
			String[] words = Arrays.copyOfRange(w, 2, w.length);
			cancelled = (Boolean) (words[0].startsWith("/") ? loader.callHook(PluginLoader.Hook.COMMAND, player, words)
					: loader.callHook(PluginLoader.Hook.CHAT, player, String.join(" ", words)));
			break;
		}
		case "move": {
			Location from = player.location;
			Location to = new Location(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
			loader.callHook(PluginLoader.Hook.PLAYER_MOVE, player, from, to);
			// teleportTo gives the player a new Location, so the same one means the plugin let the move be.
			if (player.location == from) {
				player.location = to;
			}
			return "at " + player.getX() + " " + player.getY() + " " + player.getZ();
		}
		case "quit":
			leave(player);
			break;
		default:
			return "unknown event " + w[0];
		}
		return cancelled ? "cancelled" : "done";
	}

	private Block blockAt(int x, int y, int z) {
		return new Block(getBlockIdAt(x, y, z), x, y, z);
	}
}
