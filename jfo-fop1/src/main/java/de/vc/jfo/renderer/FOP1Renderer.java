/*
 * Renders XSL-FO through FOP's apps API, in one of two ways: replaying a Document's SAX events, or
 * running an identity transform over an input stream into the handler of a Fop instance. createFOP
 * builds a new user agent for each call from one static FopFactory that all instances share. It
 * switches to a print renderer for PRINT and sets PDF/A or PDF/X renderer options for those
 * formats. beforeRendering loads a user configuration into that shared factory only when the
 * config file name differs from the one this instance last recorded.
 */
package de.vc.jfo.renderer;

import de.vc.jfo.Document;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.RTF2FOCompatibilityMode;
import de.vc.jfo.tools.Util;

import java.awt.PrintJob;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.render.pdf.PDFConfigurationConstants;
import org.apache.fop.render.print.PrintRenderer;

/**
 * a renderer that works with FOP 1.x
 *
 */
public class FOP1Renderer extends Renderer {

	private static FopFactory fopFactory = FopFactory.newInstance();
	/**
	 * Built once per class load and returned unchanged by getPreferredRTF2FOCompatibilityMode.
	 */
	private static RTF2FOCompatibilityMode compMode = RTF2FOCompatibilityMode.modeForName("fop-1.1");
	/**
	 * Config file name last handled by beforeRendering in this instance; null until then or while
	 * no config is set, so two null names count as unchanged.
	 */
	private String loadedConfig;

	public FOP1Renderer() {
		super();
	}

	public String getDisplayName() {
		return "FOP 1 by Apache Group";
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
		// With no stylesheet, the transformer copies the stream's XML unchanged into FOP's SAX
		// handler.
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
		// PRINT carries a null MIME type in OutputFormat, so the print branch below must replace
		// this value with FOP's print MIME constant.
		String foOutputFormat = outputFormat.getMimeType();
		FOUserAgent ua = fopFactory.newFOUserAgent();

		if (outputFormat.equals(OutputFormat.PRINT)) {
			ua.setRendererOverride(createPrintRenderer(ua));
			foOutputFormat = MimeConstants.MIME_FOP_PRINT;
		} else if (outputFormat.equals(OutputFormat.PDF_A_1A)) {
			ua.getRendererOptions().put(PDFConfigurationConstants.PDF_A_MODE, "PDF/A-1a");
		} else if (outputFormat.equals(OutputFormat.PDF_A_1B)) {
			ua.getRendererOptions().put(PDFConfigurationConstants.PDF_A_MODE, "PDF/A-1b");
		} else if (outputFormat.equals(OutputFormat.PDF_X_3_2003)) {
			ua.getRendererOptions().put(PDFConfigurationConstants.PDF_X_MODE, "PDF/X-3:2003");
		}
		if (document != null) { // null when rendering from a stream
			ua.setBaseURL(document.getBaseURL());
		}

		return fopFactory.newFop(foOutputFormat, ua, out);
	}

	/**
	 * takes care of searching a matching constructor of the PrintRenderer
	 * class
	 */
	protected PrintRenderer createPrintRenderer(FOUserAgent ua) {
		try {
			// Constructors are found by reflection rather than called directly. The first
			// one-argument constructor in getConstructors order whose parameter accepts either a
			// PrintJob or a FOUserAgent is used.
			Constructor[] consts = PrintRenderer.class.getConstructors();
			for (Constructor c : consts) {
				Class param[] = c.getParameterTypes();
				if (param.length == 1 && param[0].isAssignableFrom(PrintJob.class)) {
					return (PrintRenderer) c.newInstance(createPrinterJob());
				} else if (param.length == 1 && param[0].isAssignableFrom(FOUserAgent.class)) {
					return (PrintRenderer) c.newInstance(ua);
				}
			}
		} catch (InstantiationException e) {
			// Each reflective failure is rethrown unchecked, so createFOP fails instead of falling
			// back to another constructor.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		// Reached only when no constructor has exactly one parameter of either accepted kind.
		throw new RuntimeException("Unable to find matching print-renderer constructor");
	}

	protected void beforeRendering() throws Exception {
		super.beforeRendering();
		String newConfig = getConfigFile();
		// Proceeds whenever the names differ, including a switch from a name to null or from null
		// to a name. For example, "a.xml" followed by "a.xml" returns here, while "a.xml" followed
		// by "b.xml" goes on.
		if ((newConfig == null && loadedConfig == null) || (newConfig != null && loadedConfig != null && newConfig.equals(loadedConfig))) {
			return; // nothing to do, no new config
		}
		// set new config
		loadedConfig = getConfigFile();
		URL userconfig = resolveConfig();
		// No resolvable URL means nothing is loaded and the factory keeps whatever settings it
		// already has.
		if (userconfig == null)
			return;
		try {
			String f = userconfig.toExternalForm();
			JFOConfig.instance().getLogger().info("Loading FOP userconfig from " + f);

			// not loading file several times in parallel, thread safe
			synchronized (fopFactory) {
				fopFactory.setUserConfig(f);
			}
		} catch (Exception e) {
			// Load failures are only logged, so rendering still goes ahead with the factory as it
			// stands.
			JFOConfig.instance().getLogger().warn("Loading FOP userconfig failed!", e);
		}

	}

	protected void afterRendering() throws Exception {
		super.afterRendering();
	}

}
