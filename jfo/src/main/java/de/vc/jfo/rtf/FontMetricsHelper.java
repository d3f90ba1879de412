package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.RTFProperties;
import de.vc.jfo.attributes.FontSupport;
import de.vc.jfo.tools.FontMapper;
import de.vc.util.Measure;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.HashMap;
import java.util.Map;

/**
 * This helper class calculates font line heights.
 */
public class FontMetricsHelper {

	/**
	 * Factor applied to the font size for the automatic line height
	 */
	public static final double AUTO_FONT_HEIGHT_FACTOR = 1.15;

	protected FontRenderContext fontRendererContext;
	private Map<String, Measure> fontHeightCache = new HashMap<String, Measure>();

	public FontMetricsHelper() {
		// The no-argument FontRenderContext constructor is protected, hence the anonymous
		// subclass; it gives an identity transform without antialiasing or fractional metrics.
		fontRendererContext = new FontRenderContext() {
		};
	}

	/**
	 * Determines the line height of the font according to the font mapper settings.
	 */
	final Measure getFontLineHeight(ImporterContext ctx,  FontSupport foFont, RTFProperties rtfProps) {
		FontMapper fm = ctx.getFontMapper();
		Measure fontSize = foFont.getSize();

		// Without a mapper or a size, the size is returned unchanged, possibly null.
		if  (fm == null || fontSize == null) {
			return fontSize;
		}
		else {
			final int calc = fm.getFontLineHeight(rtfProps.text.getFontName());
			// Values greater than 1 are percentages of the font size
			if ( calc > 1) {
				return fontSize.multiply(calc / 100.0);
			}
			switch (calc) {
			case FontMapper.FONT_LINE_HEIGHT_JAVA_FONT_METRICS:
				return calculateJavaFontLineHeight(foFont, rtfProps);

			case FontMapper.FONT_LINE_HEIGHT_DISABLED:
				return null;

			case FontMapper.FONT_LINE_HEIGHT_AUTO:
				return fontSize.multiply(AUTO_FONT_HEIGHT_FACTOR);
			}
		}
		return fontSize;
	}

	/**
	 * Calculates the line height from the line metrics of an awt font with the family and size of the given font.
	 * Results are cached per family and size.
	 */
	protected Measure calculateJavaFontLineHeight(FontSupport foFont, RTFProperties rtfProps) {
		String fontName = foFont.getFamily();
		// The size is truncated to whole points, so 10.5pt is measured and cached as 10pt under
		// the key family-10.
		int fontSize = (int) foFont.getSize().getValue( Measure.POINTS, 0);

		String name = fontName + '-' + fontSize;
		if ( fontHeightCache.containsKey( name)) {
			return fontHeightCache.get( name);
		}

		Font font = new Font( fontName, Font.PLAIN, fontSize);

		// The height is ascent plus descent plus leading of the sample string.
		Measure m = Measure.Factory.create( Measure.POINTS, font.getLineMetrics("AQXW", fontRendererContext).getHeight());
		fontHeightCache.put( name, m);

		return m;
	}

}
