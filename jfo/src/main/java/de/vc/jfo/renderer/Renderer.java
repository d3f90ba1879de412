package de.vc.jfo.renderer;

import de.vc.config.Configuration;
import de.vc.config.ConfigurationException;
import de.vc.io.TemporaryStorage;
import de.vc.jfo.Document;
import de.vc.jfo.env.Environment;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.RTF2FOCompatibilityMode;

import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The basic class for all renderers. All implementations of {@link de.vc.jfo.renderer.Renderer} must
 * extend this class.
 */
public abstract class Renderer implements Comparable<Renderer>, Cloneable {

  public static final String XML_NODE_RENDERER = "renderer";
  public static final String XML_ATTR_CONFIG_FILE = "config-file";
  public static final String XML_ATTR_CLASS = "class";
  public static final String XML_ATTR_NAME = "name";
  public static final String XML_ATTR_PRIORTIY = "priority";
  public static final String XML_ATTR_CONFIG_EDITOR = "configuration-editor";
  public static final String XML_ATTR_USE_JFO_LOGGING = "use-jfo-logging";
  public static final String XML_ATTR_RESET_IMAGE_CACHE = "reset-image-cache";

  public static final int DEFAULT_PRIORITY = 1;

  /**
   * Package-private so RendererFactory can compare priorities directly; the higher value wins when
   * several renderers support a format.
   */
  int priority = DEFAULT_PRIORITY; // our priority, set by the configuration

  // should this renderers use jfo's logging mechanism?
  private boolean useJFOLogging = true;
  private PrinterJobFactory printerJobFactory;
  private String configFile;
  /**
   * Set by configure; reconfigure reuses it instead of asking the factory again.
   */
  private Configuration configuration;

