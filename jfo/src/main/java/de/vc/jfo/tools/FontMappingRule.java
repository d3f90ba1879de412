package de.vc.jfo.tools;

import de.vc.config.Configuration;
import de.vc.config.ConfigurationException;
import de.vc.jfo.env.JFOConfig;
import de.vc.util.StringPattern;
import de.vc.util.Strings;

import java.util.StringTokenizer;

/**
 * Defines how a "virtual" font is mapped to another font
 */
public class FontMappingRule implements Comparable<FontMappingRule>, Cloneable {

	/**
	 * Package-visible so that FontMapper.configure can select the rule elements.
	 */
	static final String XML_TAG_ELEMENT = "font-entry";
	private static final String XML_VAR_EXTERNAL_PATTERN = "external-pattern";
	private static final String XML_VAR_FONT_FO = "fo-name";
	private static final String XML_VAR_INPUT_FONT = "input-font";
	private static final String XML_VAR_OUTPUT_FONT = "output-font";
	private static final String XML_VAR_LINE_HEIGHT_CORRECTION =
			"line-height-correction";
	private static final String XML_VAR_FONT_LINE_HEIGHT = "font-line-height";
	private static final String XML_TAG_TRANSCODING = "transcoding";
	private static final String XML_VAR_OFFSET = "offset";
	private String inputFont, outputFont;
	private StringPattern inputPattern;
	private int[][] charTranscodeTables;
	private int lineHeightCorrection = FontMapper.LINE_HEIGHT_CORRECTION_AUTO;
	private int fontLineHeight = FontMapper.FONT_LINE_HEIGHT_AUTO;

	FontMappingRule(Configuration cfg) throws ConfigurationException {
		// "external-pattern" takes precedence over "input-font", and "fo-name" over "output-font".
		if (cfg.containsKey(XML_VAR_EXTERNAL_PATTERN)) {
			this.setInputFont(cfg.getString(XML_VAR_EXTERNAL_PATTERN));
		} else {
			this.setInputFont(cfg.getString(XML_VAR_INPUT_FONT));
		}
		if (cfg.containsKey(XML_VAR_FONT_FO)) {
			this.setOutputFont(cfg.getString(XML_VAR_FONT_FO));
		} else {
			this.setOutputFont(cfg.getString(XML_VAR_OUTPUT_FONT));
		}
		// A null value becomes auto (0).
		this.setLineHeightCorrection(FontMapper.string2LineHeightCorrection(
				cfg.getString(XML_VAR_LINE_HEIGHT_CORRECTION)));
		this.setFontLineHeight(
				FontMapper.string2FontLineHeight(cfg.getString(XML_VAR_FONT_LINE_HEIGHT)));
		// Add transcoding
		Configuration[] xmlTrans = cfg.getChildren(XML_TAG_TRANSCODING);
		for (int i = 0, max = xmlTrans.length; i < max; i++) {
			// The offset is hex and defaults to 0. A malformed offset propagates as
			// NumberFormatException; only errors in the value list are wrapped.
			int offset = Integer
					.parseInt(xmlTrans[i].getString(XML_VAR_OFFSET, "0"), 16);
			String hexTokens = xmlTrans[i].getValue("");
			try {
				this.setTranscoding(offset, hexTokens);
			} catch (NumberFormatException e) {
				throw(new ConfigurationException("Transcoding for font \"" +
						this.inputFont +
						"\" " +
						"contains " +
						"invalid " +
						"HEX-values in " + hexTokens));
			}
		}
	}

	public FontMappingRule(String fontName, String foName) {
		this.setInputFont(fontName);
		this.setOutputFont(foName);
	}

	/**
	 * Compares a font name with the filename wildcard of this rule.
	 *
	 * @param fontName the font name to compare with
	 * @return true if the rule would map <CODE>fontName</CODE>
	 */
	public boolean matches(String fontName) {
		return this.inputPattern.isMatching(fontName);
	}

	/**
	 * Returns the pre-mapping font name.
	 *
	 * @return a font name, possibly with wildcards.
	 */
	public String getInputFont() {
		return this.inputFont;
	}

	/**
	 * Set the pre-mapping font name (wildcard pattern).
	 *
	 * @param name a font name
	 */
	public void setInputFont(String name) {
		this.inputFont = name;
		// The pattern is rebuilt so that matches() always follows the current input font.
		this.inputPattern = new StringPattern(this.inputFont, false);
	}

