// A stand-in for the Minecraft server that loads this plugin, not the server itself.

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PluginLoader {
	public enum Hook { BLOCK_PLACE, BLOCK_BROKEN, ITEM_USE, COMPLEX_BLOCK_CHANGE, LOGIN, PLAYER_MOVE, CHAT, LOGINCHECK, ITEM_DROP, DISCONNECT, COMMAND }

	private Map<Hook, List<PluginListener>> listeners = new EnumMap<Hook, List<PluginListener>>(Hook.class);

	public void addListener(Hook hook, PluginListener listener, Plugin plugin, PluginListener.Priority priority) {
		listeners.computeIfAbsent(hook, h -> new ArrayList<PluginListener>()).add(listener);
	}

	/**
	 * Hands the event to each listener of the hook in order. Returns what the server acts on: true
	 * when a listener cancels the action, or for LOGINCHECK the first message that refuses the login.
	 */
	public Object callHook(Hook hook, Object... args) {
		boolean cancelled = false;
		for (PluginListener l : listeners.getOrDefault(hook, Collections.<PluginListener>emptyList())) {
			switch (hook) {
			case BLOCK_PLACE: cancelled |= l.onBlockPlace((Player) args[0], (Block) args[1], (Block) args[2], (Item) args[3]); break;
			case BLOCK_BROKEN: cancelled |= l.onBlockBreak((Player) args[0], (Block) args[1]); break;
			case ITEM_USE: cancelled |= l.onItemUse((Player) args[0], (Block) args[1], (Block) args[2], (Item) args[3]); break;
			case ITEM_DROP: cancelled |= l.onItemDrop((Player) args[0], (Item) args[1]); break;
			case CHAT: cancelled |= l.onChat((Player) args[0], (String) args[1]); break;
			case COMMAND: cancelled |= l.onCommand((Player) args[0], (String[]) args[1]); break;
			case LOGIN: l.onLogin((Player) args[0]); break;
			case DISCONNECT: l.onDisconnect((Player) args[0]); break;
			case PLAYER_MOVE: l.onPlayerMove((Player) args[0], (Location) args[1], (Location) args[2]); break;
			case LOGINCHECK:
				String refusal = l.onLoginChecks((String) args[0]);
				if (refusal != null) return refusal;
				break;
			default: break;
			}
		}
		return hook == Hook.LOGINCHECK ? null : (Object) cancelled;
	}
}