  /**
   * Configures this renderer by calling {@link #reconfigure()}.
   * @throws RuntimeException if the configuration of this renderer is invalid.
   */
  protected Renderer() {
    // Runs during construction, before subclass field initializers and constructor bodies run, so
    // subclass overrides of configure see their own fields unset. With no configuration registered
    // for this class nothing is configured and the defaults stay.
    try {
      reconfigure();
    } catch (ConfigurationException e) {
      JFOConfig.instance().getLogger().error("Invalid configuration for renderer " + getClass().getName(), e);
      // Only the message is carried over; the cause is logged just above.
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * @return output formats this renderer supports.
   */
  abstract public OutputFormat[] getSupportedOutputFormats();

  /**
   * @return the name to display in UI.
   */
  abstract public String getDisplayName();

  /**
   * Renders the document <code>document</code> into the format <code>format</code> without
   * writing the result to a stream.
   *
   * @param document the document to render
   * @param format output format
   * @throws IllegalArgumentException if <code>format</code> is a file output format.
   */
  public final synchronized void render(Document document, OutputFormat format) throws Exception {
    if (format.isFileOutput()) {
      throw new IllegalArgumentException("Outputformat must not be a file format.");
    }
    // The cast picks the OutputStream overload over the File one; a null stream means nothing is
    // written.
    render(document, (OutputStream) null, format);
  }

  /**
   * Renders the document <code>doc</code> into the format <code>format</code> and
   * writes the rendered document to <code>outStream</code>.
   * <p>
   * This method must not be overwritten.
   * This method performs logging.
   *
   * @param document the document to render
   * @param outStream stream to write result to. If outStream is null, the
   * document is just rendered to 'nothing'.
   * @param format output format
   */
  public final synchronized void render(Document document, OutputStream outStream, OutputFormat format) throws Exception {
    // Both render methods are synchronized, so one instance renders one document at a time; the
    // two-argument overload re-enters the same lock.
    beforeRendering();
    JFOConfig.instance().getLogger().info("Rendering document into " + format.getDisplayName() + " using Renderer " + getDisplayName());
    long time = System.currentTimeMillis();
    // Wrapped at most once, since callers such as the File overload already pass a
    // BufferedOutputStream. The wrapper is never closed here; the caller keeps ownership of the
    // stream.
    if (outStream != null && !(outStream instanceof BufferedOutputStream)) outStream = new BufferedOutputStream(outStream, 8192);
    doRender(document, outStream, format);
    // Needed because the wrapper is not closed; without it the last buffered bytes would never
    // reach the caller's stream. If doRender throws, neither this flush nor afterRendering runs.
    if (outStream != null) outStream.flush();
    time = System.currentTimeMillis() - time;
    JFOConfig.instance().getLogger().info("Rendering done in " + time + " ms using Renderer " + getDisplayName());
    afterRendering();
  }

  /**
   * Renders the document <code>doc</code> into the format <code>format</code> and
   * writes the rendered document to <code>outStream</code>.
   * <p>
   * This method must not be overwritten.
   * This method performs logging.
   *
   * @param document the document to render
   * @param outStream stream to write result to
   * @param format output format
   */
  public final synchronized void render(InputStream foStream, OutputStream outStream, OutputFormat format) throws Exception {
    beforeRendering();
    JFOConfig.instance().getLogger().info("Rendering document into " + format.getDisplayName() + " using Renderer " + getDisplayName());
    long time = System.currentTimeMillis();
    if (outStream != null && !(outStream instanceof BufferedOutputStream)) outStream = new BufferedOutputStream(outStream, 8192);
    // Same sequence as the Document overload, but the FO stream goes straight to the subclass
    // without serializing a document first.
    doRender(foStream, outStream, format);
    if (outStream != null) outStream.flush();
    time = System.currentTimeMillis() - time;
    JFOConfig.instance().getLogger().info("Rendering done in " + time + " ms using Renderer " + getDisplayName());
    afterRendering();
  }

  /**
   * Renders the document <code>doc</code> into the format <code>format</code> and
   * writes the rendered document to <code>outStream</code> using a <code>BufferedOutputStream</code> as wrapper of <code>outputFile</code>.
   * <p>
   * This method must not be overwritten.
   * This method performs logging.
   *
   * @param document the document to render
   * @param outputFile file to write result to
   * @param format output format
   */
  public final synchronized void render(Document document, File outputFile, OutputFormat format) throws Exception {
    OutputStream os = new FileOutputStream(outputFile);
    // Buffered here so render does not wrap it a second time.
    os = new BufferedOutputStream(os, 8192);
    try {
      render(document, os, format);
    } finally {
      os.close();
    }
  }

  /**
   * Checks if this renderer supports output of the format <code>format</code>.
   * <p>
   * Calls {@link #getSupportedOutputFormats()} for this.
   * </p>
   *
   * @param format format to check
   * @return <code>true</code> if this renderer supports output of the format <code>format</code>,
   *         <code>false</code> if it doesn't or <code>format</code> is null.
   */
  public boolean supportsFormat(OutputFormat format) {
    OutputFormat[] supported = getSupportedOutputFormats();
    // A null format never matches, and neither does a renderer reporting null or no formats.
    // Matching uses OutputFormat.equals.
    if (format == null || supported == null || supported.length == 0) {
      return false;
    }

    for (int i = 0; i < supported.length; i++) {
      if (supported[i].equals(format)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Alias to {@link Renderer#supportsFormat(de.vc.jfo.renderer.OutputFormat)}.
   */
  public boolean canRender(OutputFormat format) {
    return supportsFormat(format);
  }

  /**
   * Configures this Renderer.
   * <p>
   * This method is called before {@link Renderer#isReady()}.
   * </p>
   * @param config structer containing the configuration.
   * @throws ConfigurationException if an error occured.
   */
  public void configure(Configuration config) throws ConfigurationException {
    // Only a node named renderer is accepted; a renderers list belongs to
    // RendererFactory.configure.
    if (!config.getName().equals(XML_NODE_RENDERER)) {
      throw new ConfigurationException("Expecting configuration renderer");
    }
    // Stored before the attributes are read, so a later reconfigure reuses this configuration even
    // if reading an attribute throws.
    this.configuration = config;
    // Missing attributes fall back to priority 1, JFO logging on and no config file.
    setPriority(config.getInteger(XML_ATTR_PRIORTIY, DEFAULT_PRIORITY));
    setUseJFOLogging(config.getBoolean(XML_ATTR_USE_JFO_LOGGING, true));
    setConfigFile(config.getString(XML_ATTR_CONFIG_FILE, null));
  }

  /**
   * Checks, if this Renderer maybe initialized after {@link Renderer#configure(Configuration config)} has
   * been called.
   * @return <code>true</code> if this Renderer maybe called to generate some output.
   */
  public boolean isReady() {
    return true;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void reconfigure() throws ConfigurationException {
    Configuration c = configuration;
    // Falls back to the first registered configuration whose class attribute equals this class's
    // name.
    if (c == null) c = RendererFactory.instance().config4class(getClass().getName());
    if (c != null) configure(c);
  }

  public RTF2FOCompatibilityMode getPreferredRTF2FOCompatibilityMode() {
    return null;
  }

  public void setUseJFOLogging(boolean jfoLogging) {
    useJFOLogging = jfoLogging;
  }

  public boolean isUseJFOLogging() {
    return useJFOLogging;
  }

  public void setPrinterJobFactory(PrinterJobFactory fac) {
    printerJobFactory = fac;
  }

  public PrinterJobFactory getPrinterJobFactory() {
    return printerJobFactory;
  }

  public String getConfigFile() {
    return configFile;
  }

  public void setConfigFile(String configFile) {
    // Blank or whitespace-only names are stored as null, so resolveConfig sees either null or a
    // trimmed non-empty name.
    if (configFile != null) {
      configFile = configFile.trim();
      if (configFile.length() == 0) {
        configFile = null;
      }
    }
    this.configFile = configFile;
  }

  public Renderer copy() {
    try {
      // Shallow copy: priority and flags are copied, but the configuration, the printer job
      // factory and any object fields of subclasses are shared with the original.
      return (Renderer) super.clone();
    } catch (CloneNotSupportedException e) {
      JFOConfig.instance().getLogger().error(e.getMessage(), e);
      // Falls back to the same instance, so the caller then shares all state with it.
      return this;
    }
  }

  /**
   * Compares this Renderer to <code>o</code> by comparing {@link de.vc.jfo.renderer.Renderer#getDisplayName()}.
   */
  public int compareTo(Renderer o) {
    try {
      // Ordering is by display name. Any exception, such as one from a null argument, yields -1.
      return getDisplayName().compareTo(o.getDisplayName());
    } catch (Exception e) {
      return -1;
    }
  }

  public boolean equals(Object o) {
    // Renderers with equal display names are equal; anything that is no renderer, null too, is not.
    return o instanceof Renderer && compareTo((Renderer) o) == 0;
  }

  // **********************************************************************************************
  // protected methods
  // **********************************************************************************************

  /**
   * This method is called by {@link Renderer#render(InputStream, OutputStream, OutputFormat)} and <b>must</b> be
   * implemented by
   * subclasses wishing to implement rendering document using the FO format.
   *
   * @param foStream InputStream of XSL-FO document
   * @param outStream OutputStream to write result to.
   * @param outputFormat the format the result should be rendered into
   */
  abstract protected void doRender(InputStream foStream, OutputStream outStream, OutputFormat outputFormat) throws Exception;

  /**
   * This method is called by {@link Renderer#render(Document, OutputStream, OutputFormat)} and
   * by default creates a <code>InputStream</code> of the FO document
   * and calls {@link Renderer#doRender(InputStream, OutputStream, OutputFormat)}.
   * If you can render the document directly you may overwrite this method.
   *
   * @param document document to render
   * @param outStream stream to write result to
   */
  protected void doRender(Document document, OutputStream outStream, OutputFormat format) throws Exception {
    // The whole FO document is written to temporary storage before rendering starts.
    TemporaryStorage temp = new TemporaryStorage(128 * 1024);
    try {
      document.writeTo(temp);
      doRender(temp.inputStream(), outStream, format);
    } finally {
      // Disposed even when writing or rendering fails.
      temp.dispose();
    }
  }

  protected void logUnsupportedFormat(OutputFormat format) {
    JFOConfig.instance().getLogger().error("Rendering into " + format.getDisplayName() + " not supported by " + getDisplayName() + " " + getClass().getName());
  }

  /**
   * Called before rendering starts.
   */
  protected void beforeRendering() throws Exception {
  }

  /**
   * Called after rendering stopped.
   */
  protected void afterRendering() throws Exception {
  }

  protected PrinterJob createPrinterJob() {
    // A configured factory replaces the system default; a null job from either source becomes a
    // RuntimeException.
    PrinterJob pj = (printerJobFactory == null) ? PrinterJob.getPrinterJob() : printerJobFactory.createPrinterJob();
    if (pj != null) {
      return pj;
    }
    throw new RuntimeException("Couldn't create a PrintJob.");
  }

  protected URL resolveConfig() {
    if (configFile != null && configFile.length() != 0) {
      URL configUrl = null;
      try {
        // Lookup errors are dropped and handled like a file that was not found.
        configUrl = Environment.findFile(configFile, JFOConfig.instance().getUrl());
      } catch (Exception e) {
      }
      // Only a warning: callers receive null and have to carry on without the configuration file.
      if (configUrl == null) JFOConfig.instance().getLogger().warn("Configuration \"" + configFile + "\" for renderer " + getDisplayName() + " not found.");
      return configUrl;
    } else {
      return null;
    }
  }
}