	/**
	 * @return the resulting (mapped) font name
	 */
	public String getOutputFont() {
		return this.outputFont;
	}

	public void setOutputFont(String name) {
		this.outputFont = name;
	}

	/**
	 * Remaps a single character.
	 *
	 * @param c the old unicode char
	 * @return <CODE>c</CODE> or the mapped char
	 */
	public char transcodeChar(char c) {
		if (this.charTranscodeTables == null) {
			return c;
		}
		int blockNr = c >> 8;
		if (blockNr < 0 || blockNr > 255) {
			return c;
		}
		int[] block = this.charTranscodeTables[blockNr];
		if (block == null) {
			return c;
		}
		return (char) block[c & 255];
	}

	/**
	 * Convert all characters in a string according to the transcoding tables.
	 *
	 * @param s the string to examine
	 * @return the converted string
	 */
	public String transcodeChars(String s) {
		if ((s == null) || (this.charTranscodeTables == null)) {
			return s;
		}
		char[] chars = s.toCharArray();
		for (int i = 0; i < s.length(); i++) {
			chars[i] = this.transcodeChar(chars[i]);
		}
		return new String(chars);
	}

	/**
	 * Add a new character transcoding to this font mapper
	 *
	 * @param in  original character to convert
	 * @param out character in output character set
	 */
	public void setTranscoding(char in, char out) {
		int block = in >> 8 & 255;
		int idx = in & 255;
		if (this.charTranscodeTables == null) {
			this.charTranscodeTables = new int[256][];
		}
		// Create a new block if the needed block doesn't exist
		if (this.charTranscodeTables[block] == null) {
			// A new block starts as identity, entry i = (block << 8) | i, so only characters that
			// are set explicitly change.
			this.charTranscodeTables[block] = new int[256];
			for (int i = 0; i < 256; i++) {
				this.charTranscodeTables[block][i] = ((block << 8) | i);
			}
		}
		this.charTranscodeTables[block][idx] = out;
	}

	/**
	 * Add a transcoding rule for a whole bunch of characters.
	 *
	 * @param offset first character (offset) to convert
	 * @param hexTokens
	 */
	public void setTranscoding(int offset, String hexTokens) {
		// A leading space makes an empty first slot into a token, so it still advances the offset.
		if (hexTokens.startsWith(",")) {
			hexTokens = ' ' + hexTokens;
		}
		StringTokenizer st = new StringTokenizer(hexTokens, ",");
		while (st.hasMoreTokens()) {
			// A blank token skips one position. Consecutive commas with nothing between them are a
			// single delimiter to StringTokenizer, so they do not advance the offset.
			String token = st.nextToken().trim();
			if (token.length() > 0) {
				// The value is masked to 16 bits. For example, "1F600" becomes 0xF600.
				char c = (char) (Integer.parseInt(token, 16) & 65535);
				this.setTranscoding((char) offset, c);
			}
			offset++;
		}
	}

	/**
	 * @return true iff there is a valid transcoding rule (at least one)
	 */
	public boolean hasTranscodings() {
		return this.charTranscodeTables != null;
	}

	/**
	 * Remove all transcoding rules (if any)
	 */
	public void clearTranscoding() {
		this.charTranscodeTables = null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies only the fields, so the transcoding tables are copied here, or
		// setTranscoding on the copy would change this rule too. The inputPattern is not changed
		// in place, so the copy may share it.
		FontMappingRule rule = (FontMappingRule) super.clone();
		if (this.charTranscodeTables != null) {
			rule.charTranscodeTables = this.charTranscodeTables.clone();
			for (int i = 0; i < rule.charTranscodeTables.length; i++) {
				if (rule.charTranscodeTables[i] != null) {
					rule.charTranscodeTables[i] = rule.charTranscodeTables[i].clone();
				}
			}
		}
		return rule;
	}

	/**
	 * Compare this FontMappingRule to another
	 *
	 * @param other another FontMappingRule
	 * @return &lt;0, 0 or &gt;0
	 */
	public int compareTo(FontMappingRule other) {
		try {
			return this.inputFont.compareTo(other.inputFont);
		} catch (Exception e) {
			// If inputFont is null, the NullPointerException ends up here and the rules compare as
			// equal.
			return 0;
		}
	}

