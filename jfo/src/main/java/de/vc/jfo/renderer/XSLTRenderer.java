/*
 * Renders an XSL-FO stream by running it through one XSLT stylesheet and writing the result to the
 * output stream, supporting a single output format. The stylesheet is compiled into Templates on
 * first use and reused, with a fresh Transformer per render. The renderer is its own
 * ErrorListener: it logs warnings and errors and rethrows only fatal ones. Its logger is looked up
 * lazily and cleared after each completed render.
 */
package de.vc.jfo.renderer;

import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.RTF2FOCompatibilityMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;

public class XSLTRenderer extends Renderer implements ErrorListener {

  private OutputFormat outputFormat;
  private URL stylesheetURL;
  private Templates stylesheet;
  protected TransformerFactory factory = TransformerFactory.newInstance();
  private Log log;

  public XSLTRenderer() {
  }

  public XSLTRenderer(OutputFormat outputFormat, URL stylesheetURL) {
    // The base constructor runs reconfigure() here, before the format and URL below are assigned.
    this();
    if (outputFormat == null) {
      throw new NullPointerException("Output format is null");
    }
    if (stylesheetURL == null) {
      throw new NullPointerException("URL of stylesheet is null");
    }
    this.outputFormat = outputFormat;
    this.stylesheetURL = stylesheetURL;
  }

  public OutputFormat[] getSupportedOutputFormats() {
    // With no format, an empty array makes supportsFormat return false for every format.
    return outputFormat == null ? new OutputFormat[] {} : new OutputFormat[] {outputFormat};
  }

  public String getDisplayName() {
    return "XSLT-Renderer (" + outputFormat + ")";
  }

  public RTF2FOCompatibilityMode getPreferredRTF2FOCompatibilityMode() {
    return RTF2FOCompatibilityMode.W3C;
  }

  public boolean isReady() {
    // Only the two-argument constructor sets both values; configure does not, so a no-arg instance
    // is never ready.
    return outputFormat != null && stylesheetURL != null;
  }

  /**
   * @see javax.xml.transform.ErrorListener#warning(javax.xml.transform.TransformerException)
   */
  public void warning(TransformerException exception) throws TransformerException {
    getLogger().warn(exception.getMessageAndLocation());
  }

  /**
   * @see javax.xml.transform.ErrorListener#error(javax.xml.transform.TransformerException)
   */
  public void error(TransformerException exception) throws TransformerException {
    // Recoverable errors are logged but not rethrown, so the transformation goes on.
    getLogger().warn(exception.getMessageAndLocation(), exception);
  }

  /**
   * @see javax.xml.transform.ErrorListener#fatalError(javax.xml.transform.TransformerException)
   */
  public void fatalError(TransformerException exception) throws TransformerException {
    getLogger().warn(exception.getMessageAndLocation());
    // Rethrowing aborts the transform and propagates out of doRender and render.
    throw exception;
  }

  /**
   * @see de.vc.jfo.renderer.Renderer#afterRendering()
   */
  protected void afterRendering() {
    // The next render then looks the component logger up again.
    log = null;
  }

  /**
   * @see de.vc.jfo.renderer.Renderer#doRender(java.io.InputStream, java.io.OutputStream, de.vc.jfo.renderer.OutputFormat)
   */
  protected void doRender(InputStream foStream, OutputStream outStream, OutputFormat outputFormat) throws Exception {
    // The outputFormat argument is ignored; every call uses the same compiled stylesheet.
    Transformer transformer = getTemplates().newTransformer();
    getLogger().debug("Using XML transformer " + transformer.getClass());
    transformer.setErrorListener(this);
    transformer.transform(new StreamSource(foStream), new StreamResult(outStream));
  }

  /**
   * Synchronized so that concurrent first calls compile the stylesheet only once.
   */
  protected synchronized Templates getTemplates() throws IOException, TransformerConfigurationException {
    if (stylesheet == null) {
      // Compiled once, on first use; the URL is the system id that relative includes resolve against.
      try (InputStream in = stylesheetURL.openStream()) {
        stylesheet = getTransformerFactory().newTemplates(new StreamSource(in, stylesheetURL.toExternalForm()));
      }
    }
    return stylesheet;
  }

  protected synchronized TransformerFactory getTransformerFactory() {
    // The field is protected, so a subclass may null it; a new factory is then created on demand.
    if (factory == null) {
      factory = TransformerFactory.newInstance();
    }
    return factory;
  }

  protected Log getLogger() {
    if (log == null) {
      log = JFOConfig.instance().getLoggerForComponent(getClass());
    }
    return log;
  }
}
