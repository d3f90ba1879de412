/*
 * Subclasses FOP0205Renderer without changes and re-exposes its static default-logger accessors
 * and image-cache reset under this class name, each delegating straight to the parent's static
 * method.
 */
package de.vc.jfo.renderer;

import org.apache.avalon.framework.logger.Logger;

/**
 * default renderer for FOP
 */
public class FOPRenderer extends FOP0205Renderer {

	public static void setDefaultLogger(Logger _log) {
		FOP0205Renderer.setDefaultLogger(_log);
	}

	public static Logger getDefaultLogger() {
		return FOP0205Renderer.getDefaultLogger();
	}

	public static synchronized void resetImageCache() {
		FOP0205Renderer.resetImageCache();
	}

}