	/**
	 * Write a short human readable description into the log file.
	 */
	public void logMapping() {
		StringBuffer b = new StringBuffer(64);
		b.append("Mapping font '");
		b.append(this.inputPattern);
		b.append("' to '");
		b.append(this.outputFont);
		b.append("' line-height-correction=");
		b.append(FontMapper.lineHeightCorrection2String(
				this.getLineHeightCorrection()));
		b.append(" font-line-height=");
		b.append(
				FontMapper.fontLineHeight2String(this.getFontLineHeight()));
		if (this.hasTranscodings()) {
			b.append(" (transcoding characters)");
		}
		JFOConfig.instance().getLogger().info(b.toString());
	}

	public int getLineHeightCorrection() {
		return this.lineHeightCorrection;
	}

	/**
	 * Set line height correction strategy.
	 *
	 * @param correction one of the <CODE>*LINE_HEIGHT_CORRECTION*</CODE> codes
	 */
	public void setLineHeightCorrection(int correction) {
		if (correction >= 1 || correction == FontMapper.LINE_HEIGHT_CORRECTION_AUTO ||
				correction == FontMapper.LINE_HEIGHT_CORRECTION_DISABLED ||
				correction == FontMapper.LINE_HEIGHT_CORRECTION_ENABLED) {
			this.lineHeightCorrection = correction;
		} else {
			throw new IllegalArgumentException(
					"Invalid line-height-correction " + correction);
		}
	}

	public int getFontLineHeight() {
		return this.fontLineHeight;
	}

	/**
	 * Set font line height calculation strategy.
	 *
	 * @param rule one of the <CODE>FONT_LINE_HEIGHT*</CODE> codes
	 */
	public void setFontLineHeight(int rule) {
		if (rule >= 1 || rule == FontMapper.FONT_LINE_HEIGHT_AUTO ||
				rule == FontMapper.FONT_LINE_HEIGHT_DISABLED ||
				rule == FontMapper.FONT_LINE_HEIGHT_JAVA_FONT_METRICS) {
			this.fontLineHeight = rule;
		} else {
			throw new IllegalArgumentException("Invalid font-line-height " + rule);
		}
	}

	/**
	 * Build an XML child node configuration for this rule
	 *
	 * @return a child node with the <CODE>font-entry</CODE> XML node
	 */
	Configuration buildConfiguration() {
		Configuration ce = new Configuration(XML_TAG_ELEMENT, null);
		ce.set(XML_VAR_INPUT_FONT, this.inputFont);
		ce.set(XML_VAR_OUTPUT_FONT, this.outputFont);
		// Auto is left out; string2LineHeightCorrection turns a missing (null) value back into
		// auto.
		if (this.getLineHeightCorrection() != FontMapper.LINE_HEIGHT_CORRECTION_AUTO)
		{
			ce.set(XML_VAR_LINE_HEIGHT_CORRECTION,
					FontMapper.lineHeightCorrection2String(
							this.getLineHeightCorrection()));
		}
		if (this.getFontLineHeight() != FontMapper.FONT_LINE_HEIGHT_AUTO) {
			ce.set(XML_VAR_FONT_LINE_HEIGHT,
					FontMapper.fontLineHeight2String(this.getFontLineHeight()));
		}
		if (this.charTranscodeTables == null) {
			return ce;
		}
		// Only blocks with at least one non-identity entry are written. The offset is the block
		// start, i * 256, in hex, which the constructor parses back with radix 16.
		for (int i = 0; i < this.charTranscodeTables.length; i++) {
			int[] block = this.charTranscodeTables[i];
			if (block != null) {
				boolean relevant = false;
				StringBuffer list = new StringBuffer();
				for (int j = 0; j < block.length; j++) {
					if (j > 0) {
						list.append(',');
					}
					// A line break every 32 entries keeps the output readable. Whitespace does not
					// count as a value when the list is read back.
					if (j % 32 == 0) {
						list.append("\n");
					}
					if (block[j] != (i * 256 + j)) {
						list.append(Strings.toHexString(block[j], 4));
						relevant = true;
					} else {
						// Identity slots are written as blanks so that the positions of later
						// values are kept.
						list.append("    ");
					}
				}
				list.append('\n');
				if (relevant) {
					Configuration pc = new Configuration(XML_TAG_TRANSCODING, null);
					pc.set(XML_VAR_OFFSET, Strings.toHexString(i * 256, 4));
					pc.setValue(list.toString());
					ce.addChild(pc);
				}
			}
		}
		return ce;
	}
}
