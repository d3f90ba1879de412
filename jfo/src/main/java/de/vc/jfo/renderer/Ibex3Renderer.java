/*
 * Renders XSL-FO to PDF, its only format, by passing the input stream straight to a new FODocument
 * for each call. configure hands the configured Ibex config path to the library through the
 * JVM-wide "ibexconfig" system property. It sets that property only when the path is non-blank and
 * the property is not yet set. When JFO logging is enabled, every render replaces the Ibex
 * logger's handlers with one that forwards records to a component logger from JFOConfig.
 */
package de.vc.jfo.renderer;

import de.vc.config.Configuration;
import de.vc.config.ConfigurationException;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.RTF2FOCompatibilityMode;
import de.vc.jfo.gui.EntityConfigurationPanel;
import de.vc.jfo.renderer.gui.Ibex3ConfigurationPanel;
import de.vc.jfo.tools.Util;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;

import xmlpdf.logging.Handler;
import xmlpdf.logging.LogRecord;
import xmlpdf.logging.Logger;

import xslfo.FODocument;

public class Ibex3Renderer extends Renderer {

	private String configFile;

	public RTF2FOCompatibilityMode getPreferredRTF2FOCompatibilityMode() {
		return RTF2FOCompatibilityMode.IBEX_3;
	}

	public OutputFormat[] getSupportedOutputFormats() {
		return new OutputFormat[] { OutputFormat.PDF };
	}

	public String getDisplayName() {
		return "Ibex 3 by Visual Programming Ltd.";
	}

	public EntityConfigurationPanel createConfigEditor() {
		return new Ibex3ConfigurationPanel();
	}

	public void configure(Configuration cfg) throws ConfigurationException {
		super.configure(cfg);
		// Null when the attribute is absent; a blank value is ignored below.
		configFile = cfg.getString(XML_ATTR_CONFIG_FILE, null);
		if (configFile != null && configFile.trim().length() > 0) {
			// The property is global to the JVM, so the first non-blank value set, here or
			// elsewhere, wins over later configure calls.
			if (System.getProperty("ibexconfig") == null) {
				System.setProperty("ibexconfig", configFile);
			}
		}
	}

	public boolean isReady() {
		return Util.isClassAvailable("xslfo.FODocument");
	}

	protected void doRender(InputStream in, OutputStream out, OutputFormat outputFormat) throws Exception {
		checkLogging();
		FODocument fo;
		fo = new FODocument();
		fo.generate(in, out);
	}

	private synchronized static void registerLogHandler() {
		// Clearing first keeps repeated registration on every run from stacking duplicate
		// handlers.
		Logger.getLogger().clearHandlers();
		final Log jfoChild = JFOConfig.instance().getLoggerForComponent(Ibex3Renderer.class);
		Logger.getLogger().addHandler(new Handler() {
			public void publish(LogRecord record) {
				String msg = record.getMessage();
				// Levels 1 to 3 map to debug, 5 to info, 6 to warn and 7 to error; level 4 or any
				// other value is dropped.
				switch (record.getLevel()) {
				case 1:
					jfoChild.debug(msg);
					break;
				case 2:
					jfoChild.debug(msg);
					break;
				case 3:
					jfoChild.debug(msg);
					break;
				case 5:
					jfoChild.info(msg);
					break;
				case 6:
					jfoChild.warn(msg);
					break;
				case 7:
					jfoChild.error(msg);
					break;
				default:
					// other levels are not forwarded
				}
			}

			public void close() {
				// nothing to do
			}
		});

	}

	// registers the log handler on every run
	private synchronized void checkLogging() {
		// With JFO logging off, the Ibex logger's handlers are left untouched.
		if (this.isUseJFOLogging()) {
			registerLogHandler();
		}
	}
}
