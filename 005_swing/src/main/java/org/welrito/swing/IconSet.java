/*
 * Loads the bundled PNG icons from a path built from type and name, and caches each one by path in
 * a synchronized static map.
 */
package org.welrito.swing;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The library's bundled icons, by name and size (iconset/menu/NAME.png is 16x16,
 * iconset/detail/NAME.png 48x48).
 */
public class IconSet {

	public enum Type { MENU, DETAIL }

	/** The icon, loaded once; an unknown name gives an IllegalArgumentException */
	public static synchronized Icon get(String name, Type type) {
		// Example: name "save" of type MENU gives "iconset/menu/save.png". The path has no leading
		// slash, so getResource resolves it relative to this class's package.
		String lPath = "iconset/" + type.name().toLowerCase() + "/" + name + ".png";
		Icon lIcon = cIcons.get(lPath);
		if (lIcon == null) {
			URL lURL = IconSet.class.getResource(lPath);
			// A missing resource throws, and nothing is cached for that path.
			if (lURL == null) throw new IllegalArgumentException("No icon " + name + " of type " + type);
			lIcon = new ImageIcon(lURL);
			cIcons.put(lPath, lIcon);
		}
		return lIcon;
	}
	private static final Map<String, Icon> cIcons = new HashMap<String, Icon>();
}
