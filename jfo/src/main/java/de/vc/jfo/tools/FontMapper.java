package de.vc.jfo.tools;

import de.vc.config.Configuration;
import de.vc.config.ConfigurationException;
import de.vc.config.XMLConfigToolkit;
import de.vc.jfo.env.JFOConfig;
import de.vc.util.Measure;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.commons.logging.Log;

/**
 * Holds a mapping table for mapping a Font to a different Font
 *
 */
public class FontMapper extends Observable
		implements Cloneable, Comparable<FontMapper> {

	/**
	 * Line-height-correction codes. Values of 1 and above are percentages. The setters reject
	 * anything below -2.
	 */
	public static final int LINE_HEIGHT_CORRECTION_AUTO = 0;
	public static final int LINE_HEIGHT_CORRECTION_DISABLED = -1;
	public static final int LINE_HEIGHT_CORRECTION_ENABLED = -2;

	/**
	 * Font-line-height codes, with the same rule: values of 1 and above are percentages, and
	 * anything below -2 is rejected.
	 */
	public static final int FONT_LINE_HEIGHT_AUTO = 0;
	public static final int FONT_LINE_HEIGHT_DISABLED = -1;
	public static final int FONT_LINE_HEIGHT_JAVA_FONT_METRICS = -2;

	// XML stuff
	private static final String XML_TAG_ROOT = "font-mapping";
	private static final String XML_VAR_DEFAULT_FONT = "default-font";
	private static final String XML_VAR_LINE_HEIGHT_CORRECTION =
			"line-height-correction";
	private static final String XML_VAR_FONT_LINE_HEIGHT = "font-line-height";
	private static final String XML_VAR_FOR_RENDERER = "for-renderer";
	private static final String XML_VAR_ID = "id";
	private String forRenderer;
	private String id;
	/**
	 * Maps a queried font name to the rule it matched. mappingChanged empties it whenever rules
	 * change, because an entry could otherwise point to a removed or renamed rule.
	 */
	private Map<String, FontMappingRule> entryCache = new HashMap<>(
			64); // Speeds up searching, makes it possible to store results
	/**
	 * Keyed by the rule's input pattern, so there is at most one rule per pattern.
	 */
	private Map<String, FontMappingRule> font2entry = new HashMap<>(); // Data
																		// holding
																		// map
	private String defaultFont;
	private int lineHeightCorrection = LINE_HEIGHT_CORRECTION_AUTO;
	private int fontLineHeight = FONT_LINE_HEIGHT_AUTO;

	public FontMapper() {

	}

	/**
	 * Create a new <CODE>FontMapper</CODE> and initialize it with XML file
	 * <CODE>xmlFile</CODE>
	 *
	 * @param xmlFile
	 * @throws ConfigurationException
	 * @throws IOException
	 */
	public FontMapper(String xmlFile)
			throws ConfigurationException, IOException {
		try (InputStream is = new BufferedInputStream(new FileInputStream(xmlFile))) {
			this.configure(is);
		}
	}

	/**
	 * Create a new <CODE>FontMapper</CODE> and initialize it with the XML
	 * stream <CODE>xml</CODE>
	 *
	 * @param xml
	 * @throws ConfigurationException
	 * @throws IOException
	 */
	public FontMapper(InputStream xml) throws ConfigurationException, IOException {
		this.configure(xml);
	}

	/**
	 * Create a new <CODE>FontMapper</CODE> and initialize it with the
	 * configuration <CODE>config</CODE>
	 *
	 * @param config
	 * @throws ConfigurationException
	 * @throws IOException
	 */
	public FontMapper(Configuration config)
			throws ConfigurationException, IOException {
		this.configure(config);
	}

	/**
	 * Maps a font name according to the matching rule, falling back to the
	 * default font.
	 *
	 * @param font input font or NULL
	 * @return the mapped font name
	 */
	public String mapFontName(String font) {
		if (font == null) {
			return this.getDefaultFont();
		}
		FontMappingRule rule = this.getMappingRule(font);
		// Fallback order: the matching rule's output, then the default font, then the name
		// unchanged. For example, with no matching rule and no default font, "Arial" comes back as
		// "Arial".
		String mappedFont =
				(rule == null) ? this.getDefaultFont() : rule.getOutputFont();
		return (mappedFont == null) ? font : mappedFont;
	}

	/**
	 * Add a new mapping rule with filename wildcards
	 *
	 * @param inFont  input font (wildcard pattern)
	 * @param outFont a valid FO output font
	 */
	public FontMappingRule addMappingRule(String inFont, String outFont) {
		if (inFont == null) {
			throw new NullPointerException("Source-Font is null");
		}
		if (outFont == null) {
			throw new NullPointerException("Target-Font is null");
		}
		FontMappingRule r = new FontMappingRule(inFont, outFont);
		// A rule with the same pattern is replaced, not duplicated.
		this.font2entry.put(inFont, r);
		this.mappingChanged();
		return r;
	}

	/**
	 * Renames the rule <CODE>oldFont</CODE> to <CODE>newFont</CODE>.
	 *
	 * @param oldFont old font name
	 * @param newFont new font name
	 * @return true (success) if the rule was found and renamed
	 */
	public boolean renameRule(String oldFont, String newFont) {
		// The rule is removed before it is re-keyed. If newFont is already a pattern, that rule is
		// overwritten.
		FontMappingRule rule = this.font2entry.remove(oldFont);
		if (rule == null) {
			return false;
		}
		rule.setInputFont(newFont);
		this.font2entry.put(newFont, rule);
		this.mappingChanged();
		return true;
	}

	/**
	 * Removes a rule from the font mapper
	 *
	 * @param font - wildcard pattern to remove
	 */
	public void removeMappingRule(String font) {
		if (this.font2entry.containsKey(font)) {
			this.font2entry.remove(font);
			this.mappingChanged();
		}
	}

	/**
	 * Returns a map with the different font names
	 *
	 * @return <CODE>HashMap(input&rarr;output)</CODE>
	 */
	public Map<String, String> getNameMap() {
		// The result is a snapshot. Later rule changes do not show up in it.
		HashMap<String, String> map = new HashMap<>();
		Iterator<FontMappingRule> it = this.font2entry.values().iterator();
		FontMappingRule next;
		while (it.hasNext()) {
			next = it.next();
			map.put(next.getInputFont(), next.getOutputFont());
		}
		return Collections.unmodifiableMap(map);
	}

	public void clearMapping() {
		// mappingChanged also empties the lookup cache, which still refers to the old rules.
		this.font2entry = new HashMap<>();
		this.mappingChanged();
	}

	public void setDefaultFont(String defaultFont) {
		// A blank name counts as no default, so mapFontName falls through to returning the input
		// name.
		if (defaultFont != null) {
			defaultFont = defaultFont.trim();
			if (defaultFont.length() == 0) {
				defaultFont = null;
			}
		}
		this.defaultFont = defaultFont;
		this.mappingChanged();
	}

	public String getDefaultFont() {
		return this.defaultFont;
	}

	public int getLineHeightCorrection() {
		return this.lineHeightCorrection;
	}

	public int getLineHeightCorrection(String font) {
		if (font != null) {
			FontMappingRule rule = this.getMappingRule(font);
			// A rule value of 0 (auto) means "not set" and falls back to the mapper-wide value. So
			// a rule cannot force auto when the mapper has another setting.
			if (rule != null && rule.getLineHeightCorrection() != LINE_HEIGHT_CORRECTION_AUTO) {
				return rule.getLineHeightCorrection();
			}
		}
		return this.lineHeightCorrection;
	}

	/**
	 * Set line height correction strategy.
	 *
	 * @param correction one of the <CODE>*LINE_HEIGHT_CORRECTION*</CODE> codes
	 */
	public void setLineHeightCorrection(int correction) {
		// Accepts the three codes or a positive percentage. For example, 120 is kept, while -3
		// throws IllegalArgumentException.
		if (correction >= 1 || correction == LINE_HEIGHT_CORRECTION_AUTO ||
				correction == LINE_HEIGHT_CORRECTION_DISABLED ||
				correction == LINE_HEIGHT_CORRECTION_ENABLED) {
			this.lineHeightCorrection = correction;
		} else {
			throw new IllegalArgumentException(
					"Invalid line-height-correction " + correction);
		}
	}

	public int getFontLineHeight() {
		return this.fontLineHeight;
	}

	public int getFontLineHeight(String font) {
		if (font != null) {
			FontMappingRule rule = this.getMappingRule(font);
			// As with line-height correction, a rule value of 0 (auto) defers to the mapper-wide setting.
			if (rule != null && rule.getFontLineHeight() != FONT_LINE_HEIGHT_AUTO) {
				return rule.getFontLineHeight();
			}
		}
		return this.getFontLineHeight();
	}

	/**
	 * Set font line height calculation strategy.
	 *
	 * @param rule one of the <CODE>FONT_LINE_HEIGHT*</CODE> codes
	 */
	public void setFontLineHeight(int rule) {
		// Accepts the three codes or a positive percentage. For example, -5 throws
		// IllegalArgumentException.
		if (rule >= 1 || rule == FONT_LINE_HEIGHT_AUTO || rule == FONT_LINE_HEIGHT_DISABLED ||
				rule == FONT_LINE_HEIGHT_JAVA_FONT_METRICS) {
			this.fontLineHeight = rule;
		} else {
			throw new IllegalArgumentException("Invalid font-line-height " + rule);
		}
	}

	/**
	 * @return the ID of the renderer this mapper is used for
	 */
	public String getForRenderer() {
		return this.forRenderer;
	}

	/**
	 * @return true if this <CODE>FontMapper</CODE> is a global font mapper, valid
	 * for all renderers
	 */
	public boolean isGlobalMapper() {
		// setForRenderer stores a blank renderer as null, so a blank value also makes this mapper
		// global.
		return this.getForRenderer() == null;
	}

	/**
	 * @return true if the font mapper has an ID
	 */
	public boolean hasID() {
		return this.getID() != null && this.getID().length() > 0;
	}

	/**
	 * Set the renderer this FontMapper is used for
	 *
	 * @param forRenderer
	 */
	public void setForRenderer(String forRenderer) {
		if (forRenderer != null) {
			forRenderer = forRenderer.trim();
			if (forRenderer.length() == 0) {
				forRenderer = null;
			}
		}
		this.forRenderer = forRenderer;
	}

	/**
	 * Transcodes a text converted from <CODE>font</CODE> to <CODE>outFont</CODE>
	 * according to a transcode table
	 *
	 * @param font    input font
	 * @param text    the input text
	 * @return the text, transcoded according to a mapping rule
	 */
	public String transcodeText(String font, String text) {
		FontMappingRule rule = this.getMappingRule(font);
		return (rule == null) ? text : rule.transcodeChars(text);
	}

	/**
	 * Returns the mapping rule for font <CODE>font</CODE> (wildcard)
	 *
	 * @param font
	 * @return NULL or the matching mapping (wildcard) mapping rule
	 */
	public FontMappingRule getMappingRule(String font) {
		// Only hits are cached. A font that matches no rule is searched again on every call.
		FontMappingRule entry = this.entryCache.get(font);
		if (entry != null) {
			return entry;
		}
		// Bad luck... search for correct matching rule
		Iterator<FontMappingRule> it = this.font2entry.values().iterator();
		while (it.hasNext()) {
			entry = it.next();
			// When several patterns match, which one is found first depends on HashMap iteration
			// order. That result then stays in the cache until the next rule change.
			if (entry.matches(font)) {
				// Trick: store the entry in the cache so that the next call just
				// takes it out of the cache and doesn't have to do the pattern
				// comparison itself...
				this.entryCache.put(font, entry);
				return entry;
			}
		}
		// No fitting rule at all. That's possible, because there's no default
		// mapping.
		return null;
	}

	/**
	 * @return an unmodifiable list of the mapping rules
	 */
	public List<FontMappingRule> getEntries() {
		return Collections.unmodifiableList(new ArrayList<>(this.font2entry.values
				()));
	}

	/**
	 * Store the mapping to a XML file
	 *
	 * @param os the stream to write to
	 * @return false (logged) if the mapping could not be written
	 */
	public boolean storeTo(OutputStream os) {
		// Failures are logged, not thrown. The stream is closed in either case.
		try (os) {
			new XMLConfigToolkit().write(this.buildConfiguration(), os);
			return true;
		} catch (Exception e) {
			JFOConfig.instance().getLogger()
							 .error("Exception while storing font-mapping", e);
			return false;
		}
	}

	/**
	 * Returns a copy of this font mapper
	 *
	 * @return a copy, or this if cloning fails
	 */
	public FontMapper cloned() {
		try {
			// The copy starts as a new mapper, so it has its own lookup cache and observers. The map
			// is rebuilt so that adding or removing rules on the copy leaves this mapper's map alone.
			// Each rule is copied with FontMappingRule.clone.
			FontMapper fm = new FontMapper();
			fm.forRenderer = this.forRenderer;
			fm.id = this.id;
			fm.defaultFont = this.defaultFont;
			fm.lineHeightCorrection = this.lineHeightCorrection;
			fm.fontLineHeight = this.fontLineHeight;
			// Clone the map
			fm.font2entry = new HashMap<>();
			Iterator<Map.Entry<String, FontMappingRule>> it =
					this.font2entry.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, FontMappingRule> next = it.next();
				String font = next.getKey();
				FontMappingRule rule = next.getValue();
				fm.font2entry.put(font, (rule == null) ? null :
						(FontMappingRule) rule.clone());
			}
			return fm;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return this;
		}
	}

	/**
	 * Reconfigure the Font mapper using <CODE>configuration</CODE>.
	 *
	 * @param configuration an InputStream containing the XML configuration
	 * @throws ConfigurationException
	 * @throws IOException
	 */
	public void configure(InputStream configuration)
			throws ConfigurationException, IOException {
		this.configure(new XMLConfigToolkit().read(configuration));
	}

	public void configure(Configuration config) throws ConfigurationException {
		// The root element name is compared without regard to case.
		if (!config.getName().equalsIgnoreCase(XML_TAG_ROOT)) {
			throw new ConfigurationException("Invalid configuration");
		}
		// Existing rules are dropped first. Line-height settings are replaced only when their
		// attribute is present; otherwise the previous values stay.
		this.clearMapping();
		this.setForRenderer(config.getString(XML_VAR_FOR_RENDERER));
		this.setDefaultFont(config.getString(XML_VAR_DEFAULT_FONT, null));
		this.setID(config.getString(XML_VAR_ID, null));
		if (config.containsKey(XML_VAR_LINE_HEIGHT_CORRECTION)) {
			this.setLineHeightCorrection(FontMapper.string2LineHeightCorrection
					(
					config.getString(XML_VAR_LINE_HEIGHT_CORRECTION)));
		}
		if (config.containsKey(XML_VAR_FONT_LINE_HEIGHT)) {
			this.setFontLineHeight(FontMapper.string2FontLineHeight(
					config.getString(XML_VAR_FONT_LINE_HEIGHT)));
		}
		Configuration[] entries =
				config.getChildren(FontMappingRule.XML_TAG_ELEMENT);
		for (int idx = 0, max = entries.length; idx < max; idx++) {
			// If two entries have the same input font, the later one replaces the earlier.
			FontMappingRule rule = new FontMappingRule(entries[idx]);
			this.font2entry.put(rule.getInputFont(), rule);
		}
	}

	public Configuration buildConfiguration() {
		Configuration config = new Configuration(XML_TAG_ROOT, null);
		if (this.getDefaultFont() != null) {
			config.set(XML_VAR_DEFAULT_FONT, this.getDefaultFont());
		}
		config.set(XML_VAR_FOR_RENDERER, this.getForRenderer());
		// Both line-height settings are always written, including auto, unlike in FontMappingRule,
		// which leaves auto out.
		config.set(XML_VAR_LINE_HEIGHT_CORRECTION,
				FontMapper.lineHeightCorrection2String(
						this.getLineHeightCorrection()));
		config.set(XML_VAR_FONT_LINE_HEIGHT,
				FontMapper.fontLineHeight2String(this.getFontLineHeight()));
		String id = this.getID();
		if (id != null && id.length() > 0) {
			config.set(XML_VAR_ID, id);
		}
		// Rules come out in HashMap order, not sorted.
		Iterator<FontMappingRule> it = this.getEntries().iterator();
		while (it.hasNext()) {
			config.addChild(it.next().buildConfiguration());
		}
		return config;
	}

	public void logMapping() {
		Log logger = JFOConfig.instance().getLogger();
		logger.info(
				"Default font=" + ((this.getDefaultFont() == null) ? "none" :
						this.getDefaultFont()) + ", " + "line-height-correction=" +
						FontMapper.lineHeightCorrection2String(
								this.getLineHeightCorrection()) +
						", font-height-calculatoin=" +
						FontMapper.fontLineHeight2String(this.getFontLineHeight()));
		Iterator<FontMappingRule> it = this.getEntries().iterator();
		FontMappingRule next;
		while (it.hasNext()) {
			next = it.next();
			next.logMapping();
		}
	}

	/**
	 * Compute how exactly this mapper matches the <CODE>renderer</CODE>
	 *
	 * @param renderer render class or NULL
	 * @return the "matching length", a value < 0 indicating that this mapper does
	 * not match
	 */
	public int matches(String renderer) {
		// Renderer names are compared trimmed and without regard to case. Examples: "pdf" against
		// "pdf" gives Integer.MAX_VALUE; a global mapper gives 0 for any other renderer; "pdf"
		// against "pdf-print" gives 3; "ps" against "pdf" gives -1.
		String cMode = (renderer == null) ? "" : renderer.toLowerCase().trim();
		String myMode =
				(this.forRenderer == null) ? "" : this.forRenderer.toLowerCase().trim
						();
		// A null renderer and a global mapper are both "", so the global mapper is an exact match.
		if (cMode.equals(myMode)) {
			return Integer.MAX_VALUE;
		}
		if (myMode.length() == 0) {
			return 0;
		}
		if (myMode.length() > cMode.length()) {
			return -1;
		}
		return cMode.startsWith(myMode) ? myMode.length() : -1;
	}

	/**
	 * Compare this FontMapper to another
	 *
	 * @param other another FontMapper
	 * @return &lt;0, 0 or &gt;0
	 */
	public int compareTo(FontMapper other) {
		// Global mappers sort before renderer-specific ones. Renderer-specific mappers are ordered
		// by their renderer name.
		if (this.isGlobalMapper()) {
			return other.isGlobalMapper() ? 0 : (-1);
		}
		if (other.isGlobalMapper()) {
			return 1;
		}
		return this.getForRenderer().compareTo(other.getForRenderer());
	}

	/**
	 * @return the ID of this FontMapper or NULL
	 */
	public String getID() {
		return this.id;
	}

	/**
	 * @param id ID from e.g. XML configuration or NULL
	 */
	public void setID(String id) {
		if (id != null) {
			id = id.trim();
			if (id.length() == 0) {
				id = null;
			}
		}
		this.id = id;
	}

	// ********************************************************************
	// Translators
	// ********************************************************************

	static final String lineHeightCorrection2String(int correction) {
		switch (correction) {
			case LINE_HEIGHT_CORRECTION_ENABLED:
				return "enabled";
			case LINE_HEIGHT_CORRECTION_AUTO:
				return "auto";
			case LINE_HEIGHT_CORRECTION_DISABLED:
				return "disabled";
			default:
				// Positive values are percentages. For example, 120 is written as "120%".
				return correction + "%";
		}
	}

	static final int string2LineHeightCorrection(String correction) {
		// "none" is an alias for auto, and a missing value also means auto.
		if (correction == null || correction.equalsIgnoreCase("auto") ||
				correction.equalsIgnoreCase("none")) {
			return LINE_HEIGHT_CORRECTION_AUTO;
		}
		if (correction.equalsIgnoreCase("disabled")) {
			return LINE_HEIGHT_CORRECTION_DISABLED;
		}
		if (correction.equalsIgnoreCase("enabled")) {
			return LINE_HEIGHT_CORRECTION_ENABLED;
		}
		// Assume percentage
		return (int) (new Measure(correction)).getValue(Measure.PERCENTAGE, 0);
	}

	static final String fontLineHeight2String(int height) {
		switch (height) {
			case FONT_LINE_HEIGHT_AUTO:
				return "auto";
			case FONT_LINE_HEIGHT_DISABLED:
				return "disabled";
			case FONT_LINE_HEIGHT_JAVA_FONT_METRICS:
				return "java-font-metrics";
			default:
				return height + "%";
		}
	}

	static final int string2FontLineHeight(String height) {
		if (height == null || height.equalsIgnoreCase("auto")) {
			return FONT_LINE_HEIGHT_AUTO;
		}
		if (height.equalsIgnoreCase("disabled")) {
			return FONT_LINE_HEIGHT_DISABLED;
		}
		if (height.equalsIgnoreCase("java-font-metrics")) {
			return FONT_LINE_HEIGHT_JAVA_FONT_METRICS;
		}
		// Assume percentage
		return (int) (new Measure(height)).getValue(Measure.PERCENTAGE, 0);
	}

	private void mappingChanged() {
		// The cache is replaced only when it holds entries, which avoids a new allocation on every
		// change.
		if (this.entryCache != null && !this.entryCache.isEmpty()) {
			this.entryCache = new HashMap<>(64);
		}
		// setChanged is required, or notifyObservers does nothing.
		super.setChanged();
		super.notifyObservers();
	}
}
