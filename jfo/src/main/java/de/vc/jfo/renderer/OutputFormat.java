package de.vc.jfo.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes an output format to be used by {@link de.vc.jfo.renderer.Renderer Renderer}
 *
 */
public class OutputFormat {

	/*
	 * 
	 * XSL formats
	 */
	public static final OutputFormat XSL_FO = new OutputFormat("fo", "text/xsl", "XSL-FO");

	public static final OutputFormat XSL_STYLESHEET = new OutputFormat("xsl", "text/xsl", "XSL-Stylesheet");

	/*
	 * 
	 * formats usually supported by fop and xslfo but depending on jar file
	 * availability,
	 */
	/**
	 * Portable Document Format
	 */
	public static final OutputFormat PDF = new OutputFormat("pdf", "application/pdf", "Portable Document Format");

	/**
	 * Portable Document Format with interactive Form support
	 */
	public static final OutputFormat PDF_FORM = new OutputFormat("pdf", "application/pdf", "PDF Form");

	/**
	 * Portable Document Archive Format, 1a
	 */
	public static final OutputFormat PDF_A_1A = new OutputFormat("pdf", "application/pdf", "Portable Document Archive Format (A-1a)");

	/**
	 * Portable Document Archive Format, 1b
	 */
	public static final OutputFormat PDF_A_1B = new OutputFormat("pdf", "application/pdf", "Portable Document Archive Format (A-1b)");

	/**
	 * Portable Document Exchange Format (PDF/X-3:2003)
	 */
	public static final OutputFormat PDF_X_3_2003 = new OutputFormat("pdf", "application/pdf", "Portable Document Exchange Format (PDF/X-3:2003)");

	/**
	 * just the same format as PDF_A_1A
	 */
	public static final OutputFormat PDF_A = PDF_A_1A;

	/**
	 * Abstract window kit
	 */
	public static final OutputFormat AWT = new OutputFormat("", null, "Abstract Window Kit", "AWT");

	/**
	 * MapInfo Interchange Format
	 */
	public static final OutputFormat MIF = new OutputFormat("mif", "application/mif", "MapInfo Interchange Format");

	/**
	 * PCL
	 */
	public static final OutputFormat PCL = new OutputFormat("pcl", "application/x-pcl", "PCL");

	/**
	 * Printer
	 */
	public static final OutputFormat PRINT = new OutputFormat("", null, "Printer", "Print");

	/**
	 * Postscript
	 */
	public static final OutputFormat PS = new OutputFormat("ps", "application/postscript", "Postscript");

	/**
	 * Scalable Vector Graphics
	 */
	public static final OutputFormat SVG = new OutputFormat("svg", "image/svg+xml", "Scalable Vector Graphics");

	/**
	 * plain text
	 */
	public static final OutputFormat TXT = new OutputFormat("txt", "text/plain", "Plain text");

	/**
	 * rich text format
	 */
	public static final OutputFormat RTF = new OutputFormat("rtf", "text/rtf", "Rich Text Format");

	/**
	 * HTML format
	 */
	public static final OutputFormat HTML = new OutputFormat("html", "text/html", "HTML");

	/**
	 * XML Tree of FOP Processor
	 */
	public static final OutputFormat XML_TREE_FOP = new OutputFormat("xml", "application/X-fop-areatree", "XML tree of FOP");

	/*
	 * end of format instances
	 */

	private String fileSuffix;

	private String name;

	private String shortName;

	private String mimeType;

	private OutputFormat(String sfx, String mime, String displayName) {
		// The short name defaults to the upper-cased suffix, e.g. "pdf" becomes "PDF". The suffix
		// must not be null here.
		this(sfx, mime, displayName, sfx.toUpperCase());
	}

	private OutputFormat(String sfx, String mime, String displayName, String shortName) {
		this.fileSuffix = sfx;
		this.name = displayName;
		this.shortName = shortName;
		mimeType = mime;
		// Every constructed instance registers itself. Aliases such as PDF_A are not constructed,
		// so they add no second entry.
		getAllFormats().add(this);
	}

	/**
	 * usual file extension for files that contain this format
	 */
	public String getFileSuffix() {
		return fileSuffix;
	}

	/**
	 * display name for GUI
	 */
	public String getDisplayName() {
		return name;
	}

	/**
	 * get a short name for GUIs with size constraints
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * use the display name as string representation
	 */
	public String toString() {
		return name;
	}

	/**
	 * return true, if this format is intended to be written to a file, false if
	 * for example printed directly instead
	 */
	public boolean isFileOutput() {
		// Returns false for PRINT and AWT, whose suffix is empty.
		return fileSuffix != null && fileSuffix.length() > 0;
	}

	/**
	 * Joins the names with ", ", e.g. {PDF, PS} gives "Portable Document Format, Postscript". A
	 * null or empty array gives "".
	 */
	public static final String displayNames(OutputFormat[] formats) {
		if (formats == null || formats.length == 0) {
			return "";
		}
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < formats.length; i++) {
			b.append(formats[i].getDisplayName());
			if (i + 1 < formats.length) {
				b.append(", ");
			}
		}
		return b.toString();
	}

	/**
	 * Same joining rule as displayNames, e.g. {PDF, PS} gives "PDF, PS".
	 */
	public static final String shortNames(OutputFormat[] formats) {
		if (formats == null || formats.length == 0) {
			return "";
		}
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < formats.length; i++) {
			b.append(formats[i].getShortName());
			if (i + 1 < formats.length) {
				b.append(", ");
			}
		}
		return b.toString();
	}

	public boolean equals(Object obj) {
		// Equality is by display name, so the PDF variants still differ although they share suffix
		// and MIME type. PDF_A equals PDF_A_1A.
		return obj != null && obj instanceof OutputFormat && obj.toString().equals(this.toString());
	}

	/**
	 * This field must stay without an initializer. Static fields initialize in textual order, so
	 * an initializer here would run after the constants and discard the list they registered into.
	 */
	private static List<OutputFormat> allFormats;

	/**
	 * Matches the display name case-insensitively and returns the first registered match, or null
	 * if none matches.
	 */
	public static OutputFormat forDisplayName(String disp) {
		for (int i = 0; i < allFormats.size(); i++) {
			OutputFormat f = getAllFormats().get(i);
			if (f.getDisplayName().equalsIgnoreCase(disp)) {
				return f;
			}
		}
		return null;
	}

	private synchronized static List<OutputFormat> getAllFormats() {
		if (allFormats == null) {
			allFormats = new ArrayList<OutputFormat>();
		}
		return allFormats;
	}

	/**
	 * Returns null for PRINT and AWT. The FOP renderers use their own print type for PRINT.
	 */
	public String getMimeType() {
		return this.mimeType;
	}

}
