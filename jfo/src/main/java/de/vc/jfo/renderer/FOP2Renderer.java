/*
 * Renders XSL-FO with FOP's factory-builder API by feeding either a Document's SAX events or an
 * identity-transformed input stream into a Fop built by createFOP. Each createFOP call gets its
 * FopFactory from getFactory, which resolves the current config URL. Under a lock on the runtime
 * class, getFactory then reuses a static cached factory if that URL matches the one the cache was
 * built from, and builds a new one otherwise. A config file is parsed against a base directory
 * taken from its own location. When there is no config or building fails, a default factory rooted
 * at the working directory is cached instead.
 */
package de.vc.jfo.renderer;

import de.vc.jfo.Document;
import de.vc.jfo.env.Environment;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.RTF2FOCompatibilityMode;
import de.vc.jfo.tools.Util;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopConfParser;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.render.print.PrintRenderer;

/**
 * A renderer that works with FOP Version 2
 *
 */
public class FOP2Renderer extends Renderer {

	private static RTF2FOCompatibilityMode compMode = RTF2FOCompatibilityMode.modeForName("fop-2");
	/**
	 * Together with previousConfigURL, this caches one factory for all instances and the URL it
	 * was built for; both are null until the first getFactory call.
	 */
	private static FopFactory previousFactory = null;
	private static URL previousConfigURL;

	public FOP2Renderer() {
		super();
	}

	public String getDisplayName() {
		return "FOP 2 by Apache Group";
	}

	public OutputFormat[] getSupportedOutputFormats() {
		return new OutputFormat[] { OutputFormat.PDF, OutputFormat.PDF_A_1A, OutputFormat.PDF_A_1B, OutputFormat.PDF_X_3_2003, OutputFormat.PCL, OutputFormat.PS, OutputFormat.SVG, OutputFormat.TXT, OutputFormat.PRINT, OutputFormat.XML_TREE_FOP, OutputFormat.RTF };
	}

	public RTF2FOCompatibilityMode getPreferredRTF2FOCompatibilityMode() {
		return compMode;
	}

	protected void doRender(Document document, OutputStream out, OutputFormat outputFormat) throws Exception {
		Fop fop = createFOP(document, outputFormat, out);
		document.fireSaxEvents(fop.getDefaultHandler());
	}

	protected void doRender(InputStream in, OutputStream out, OutputFormat outputFormat) throws Exception {
		Fop fop = createFOP(null, outputFormat, out);
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer(); // identity
															// transformation
		// now create source and target for transformation
		Source src = new StreamSource(in);
		Result res = new SAXResult(fop.getDefaultHandler());
		// transform input to output
		transformer.transform(src, res);
	}

	public boolean isReady() {
		return Util.isClassAvailable("org.apache.fop.apps.Fop") && Util.isClassAvailable("org.apache.fop.Version");
	}

	protected Fop createFOP(Document document, OutputFormat outputFormat, OutputStream out) throws Exception {
		FopFactory _factory = getFactory();
		String foOutputFormat = outputFormat.getMimeType();
		FOUserAgent ua = _factory.newFOUserAgent();
		// Every user agent gets the environment's full version text as its producer.
		ua.setProducer(Environment.instance().getFullVersionText());
		if (outputFormat.equals(OutputFormat.PRINT)) {
			ua.setRendererOverride(new PrintRenderer(ua));
			foOutputFormat = MimeConstants.MIME_FOP_PRINT;
		} else if (outputFormat.equals(OutputFormat.PDF_A_1A)) {
			// Renderer options are keyed by plain strings here.
			ua.getRendererOptions().put("pdf-a-mode", "PDF/A-1a");
		} else if (outputFormat.equals(OutputFormat.PDF_A_1B)) {
			ua.getRendererOptions().put("pdf-a-mode", "PDF/A-1b");
		} else if (outputFormat.equals(OutputFormat.PDF_X_3_2003)) {
			ua.getRendererOptions().put("pdf-x-mode", "PDF/X-3:2003");
		}
		return _factory.newFop(foOutputFormat, ua, out);
	}

	private FopFactory getFactory() {
		FopFactory _factory;
		// The config is resolved outside the lock; only the comparison with the cache and the
		// rebuild are serialized.
		final URL newConfigURL = resolveConfig();

		synchronized (this.getClass()) {
			// Rebuilds when nothing is cached or the URL changed. Null followed by null counts as
			// unchanged, so a default factory built without config is reused on later calls.
			if (previousFactory == null || ((previousConfigURL == null && newConfigURL != null) || (previousConfigURL != null && newConfigURL == null) || (previousConfigURL != null && newConfigURL != null && !newConfigURL.equals(previousConfigURL))))
				{
				// previous config is not valid
				previousFactory = null;
				if (newConfigURL != null) {
					try {
						URI newConfig = newConfigURL.toURI();
						JFOConfig.instance().getLogger().info("Creating new FOP factory using FOP config-file " + newConfig);
						URI baseDir = null;
						try {
							// new File(URI) accepts only hierarchical file: URIs, so for
							// "file:/opt/fop/conf.xml" the base becomes the URI of "/opt/fop/".
							// Other schemes throw IllegalArgumentException.
							baseDir = new File(newConfig).getParentFile().toURI();
						} catch (IllegalArgumentException ien) {
							// parentfile cannot be extracted from URI, e.g. for
							// a file inside of a zip file
							// try to take the directory itself
							String parentURI = newConfig.toString();
							// For "jar:file:/x.jar!/conf/fop.xml" this keeps
							// "jar:file:/x.jar!/conf/". A URI without '/' gives lastIndexOf -1 and
							// an empty string.
							parentURI = parentURI.substring(0, parentURI.lastIndexOf('/') + 1);
							if (parentURI.length() > 0) {
								baseDir = new URI(parentURI);
							} else {
								// as last resort take current working directory
								File f = new File(".");
								baseDir = new File(f.getCanonicalPath()).toURI();
							}
						}
						JFOConfig.instance().getLogger().info("Base URI of FOP configuration is " + baseDir);
						FopConfParser parser;
						// The stream is closed as soon as the parser has been constructed from it.
						try (InputStream in = newConfigURL.openStream()) {
							parser = new FopConfParser(in, baseDir);
						}
						FopFactoryBuilder builder = parser.getFopFactoryBuilder();
						previousFactory = builder.build();
					} catch (Exception e) {
						// Any failure while building is logged with its message; previousFactory
						// stays null, which triggers the fallback.
						JFOConfig.instance().getLogger().warn(e.getMessage(), e);
					}
				}
				if (previousFactory == null) {
					// no or unusable user config, fallback to factory
					// with default config
					JFOConfig.instance().getLogger().info("Creating new standard FOP factory");
					previousFactory = FopFactory.newInstance(new File(".").toURI());
				}
				// The URL is recorded even when the fallback was used, so a broken config is not
				// parsed again on every render until the URL changes.
				previousConfigURL = newConfigURL;
			} else {
				// previous config
				JFOConfig.instance().getLogger().info("Reusing previous FOP factory");
			}

			// Read while still holding the lock, so the caller gets the factory that matches the
			// URL just checked.
			_factory = previousFactory;
		}// synchronized
		return _factory;
	}

}
