package io.rong.imkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Part of the IM cloud replacement (io.rong is not served): the registered input modules, the kit's own first. */
public class RongExtensionManager {

	private static final RongExtensionManager INSTANCE = new RongExtensionManager();

	private final List<IExtensionModule> modules = new CopyOnWriteArrayList<>();

	private RongExtensionManager() {
		modules.add(new DefaultExtensionModule());
	}

	public static RongExtensionManager getInstance() {
		return INSTANCE;
	}

	public void registerExtensionModule(IExtensionModule module) {
		if (!modules.contains(module)) {
			modules.add(module);
		}
	}

	public void unregisterExtensionModule(IExtensionModule module) {
		modules.remove(module);
	}

	public List<IExtensionModule> getExtensionModules() {
		return modules;
	}
}
