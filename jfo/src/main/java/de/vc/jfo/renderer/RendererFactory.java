package de.vc.jfo.renderer;

import de.vc.config.Configuration;
import de.vc.config.ConfigurationException;
import de.vc.jfo.env.JFOConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registry for all renderers. This is where one can register/unregister renderers.
 *
 * This is where {@link de.vc.jfo.renderer.Renderer}s can be registered.
 *
 */
public class RendererFactory {

  private final static String XML_NODE_RENDERERS = "renderers";
  /**
   * Keyed by configuration. Values are null for classes that could not be created or were not
   * ready, so every reader has to skip null.
   */
  private Map<Configuration ,Renderer> config2prototype = new HashMap<Configuration, Renderer>();
  /**
   * Class names that failed once; checked before any new instantiation and cleared only by
   * unregisterAll.
   */
  private Set<String> unavailableRenderers = new HashSet<String>();

  /**
   * @return the RendererFactory registered
   * @see JFOConfig#instance()
   * @see JFOConfig#getDefaultRendererFactory()
   */
  public static synchronized RendererFactory instance() {
    return JFOConfig.instance().getDefaultRendererFactory();
  }

  /**
   * Registers the default renderers.
   */
  public void registerDefaultRenderers() {
    // Registered by name, so a renderer whose class or dependencies are missing is only logged and
    // skipped instead of breaking the loading of this factory.
    register("de.vc.jfo.renderer.PlainRenderer", null);
    register("de.vc.jfo.renderer.XMLTreeViewer", null);
    register("de.vc.jfo.renderer.SimpleHTMLRenderer", null);
    register("de.vc.jfo.renderer.FOP2Renderer", null);
  }

  /**
   * @return an immutable copy of all registered {@link Renderer}s.
   * @see Renderer#copy()
   */
  public synchronized List<Renderer> getAvailableRenderers() {
    Renderer[] prototypes = getPrototypes();
    ArrayList<Renderer> rc = new ArrayList<Renderer>(prototypes.length);
    // Copies keep changes such as setPriority away from the prototypes; the list itself cannot be
    // modified.
    for (int i = 0; i < prototypes.length; i++) rc.add(prototypes[i].copy());
    return Collections.unmodifiableList(rc);
  }

  /**
   * Creates a new {@link CompositeRenderer} registering a copy of all rendererers regstered
   * with this RendererFactory.
   * @return a new CompositeRenderer
   * @see Renderer#copy()
   */
  public synchronized CompositeRenderer newCompositeRenderer() {
    CompositeRenderer r = new CompositeRenderer();
    r.register(getAvailableRenderers());
    return r;
  }

  /**
   * @param format the output format a renderer must support to be returned by this method.
   * @return the renderer which supports the output format <code>format</code> with the highest priority.
   */
  public Renderer getRenderer(OutputFormat format) {
    Renderer[] prototypes = getPrototypes();
    Renderer prototype = null;
    for (int i = 0; i < prototypes.length; i++) {
      Renderer r = prototypes[i];
      // Strictly greater, so on equal priority the first match wins, and the order from
      // getPrototypes is unspecified. Returns null when nothing supports the format.
      if (r.supportsFormat(format) && (prototype == null || prototype.priority < r.priority)) {
        prototype = r;
      }
    }
    return prototype == null ? null : prototype.copy();
  }

  /**
   * Creates a prototype renderer of class <rendererClass> and registers it using the configuration <code>config</code>.
   * @param rendererClass class of the renderer
   * @param config configuration or <code>null</code> if no configuration should be used.
   * If <code>config</code> equals null, a configuration is created. <code>rendererClass</code> will be set as classname of
   * the renderer to create.
   */
  public synchronized void register(Class<Renderer> rendererClass, Configuration config) {
    if (rendererClass == null) throw new NullPointerException("Render must not be null");
    register(rendererClass.getName(), config);
  }

  /**
   * Creates a prototype renderer of the class named <code>rendererClass</code> and registers it
   * using the configuration <code>config</code>.
   * @param rendererClass fully qualified classname of the renderer
   * @param config configuration or <code>null</code> to create a new one
   */
  public synchronized void register(String rendererClass, Configuration config) {
    if (rendererClass == null) throw new NullPointerException("Render must not be null");
    // The configuration is modified: its class attribute is always overwritten with rendererClass.
    if (config == null) config = new Configuration(Renderer.XML_NODE_RENDERER);
    config.set(Renderer.XML_ATTR_CLASS, rendererClass);
    Renderer prototype = createRenderer(rendererClass, config);
    // Stored even when creation returned null, so getConfigurations still lists failed renderers.
    // Registering the same configuration again replaces its prototype.
    config2prototype.put(config, prototype);
  }

  /**
   * Removes all registered renderers.
   */
  public synchronized void unregisterAll() {
    config2prototype.clear();
    // Forgetting failures lets a following configure retry classes that failed before.
    unavailableRenderers.clear();
  }

  /**
   * @param config configuration
   * @throws ConfigurationException if an error occurred.
   */
  public synchronized void configure(Configuration config) throws ConfigurationException {
    if (config == null) {
      throw new NullPointerException("Configuration is null");
    }
    if (!config.getName().equals(XML_NODE_RENDERERS)) {
      throw new ConfigurationException("Expecting configuration renderers");
    }
    // Replaces everything registered so far, including the default renderers.
    unregisterAll();
    Configuration[] e = config.getChildren(Renderer.XML_NODE_RENDERER);
    for (int i = 0; i < e.length; i++) {
      register(e[i].getString(Renderer.XML_ATTR_CLASS), e[i]);
    }
  }

