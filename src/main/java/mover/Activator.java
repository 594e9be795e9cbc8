package mover;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's activator. The page and the action share its preference store.
 */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}

}