  public synchronized Configuration getFactoryConfiguration() {
    Configuration config = new Configuration(XML_NODE_RENDERERS);
    for (Iterator<Configuration> it = config2prototype.keySet().iterator(); it.hasNext();) {
      config.addChild(it.next());
    }
    return config;
  }

  public synchronized Configuration[] getConfigurations() {
    Set<Configuration> configs = config2prototype.keySet();
    return configs.toArray(new Configuration[configs.size()]);
  }

  /**
   * @param format the format the renderers have to support to be returned by this method
   * @return all renderers, this factory knows, which can generate the output type <code>format</code>.
   */
  public synchronized Renderer[] getRenderers(OutputFormat format) {
    ArrayList<Renderer> rc = new ArrayList<Renderer>(4);
    Renderer[] rds = getPrototypes();
    for (int i = 0; i < rds.length; i++) {
      Renderer r = rds[i];
      if (r.supportsFormat(format)) {
        rc.add(r.copy());
      }
    }
    return rc.toArray(new Renderer[rc.size()]);
  }

  /**
   * @return all supported output fortmats of all registered renderers.
   */
  public synchronized OutputFormat[] getSupportedOutputFormats() {
    HashSet<OutputFormat> formats = new HashSet<OutputFormat>();
    for (Iterator<Renderer> it = config2prototype.values().iterator(); it.hasNext();) {
      Renderer prototype = it.next();
      if (prototype != null) {
        formats.addAll(Arrays.asList(prototype.getSupportedOutputFormats()));
      }
    }
    // Drops a null entry that a renderer may report among its formats.
    formats.remove(null);
    return formats.toArray(new OutputFormat[formats.size()]);
  }

  /**
   * @param c configuration to use to find the prototype
   * @return the renderer for the configuration <code>c</code>.
   */
  public synchronized Renderer getPrototype(Configuration c) {
    return config2prototype.get(c);
  }

  /**
   * Returns the prototypes of all renderer which supports the format <code>format</code>.
   * @param format format to check renderers for
   * @return the prototypes of all renderer's handling output format <code>format</code>.
   */
  public synchronized Renderer[] getPrototypes(OutputFormat format) {
    ArrayList<Renderer> rc = new ArrayList<Renderer>(4);
    Renderer[] rds = getPrototypes();
    for (int i = 0; i < rds.length; i++) {
      Renderer r = rds[i];
      if (r.supportsFormat(format)) {
        rc.add(r);
      }
    }
    return rc.toArray(new Renderer[rc.size()]);
  }

  /**
   * @return all prototypes
   */
  public synchronized Renderer[] getPrototypes() {
    HashSet<Renderer> rc = new HashSet<Renderer>(config2prototype.values());
    rc.remove(null); // if a renderer couldn't be instanciated rc contains null
    // The order of the result is unspecified.
    return rc.toArray(new Renderer[rc.size()]);
  }

  /**
   * Creates a new {@link Renderer} according to the configuration <code>c</code>.
   * If the renderer could not be initialized, <code>null</code> is returned.
   * @param c configuration
   * @return a new {@link Renderer} for configuration <code>c</code>.
   */
  public synchronized Renderer newRenderer(Configuration c) {
    // Returns an unregistered instance, or null when the class failed before or fails now.
    return createRenderer(c.getString(Renderer.XML_ATTR_CLASS), c);
  }

  /**
   * @param rendererClazz class of the renderer to find
   * @return the Configuration of renderer <code>rendererClazz</code>.
   */
  synchronized Configuration config4class(String rendererClazz) {
    for (Iterator<Configuration> it = config2prototype.keySet().iterator(); it.hasNext();) {
      Configuration c = it.next();
      // The empty default means a configuration without a class attribute never matches; the first
      // match in map order wins.
      if (rendererClazz.equals(c.getString(Renderer.XML_ATTR_CLASS, ""))) {
        return c;
      }
    }
    return null;
  }

  // **********************************************************************************************
  // private methods
  // **********************************************************************************************

  /**
   * Instantiates and configures a renderer; classes which failed once are remembered and skipped.
   * @return the renderer or <code>null</code> if it is unavailable or not ready
   */
  private Renderer createRenderer(String rendererClass, Configuration config) {
    // Failures are remembered by class name, so one failing configuration blocks every other
    // configuration of the same class until unregisterAll.
    if (unavailableRenderers.contains(rendererClass)) {
      return null;
    }
    try {
      // The constructor already runs reconfigure, which cannot find config yet because register
      // stores it only after this returns; configure below applies it.
      Renderer r = (Renderer) Class.forName(rendererClass).newInstance();
      r.configure(config);
      if (r.isReady()) {
        return r;
      }
    } catch (Throwable ex) {
      // Throwable also covers missing classes, linkage errors and the RuntimeException thrown by a
      // failed configuration in the constructor.
      JFOConfig.instance().getLogger().warn(rendererClass + " unavailable due to " + ex.toString());
      JFOConfig.instance().getLogger().debug("Cause", ex);
    }
    // Reached on failure and when isReady is false; both mark the class unavailable.
    unavailableRenderers.add(rendererClass);
    return null;
  }
}
