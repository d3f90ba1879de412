/*
 * Maps parsed RTF section, paragraph and text properties onto XSL-FO objects: page master
 * geometry, page sequences, blocks, list items and inlines. An instance is bound to one
 * ImporterContext and reads its compatibility-mode switches once, in the constructor. set4Body
 * writes the page size, page margins and page borders. set4Header and set4Footer then overwrite
 * the page master's top and bottom margins and shift the region body, so they have to run after
 * set4Body. The setRecursive methods walk a formatting-object tree, apply block and inline
 * properties, and swap bare strings for styled Inline objects when formatting is needed; the
 * static helpers compute shading colors and border widths.
 */
package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.ParagraphProperties;
import de.vc.io.rtf.parser.RTFBorderProperties;
import de.vc.io.rtf.parser.RTFProperties;
import de.vc.io.rtf.parser.SectionProperties;
import de.vc.io.rtf.parser.TextProperties;
import de.vc.jfo.FormattingObject;
import de.vc.jfo.attributes.Border;
import de.vc.jfo.attributes.FontSupport;
import de.vc.jfo.attributes.Margin;
import de.vc.jfo.attributes.Padding;
import de.vc.jfo.attributes.Values;
import de.vc.jfo.env.RTF2FOCompatibilityMode;
import de.vc.jfo.flow.BasicLink;
import de.vc.jfo.flow.Block;
import de.vc.jfo.flow.FOCharacter;
import de.vc.jfo.flow.FlowObject;
import de.vc.jfo.flow.Inline;
import de.vc.jfo.flow.InlineElement;
import de.vc.jfo.flow.ListItem;
import de.vc.jfo.flow.PageNumber;
import de.vc.jfo.flow.PageNumberCitation;
import de.vc.jfo.flow.StaticContent;
import de.vc.jfo.flow.Table;
import de.vc.jfo.pagination.PageSequence;
import de.vc.jfo.pagination.RegionAfter;
import de.vc.jfo.pagination.RegionBefore;
import de.vc.jfo.pagination.RegionBody;
import de.vc.jfo.pagination.SimplePageMaster;
import de.vc.jfo.tools.Util;
import de.vc.util.Measure;
import de.vc.xml.AbstractNode;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Utility Class for mapping RTF properties to XSL-FO properties (fo-attributes).
 *
 * 
 */
class PropertyMapper {

    /**
     * Supplies configuration, logger, height estimator, font mapper and the document builder used
     * by every instance method.
     */
    private ImporterContext iContext;

    
    /**
	 * @param bgColor the background color to use
	 * @return white if the background is dark, otherwise null
	 */
	public static Color getAutoTextColor(Color bgColor) {
    	if (bgColor==null || bgColor.equals(Color.white))
    		return null;
        // Weighted brightness on a 0..255 scale, with red and green counting twice as much as
        // blue; for example (0,0,128) gives 25.6, which is dark enough for white text, while
        // (100,100,100) gives 100, which keeps the default color.
        double brigthness = bgColor.getBlue()*0.2+bgColor.getRed()*0.4+bgColor.getGreen()*0.4;
        if (brigthness<=64.0)
            return Color.white;
        return null;
 	}

	/**
     * Mixes the foreground and background colors according to the given shading.
     *
	 * @param shading the shading step, 0 means 100% bgColor, 1 means 100% fgColor
	 * @param fgColor the foreground color
	 * @param bgColor the background color
     * @return a color that corresponds to the given shading step
     */
	public static Color shadingColor(double shading, Color fgColor, Color bgColor) {
		// The shading must lie in 0..1; otherwise a component falls outside 0..255 and the Color
		// constructor throws.
		double cr = 255.0;
		double cg = 255.0;
		double cb = 255.0;
		// Linear blend in which a missing background counts as white; for example, a black
		// foreground at shading 0.25 over no background gives 255*0.75=191.25, truncated to 191
		// for each channel.
		if (fgColor!=null) {
			int bgr = bgColor==null ? 255 : bgColor.getRed();
			int bgg = bgColor==null ? 255 : bgColor.getGreen();
			int bgb = bgColor==null ? 255 : bgColor.getBlue();
			cr = fgColor.getRed() * shading + bgr * (1.0-shading);
			cg = fgColor.getGreen() * shading + bgg * (1.0-shading);
			cb = fgColor.getBlue() * shading + bgb * (1.0-shading);
		} else if (bgColor!=null) {
			// With no foreground, shading darkens the background as it darkens white below.
			cr = bgColor.getRed() * (1-shading);
			cg = bgColor.getGreen() * (1-shading);
			cb = bgColor.getBlue() * (1-shading);
		} else {
			// With neither color given, the shading produces a gray, e.g. 0.5 gives 127.
			cr = cg = cb = 255.0 * (1-shading);
		}
		// The int casts truncate rather than round.
		return new Color((int)cr, (int)cg, (int)cb);
	}

	/**
	 * Compatibility switches that are fixed for the lifetime of the mapper and decide whether
	 * frame indents are subtracted, whether inline font sizes are always written, whether page
	 * borders are emitted, and whether font stretching is mapped.
	 */
	final private boolean comp_inheritBlockMargins;
	final private boolean com_fontBlockStrategy_inline;
	final private boolean comp_support_page_border;
	final private boolean comp_font_stretching;
	
	/**
	 * The block font strategy counts as inline only when the configured string equals "inline",
	 * ignoring case; any other value, including null, leaves the flag false.
	 */
	PropertyMapper(ImporterContext iContext) {
		this.iContext = iContext;

		RTF2FOCompatibilityMode mode = iContext.config.getCompatibilityMode();
		
		comp_inheritBlockMargins = mode.inheritBlockMargins;
		com_fontBlockStrategy_inline = 
				"inline".equalsIgnoreCase(mode.blockFontStrategy);
		comp_support_page_border = mode.supportPageBorder;
		comp_font_stretching = mode.supportFontStretching;
	}

	/**
	 * Reserves room for the header above the region body and returns the effective header height
	 * in centimetres.
	 */
	Measure set4Header(RTFProperties props, SimplePageMaster spm, StaticContent headerContent) {
		RegionBody body = spm.getRegionBody();
		RegionBefore header = spm.getRegionBefore();
		SectionProperties p = props.section;
		// The space between the header offset and the top page margin, e.g. margin 1440 and offset
		// 720 twips give 720 twips = 1.27 cm.
		Measure height = Util.twipsToCM(p.pageMarginTop-p.headerOffset);
		
		// When enabled, a non-empty header can only grow this height to the estimated content
		// height measured at the body width of column 0; it never shrinks it.
		if (iContext.config.isAdjustHeaderHeight()) {
			if (!DocumentBuilder.isEmpty(headerContent)) {
				Measure eHeight = iContext.estimator.estimateHeight(headerContent, spm.getBodyWidth(0));
				eHeight.changeUnit(Measure.CM);
				// rounding to 4 digits
				eHeight.setScaling(4); 
				height = Measure.max(height, eHeight);
				iContext.getLogger().debug( 
                        "Estimated header height " + eHeight + ", effective header height " + height);
			}
		}
		
		// A zero or negative height leaves the region body top margin untouched.
		if (height.signum()>0) {
			final int heightTwips = (int)height.getValue(Measure.TWIPS);
			// With a page top border, part of the height becomes padding between border and body,
			// and the border width is taken from the margin so that border plus padding plus
			// margin still add up to the header height.
			if (p.borderTop!=null && comp_support_page_border) {
                final int borderSpacing = p.topBorderSpace(heightTwips);
				body.getMargin().setMarginTop(
						Util.twipsToCM(heightTwips-borderSpacing)
						.subtract(PropertyMapper.getBorderWidth(p.borderTop)));
				body.getPadding().setTop(Util.twipsToCM(borderSpacing));
			} else
				body.getMargin().setMarginTop(height);
		}
		// This replaces the top margin that set4Body wrote, so the page master now starts at the
		// header offset and the body margin above accounts for the rest.
		spm.getMargin().setMarginTop(Util.twipsToCM(p.headerOffset));
		
		
		// If overflow is visible, the region extent also covers the section content height, so
		// tall header content is not clipped.
		Measure extendSize = height;
		if (iContext.config.isHeaderOverflowVisible()) {
			extendSize = extendSize.add(Util.twipsToCM(p.getContentHeight()));
		}
		
		header.setExtent(extendSize);
		header.setAttribute("overflow", "visible");
		header.setAttribute("precedence", "false");
		return height;
	}

	/**
	 * Mirror of set4Header for the bottom edge, returning the effective footer height; here the
	 * estimated height keeps its full precision.
	 */
	Measure set4Footer(RTFProperties props, SimplePageMaster spm, StaticContent footerContent) {
		RegionBody body = spm.getRegionBody();
		RegionAfter footer = spm.getRegionAfter();
		SectionProperties p = props.section;
		// E.g. bottom margin 1440 and footer offset 720 twips give 1.27 cm.
		Measure height = Util.twipsToCM(p.pageMarginBottom-p.footerOffset);
		
		if (iContext.config.isAdjustFooterHeight()) {
			if (!DocumentBuilder.isEmpty(footerContent)) {
				Measure eHeight = iContext.estimator.estimateHeight(footerContent, spm.getBodyWidth(0));
				eHeight.changeUnit(Measure.CM);
				height = Measure.max(height, eHeight);
                
			}
		}
		
		if (height.signum()>0) {
			final int heightTwips = (int)height.getValue(Measure.TWIPS);
			if (p.borderBottom!=null && comp_support_page_border) {
                final int borderSpacing = p.bottomBorderSpace(heightTwips);
				body.getMargin().setMarginBottom(
						Util.twipsToCM(heightTwips-borderSpacing). 
                            subtract(PropertyMapper.getBorderWidth(p.borderBottom)));
				body.getPadding().setBottom(Util.twipsToCM(borderSpacing));
			} else
                body.getMargin().setMarginBottom(height);
		}
		spm.getMargin().setMarginBottom(Util.twipsToCM(p.footerOffset));

		
		Measure extendSize = height;
		if (iContext.config.isFooterOverflowVisible()) {
			// With visible overflow, the extent covers everything from the page top down to the
			// footer offset, instead of only the footer height.
			extendSize = Util.twipsToCM(p.pageHeight-p.footerOffset);
		}
		
		footer.setExtent(extendSize);

		// In this strategy the footer is laid out as a table, and its first row receives the full
		// extent so that the content can be aligned inside it.
		if ("in-table".equalsIgnoreCase(iContext.getCMode().footerStrategy)) {
			try {
				((Table)footerContent.getFirstElement(Table.class)).getBody().getRow(0).setHeight(extendSize);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		// Together with display-align after, the footer content sits at the bottom of its region.
		spm.getRegionAfter().setAttribute("overflow", "visible");
		spm.getRegionAfter().setAttribute("precedence", "false");
		spm.getRegionAfter().setDisplayAlign(Values.DISPLAY_ALIGN_AFTER);
		return height;
	}

	/**
	 * Sets page size, columns and page margins, and builds the page border as region-body border,
	 * padding and negative margin.
	 */
	void set4Body(RTFProperties props, SimplePageMaster spm) {
		SectionProperties p = props.section;
		spm.setHeight(Util.twipsToCM(p.pageHeight, 2));
		spm.setWidth(Util.twipsToCM(p.pageWidth, 2));
		// A single column needs no column attributes; for several columns, one average gap stands
		// in for the individual spacings.
		if (p.getColumns()>1) {
			spm.getRegionBody().setColumns(p.getColumns());
			spm.getRegionBody().setGapSize(Util.twipsToCM(p.getAverageColumnSpacing(), 4));
		}
		spm.getMargin().setMarginLeft(Util.twipsToCM(p.pageMarginLeft, 6));
		spm.getMargin().setMarginRight(Util.twipsToCM(p.pageMarginRight, 6));
		spm.getMargin().setMarginTop(Util.twipsToCM(p.pageMarginTop, 6));
		spm.getMargin().setMarginBottom(Util.twipsToCM(p.pageMarginBottom, 6));

		// border type 0 means no border
		Border b = new Border();
		Margin m = new Margin();
		Padding pad = new Padding();
		// For each side, the padding is the page margin minus the border's distance from the text,
		// and the negative margin of the same size plus the border width moves the border out to
		// that distance. E.g. top margin 1440 and space 720 twips give padding 1.27 cm and margin
		// -1.27 cm minus the width.
		if (p.borderBottom!=null && p.borderBottom.type!=0) {
			b.setBottomWidth(PropertyMapper.getBorderWidth(p.borderBottom.width,p.borderBottom.type));
			b.setBottomColor(p.borderBottom.color);
			b.setBottomStyle(iContext.propertyMapper.getBorderStyle(p.borderBottom.type));
			pad.setBottom(Util.twipsToCM(p.pageMarginBottom - p.borderBottom.space));
            // Border width and padding may be in different units; Measure.subtract combines them.
            m.setMarginBottom(pad.getBottom().negate().subtract(PropertyMapper.getBorderWidth(p.borderBottom)));
		}
		if (p.borderTop!=null && p.borderTop.type!=0) {
			b.setTopWidth(PropertyMapper.getBorderWidth(p.borderTop.width,p.borderTop.type));
			b.setTopColor(p.borderTop.color);
			b.setTopStyle(iContext.propertyMapper.getBorderStyle(p.borderTop.type));
			pad.setTop(Util.twipsToCM(p.pageMarginTop - p.borderTop.space));
            m.setMarginTop(pad.getTop().negate().subtract(PropertyMapper.getBorderWidth(p.borderTop)));
        }
		if (p.borderRight!=null && p.borderRight.type!=0) {
			b.setRightWidth(PropertyMapper.getBorderWidth(p.borderRight.width,p.borderRight.type));
			b.setRightColor(p.borderRight.color);
			b.setRightStyle(iContext.propertyMapper.getBorderStyle(p.borderRight.type));
			pad.setRight(Util.twipsToCM(p.rightBorderSpace())); 
            m.setMarginRight(pad.getRight().negate().subtract(PropertyMapper.getBorderWidth(p.borderRight)));
        }
		if (p.borderLeft!=null && p.borderLeft.type!=0) {
			b.setLeftWidth(PropertyMapper.getBorderWidth(p.borderLeft.width, p.borderLeft.type));
			b.setLeftColor(p.borderLeft.color);
			b.setLeftStyle(iContext.propertyMapper.getBorderStyle(p.borderLeft.type));   
			pad.setLeft(Util.twipsToCM(p.leftBorderSpace()));
            m.setMarginLeft(pad.getLeft().negate().subtract(PropertyMapper.getBorderWidth(p.borderLeft)));
        }
		b.optimize();
		// Without page border support, nothing is written, and a warning is logged only if some
		// side actually has a border.
		if (comp_support_page_border) {
			spm.getRegionBody().setBorder(b);
            spm.getRegionBody().setMargin(m);
            spm.getRegionBody().setPadding(pad);
        } else if (b.isDefined())
			iContext.logWarningOnce("Page borders are ignored in compatibility mode " 
					+ iContext.config.getCompatibilityMode()
					+ " since they are forbidden by XSL-specification (\u00a7 6.4.14)");
	}

	/**
	 * Leaves the page sequence numbering untouched when the section does not restart it.
	 */
	void set4Sequence(RTFProperties props, PageSequence ps) {
		if (props.section.restartPageNumber!=null)
			ps.setInitialPageNumber(props.section.restartPageNumber);
	}

	/**
	 * Applies paragraph alignment, indents, spacing, line height, breaks, widow and orphan
	 * control, keeps, shading and language to a block.
	 */
	void setAll4Block(RTFProperties props, Block block, ParagraphProperties frameProperties) {
		ParagraphProperties p = props.getParagraph();
		// Left and unknown alignments map to null.
		block.setTextAlignment(mapAlign(p.alignment));
		Margin margin = block.getMargin();
		int leftIndent = p.leftIndent;
		int rightIndent = p.rightIndent;
		// Only for an unpositioned frame in inherit mode, the frame's indents are subtracted, so
		// the block keeps just the difference; e.g. left indent 1440 inside a frame with left
		// margin 720 yields 720 twips.
		if (frameProperties !=null && frameProperties.getPosition()==null && comp_inheritBlockMargins) {
			leftIndent -= frameProperties.getLeftMargin();
			rightIndent -= frameProperties.rightIndent;
		}
		if (leftIndent!=0)
			margin.setMarginLeft(Util.twipsToCM(leftIndent));
		if (rightIndent!=0)
			margin.setMarginRight(Util.twipsToCM(rightIndent));
		// Zero values leave the margin and indent attributes unset rather than writing 0.
		if (p.hangingIndent!=0)
			block.setTextIndent(Util.twipsToCM(p.hangingIndent));

		if (p.spaceBefore!=0)
			block.getMargin().setSpaceBefore(Util.twipsToCM(p.spaceBefore));
		if (p.spaceAfter!=0)
			block.getMargin().setSpaceAfter(Util.twipsToCM(p.spaceAfter));
		applyLineHeight(block, props);
		
		if (p.pageBreakBefore)
			block.setBreakBefore(Values.BREAK_PAGE);

		// 0 inherits the document setting, 1 switches the control on
		boolean widowOrphan = (p.widowOrphanControl == 0)
				? 	props.document.widowOrphanControl 
				: 	(p.widowOrphanControl == 1);
		// Any value other than 0 or 1 turns the control off.
		if (widowOrphan) {
			block.setOrphans(2);
			block.setWidows(2);
		}

		// The keep attribute names depend on the column count; see getKeepTogetherAttribute.
		if (p.keepTogether)
			block.setAttribute(
					getKeepTogetherAttribute(props), 
					"always");

		if (p.keepWithNext)
			block.setAttribute(
					getKeepWithNextAttribute(props),
					"always");
		
		// Pure white shading adds nothing, so no background is written; on a dark result the text
		// color switches to white.
		if (p.shadingBackground!=null || p.shadingForeground!=null || 
			p.shading > 0.0) {
			
			Color bgColor = PropertyMapper.shadingColor(
					p.shading, 
					p.shadingForeground, 
					p.shadingBackground);
			
			if (!bgColor.equals(Color.white)) {
				block.getBackground().setColor(bgColor);
				Color fgColor = getAutoTextColor(bgColor);
				if (fgColor!=null)
					block.setAttribute("color", fgColor);
			}
		}
		
		// Language is written only when the text language differs from the section language; the
		// value written comes from the context, not from the text properties.
		if (iContext.config.isEnableLanguageSupport()) {
			if (iContext.documentBuilder.sectionLanguage != props.text.getLanguage())
				block.setLanguage(iContext.getLanguage());
		}
	}

	/**
	 * List bodies get alignment, a forced font, line height and widow and orphan control, but no
	 * indents or spacing; those go on the list item.
	 */
	void setAll4ListBody(RTFProperties props, Block body) {
		ParagraphProperties p = props.getParagraph();
		body.setTextAlignment(mapAlign(p.alignment));
		updateFont4Block(props, body, true);
		boolean widowOrphan = (p.widowOrphanControl == 0)
				? 	props.document.widowOrphanControl 
				: 	(p.widowOrphanControl == 1);
		if (widowOrphan) {
			body.setOrphans(2);
			body.setWidows(2);
		}

		if (iContext.config.isEnableLanguageSupport()) {
			if (iContext.documentBuilder.sectionLanguage != props.text.getLanguage())
				body.setLanguage(iContext.getLanguage());
		}
	}

	/**
	 * List item spacing is converted to points, unlike the centimetres used for blocks.
	 */
	void setMargins4ListItem(RTFProperties props, ListItem listItem) {
		ParagraphProperties p = props.getParagraph();
		if (p.spaceBefore!=0)
			listItem.getMargin().setSpaceBefore(Util.twipsToPt(p.spaceBefore));
		int spaceAfter = p.spaceAfter;
		if (spaceAfter!=0)
			listItem.getMargin().setSpaceAfter(Util.twipsToPt(spaceAfter));
	}

	/**
	 * Styles the inline from the text properties and returns true only if at least one attribute
	 * was written; callers use this to decide whether a wrapper inline is needed at all.
	 */
	boolean setAll4Inline(RTFProperties props, Inline i, Block block) {
		TextProperties p = props.text;
		// track changes state: 2 = deleted, 1 = revised
		boolean isDeleted = p.getTrackChangesState() == 2;
		boolean isRevised = p.getTrackChangesState() == 1;
		boolean needsInline = false;
		
		// set background-color
		if (p.getBackgroundColor()!=null) {
			// An explicit background color takes priority over the shading background.
			i.setBackgroundColor(p.getBackgroundColor());
			needsInline = true;
		} else if (p.getShadingBGColor()!=null) {
			i.setBackgroundColor(p.getShadingBGColor());
			needsInline = true;
		}

		// set color
		if (isDeleted) {
			// Track-change colors replace the text color; black is never written because it is
			// treated as the default.
			i.setColor(iContext.config.getTrackChangesDeletedColor());
			needsInline = true;
		} else if (isRevised) {
			i.setColor(iContext.config.getTrackChangesRevisedColor());
			needsInline = true;
		} else {
			final Color color = p.getForegroundColor();
			if (color!=null && !color.equals(Color.black)) {
				i.setColor(color);
				needsInline = true;
			}
		}
		
		// set font-weight
		if (p.isBold()) {
			i.getFont().setWeight(FontSupport.WEIGHT_BOLD);
			needsInline = true;
		}
		
		// set font-style
		if (p.isItalic()) {
			i.getFont().setStyle(FontSupport.STYLE_ITALIC);
			needsInline = true;
		}
		
		// set underline; 1 is the only simple underline type
		if (isRevised) {
			i.setUnderline(true);
			needsInline = true;
		} else if (p.getUnderline()!=0) {
			// Every non-zero underline type becomes a simple underline; types other than 1 are
			// logged as unsupported.
			switch (p.getUnderline()) {
				case 1:
					break;
				default:
					iContext.getLogger().warn("Document has unsupported underline-type. " +
							"The XSL-FO specification only allows simple underlines.");
					break;
			}
			i.setUnderline(true);
			
			needsInline = true;
		}
		
		// set strikethrough
		if (p.isStrikethrough() || isDeleted) {
			i.setLineThrough(true);
			needsInline = true;
		}
		
		// font
		if (setFont4Inline(props, block, i))
			needsInline = true;
		
		// vertical alignment: 4 = superscript, 5 = subscript
		boolean hasVAlign = false;
		// Other vertical-align values are ignored.
		switch (p.getVerticalAlign()) {
			case 4: {
				i.setVerticalAlignment(Values.V_ALIGN_SUPER);
				hasVAlign = true;
				break;
			}
			case 5: {
				i.setVerticalAlignment(Values.V_ALIGN_SUB);
				hasVAlign = true;
				break;
			}
		}
		if (hasVAlign) {
			// super- and subscript text is shown at a reduced font size
			i.getFont().setSize(p.getFontSize().multiply(0.75));
			// The reduced size replaces the size setFont4Inline wrote, e.g. 12 pt becomes 9 pt.
			// Shift adjustment is switched off only if the block does not set it already.
			if (block != null && block.getAttribute("line-height-shift-adjustment")==null) 
				block.setLineHeightShiftAdjustment(false);
			needsInline = true;
		}
		
		// vertical-offset
		if (p.getVerticalOffset()!=0) {
			// The offset is taken as points and written as baseline-shift; an offset larger than
			// half a point switches line-height shift adjustment on, overriding the false set
			// above.
			final Measure off = Measure.Factory.create(Measure.POINTS, p.getVerticalOffset());
			i.setAttribute("baseline-shift", off);
			needsInline = true;
			if (block != null && Math.abs(off.getValue(Measure.POINTS)) > 0.5)
				block.setLineHeightShiftAdjustment(true);
		}
		
		// letter-spacing
		if (p.getCharSpacing()!=0.0f) {
			i.setLetterSpacing(new Measure(Measure.POINTS, p.getCharSpacing()));
			needsInline = true;
		}
		
		// stretch (scaling)
		if (p.getScaleX()!=100) {
			if (comp_font_stretching) {
				// according to font-stretch (\u00a7 7.8.1)
				double scale = p.getScaleX();
				if (scale<54) {
					i.getFont().setFontStretch(FontSupport.FONT_STRETCH_ULTRA_CONDENSED);
				} else if (scale<=63) {
					i.getFont().setFontStretch(FontSupport.FONT_STRETCH_EXTRA_CONDENSED);
				} else if (scale<=75) {
					i.getFont().setFontStretch(FontSupport.FONT_STRETCH_CONDENSED);
				} else if (scale<=95) {
					i.getFont().setFontStretch(FontSupport.FONT_STRETCH_SEMI_CONDENSED);
				} else if (scale<109) {
					i.getFont().setFontStretch(FontSupport.FONT_STRETCH_NORMAL);
				} else if (scale<130) {
					i.getFont().setFontStretch(FontSupport.FONT_STRETCH_SEMI_EXPANDED);
				} else if (scale<157) {
					i.getFont().setFontStretch(FontSupport.FONT_STRETCH_EXPANDED);
				} else if (scale<187) {
					i.getFont().setFontStretch(FontSupport.FONT_STRETCH_EXTRA_EXPANDED);
				} else {
					i.getFont().setFontStretch(FontSupport.FONT_STRETCH_ULTRA_EXPANDED);
				}
				needsInline = true;
			} else {
				iContext.logWarningOnce("Document contains condensed or expanded text. " +
						"Font stretching is ignored in compatibility mode " + iContext.config.getCompatibilityMode());
			}
		}
		
		// True if any single property above needed an inline.
		return needsInline;
	}
	
	
	/**
	 * Sets the font family and size
	 * @param p
	 * @param block
	 * @param i
	 * @return  True if set-inline is needed
	 */
	boolean setFont4Inline(RTFProperties p, Block block, Inline i) {
		// Without a block, both size and family are always written, so the inline is
		// self-contained.
		final String fontName = mapFontName(p.text);
		final Measure fontSize = p.text.getFontSize();
		if (block==null) {
			i.getFont().setSize(fontSize);
			i.getFont().setFamily(fontName);
			return true;
		} else {
			// Otherwise only values that differ from the block's font are written, e.g. a 12 pt
			// run in a 12 pt block with the same family writes nothing and returns false.
			final Measure blockFontSize = block.getFont().getSize();
			final String blockFontName = block==null ? null 
					: block.getFont().getFamily();
			
			boolean needsInline = false;
			
			// In the inline strategy, the size is always repeated on the inline, because blocks
			// may carry a larger size than their runs.
			if (com_fontBlockStrategy_inline || blockFontSize==null ||
				!fontSize.equals(blockFontSize)) {
				i.getFont().setSize(fontSize);
				needsInline = true;
			}
	
			if (blockFontName==null || !fontName.equals(blockFontName)) {
				i.getFont().setFamily(fontName);
				needsInline = true;
			}
			return needsInline;
		}
	}

	/**
	 * Sets the font size of the block if it has none, or enlarges it
	 * when the inline block font strategy is active.
	 * @param paragraph
	 * @param fontSize
	 */
    void updateFontSizeOfBlock(Block paragraph, Measure fontSize) {
        // Null block or size is a no-op.
        if (paragraph==null || fontSize==null)
            return;
        final FontSupport f = paragraph.getFont();
        // In the inline strategy, the block size only grows, e.g. 10 pt becomes 12 pt for a 12 pt
        // run, so the block fits its largest run.
        if (f.getSize()==null || 
            (com_fontBlockStrategy_inline 
             && f.getSize().isLess(fontSize))) {
            f.setSize(fontSize);
        }
    }

	/**
	 * This method sets block-level font properties according to the text properties
     * and the configured block font strategy.
	 * 
	 * @param props
	 * @param paragraph
	 * @param force indicates that the font settings of the block should be replaced 
     *          even though they may already be configured.
	 */
	void updateFont4Block(RTFProperties props, Block paragraph, boolean force) {
        // Without force, an existing block size is kept, except that the inline strategy enlarges
        // it as in updateFontSizeOfBlock.
        final FontSupport f = paragraph.getFont();
        final Measure fs = props.text.getFontSize(); 
		if ( force ||
		     /* no size specified on block-level? */
        	 f.getSize()==null || 
    		 /* block font size smaller than inline font size? adjust it */
             (com_fontBlockStrategy_inline 
              && f.getSize().isLess(fs))) {
            paragraph.getFont().setSize(fs);
        }
		
		// Line height is recomputed only together with the family, so it follows the font that
		// first set the block family unless forced.
		if (force || f.getFamily()==null) {
			f.setFamily(mapFontName(props.text));
			applyLineHeight(paragraph, props);
		}
	}
	
	/**
	 * Derives line height from RTF line spacing and the font mapper's correction percentage; with
	 * no result, the block is left unchanged.
	 */
	private void applyLineHeight(Block paragraph, RTFProperties props) {
		ParagraphProperties pp = props.getParagraph();
		final int heightCorrection = iContext.getFontMapper().getLineHeightCorrection(props.text.getFontName());
		Measure lineHeight = null;
		
		// Multiple spacing scales the font's metric line height; without metrics it falls back to
		// a percentage, e.g. factor 1.5 gives 150%.
		if (pp.spaceBetweenLinesIsMultiple) {
			lineHeight = iContext.importer.getFontMetricsHelper().getFontLineHeight(iContext, paragraph.getFont(), props);
			if (lineHeight == null) 
				lineHeight = Measure.Factory.create(Measure.PERCENTAGE,
					pp.getMultipleSpaceBetweenLinesFactor() * 100.0);
			else
				lineHeight = lineHeight.multiply(pp.getMultipleSpaceBetweenLinesFactor());
		} else if (pp.spaceBetweenLines==0) {
			lineHeight = iContext.importer.getFontMetricsHelper().getFontLineHeight(iContext, paragraph.getFont(), props);
		} else {
			// Exact and at-least spacing are both treated as a fixed height; the sign is dropped,
			// so 240 and -240 twips both give 12 pt.
			lineHeight = Util.twipsToPt(Math.abs(pp.spaceBetweenLines));
		}

		// A positive correction scales the result, e.g. 110 turns 12 pt into 13.2 pt, or becomes
		// 110% if no height was found.
		if (heightCorrection>0) {
			if (lineHeight==null)
				lineHeight = Measure.Factory.create(Measure.PERCENTAGE, heightCorrection);
			else
				lineHeight = lineHeight.multiply(heightCorrection/100.0);
		}
		if (lineHeight==null)
			return;
		// Limits the line height to two decimal places before writing it.
		lineHeight.setScaling(2);
		paragraph.setLineHeight(lineHeight);
	}
	
	
	/**
	 * Maps RTF border types to XSL-FO styles; unsupported types log a warning through
	 * logWarningOnce and fall back to the nearest supported style.
	 */
	public final Border.Style getBorderStyle(int rtfStyle) {
		switch (rtfStyle) {
			case 0:
				return Border.STYLE_NONE;
			case 3: 
				iContext.logWarningOnce("Border type 'shadowed' unsupported by " +
						"XSL-FO, using solid instead.");
				return Border.STYLE_SOLID;
			case 4:
				return Border.STYLE_DOUBLE;
			case 5:
				return Border.STYLE_DOTTED;
			case 6:
				return Border.STYLE_DASHED;
			case 8:
				iContext.logWarningOnce("Border type 'small dash' unsupported by " +
						"XSL-FO, using dashed instead.");
				return Border.STYLE_DASHED;
			case 9:
				iContext.logWarningOnce("Border type 'dot-dash' unsupported by " +
						"XSL-FO, using dashed instead.");
				return Border.STYLE_DASHED;
			case 10:
				iContext.logWarningOnce("Border type 'dot-dot-dash' unsupported by " +
						"XSL-FO, using dotted instead.");
				return Border.STYLE_DOTTED;
			case 11:
				iContext.logWarningOnce("Border type 'tripple' unsupported by " +
						"XSL-FO, using double instead.");
				return Border.STYLE_DOUBLE;
			case 12:
				iContext.logWarningOnce("Border type 'wavy' unsupported by " +
						"XSL-FO, using solid instead.");
				return Border.STYLE_SOLID;
			case 13:
				iContext.logWarningOnce("Border type 'double-wavy' unsupported by " +
						"XSL-FO, using double instead.");
				return Border.STYLE_DOUBLE;
			case 14:
				iContext.logWarningOnce("Border type 'striped' unsupported by " +
						"XSL-FO, using solid instead.");
				return Border.STYLE_SOLID;
			case 15:
				return Border.STYLE_RIDGE; 
			case 16:
				return Border.STYLE_GROOVE;
			case 17:
			case 20:
			case 23:
				iContext.logWarningOnce("Border type 'thick-thin' unsupported by " +
					"XSL-FO, using double instead.");
					return Border.STYLE_DOUBLE;
			case 18:
			case 21:
			case 24:
				iContext.logWarningOnce("Border type 'thin-thick' unsupported by " +
					"XSL-FO, using double instead.");
					return Border.STYLE_DOUBLE;
			case 19:
			case 22:
			case 25:
				iContext.logWarningOnce("Border type 'thin-thick-thin' unsupported by " +
					"XSL-FO, using double instead.");
					return Border.STYLE_DOUBLE;
			case 26:
				return Border.STYLE_OUTSET;
			case 27:
				return Border.STYLE_INSET;
			// Types not listed, for example 1, 2 and 7, map to solid.
			default:
				return Border.STYLE_SOLID;
		}
	}

	/**
	 * A missing border counts as a null width, so subtracting it from a margin in the set4 methods
	 * has no effect.
	 */
	final static Measure getBorderWidth(RTFBorderProperties b) {
		if (b==null)
			return Measure.Factory.nullValue();
		return getBorderWidth(b.width, b.type);
	}

	/**
	 * Scales the line width by the style's total width before converting twips to points, e.g.
	 * width 15 with style 4 gives 45 twips = 2.25 pt.
	 */
	final static Measure getBorderWidth(int borderWidth, int borderStyle) {
		switch (borderStyle) {
			case 2:
				borderWidth*=2;
				break;
			case 4:  // double
			case 11: // tripple
			case 13: // double-wavy
				borderWidth*=3;
				break;
			// Half-up rounding to whole twips, e.g. 15*0.75+0.5 = 11.75 truncates to 11.
			case 17:
			case 18:
			case 19:
				borderWidth=(int)(borderWidth*0.75+0.5);
				break;
			case 23:
			case 24:
			case 25:
				borderWidth=(int)(borderWidth*1.5+0.5);
				break;
			default:
				break;
		}
		// Styles 20 to 22 keep the plain width.
		return Util.twipsToPt(borderWidth);
	}

	/**
	 * Walks a formatting-object tree, applying block properties only when blockProperties is set
	 * and inline properties always.
	 */
	void setRecursive(
			RTFProperties props, 
			FormattingObject o, 
			ParagraphProperties frameProperties, 
			boolean blockProperties
	) {
		if (o==null)
			return;
		
		// The return value is dropped here, so a top-level inline element is only styled in place.
		if (o instanceof InlineElement) {
			set4InlineObject(props, o, null);
		} else if (o instanceof Block) {
			Block block = (Block)o;
			// The block font is filled in without force after the block properties, so a size or
			// family already present is kept.
			if (blockProperties)
				setAll4Block(props, block, frameProperties);
			updateFont4Block(props, block, false);

			if (block.isEmpty())
				return;
			
			List<Object> elements = block.getElements();
			// Indexed iteration allows replacing an element in place when a string is wrapped into
			// a new Inline.
			for (int i = 0; i < elements.size(); i++) {
				Object blockElement = elements.get(i);
				// Nested blocks are recursed into only when block properties are wanted; otherwise
				// they go through set4InlineObject.
				if (blockElement instanceof Block && blockProperties) {
					setRecursive(props, (Block)blockElement, frameProperties, blockProperties);
				} else {
					Object formatted = set4InlineObject(props, blockElement, block);
					// A new wrapper is parented to the block before it replaces the string.
					if (formatted!=blockElement) {
						if (formatted instanceof AbstractNode)
							((AbstractNode)formatted).setParent(block);
						elements.set(i, formatted);
					}
				}
			}
		} else if (o instanceof FormattingObject) {
			if (o.isEmpty())
				return;
			
			setRecursive(props, o.getElements(), frameProperties, blockProperties);
		}
	}

	/**
	 * Returns the object to store in the parent, which is a new Inline only when a styled string
	 * needed one; otherwise it returns the argument unchanged.
	 */
	Object set4InlineObject(
			RTFProperties props, 
			Object o,
			Block paragraph
	) {
		if (o==null)
			return null;
		// Existing inlines are styled in place against the paragraph's font.
		if (o instanceof Inline) {
			setAll4Inline(props, (Inline)o, paragraph);
		} else if ((o instanceof BasicLink) ||
				(o instanceof PageNumber) ||
				(o instanceof PageNumberCitation) ||
				(o instanceof FOCharacter)) {
			// Links, page numbers, citations and characters get a temporary Inline styled without
			// block context, so font size and family are always set, and it is then passed to the
			// object's copyAttributes.
			final Inline i = new Inline();
			setAll4Inline(props, i, null);
			((FlowObject)o).copyAttributes(i);
		} else if (o instanceof String) {
			// An unstyled string stays a plain string, so no redundant inline is created.
			Inline inline = new Inline((String)o);
			if (setAll4Inline(props, inline, paragraph))
				return inline;
		}
		
		return o;
	}

	/**
	 * Only FormattingObject entries are visited; strings at this level are left as they are.
	 */
	void setRecursive(RTFProperties props, List<Object> objects, ParagraphProperties frameProperties, boolean blockProperties) {
		if (objects == null || objects.isEmpty())
			return;
		
		for (Iterator<Object> it = objects.iterator(); it.hasNext();) {
			Object next = it.next();
			if (next instanceof FormattingObject)
				setRecursive(props, (FormattingObject)next, frameProperties, blockProperties);
		}
	}

	/**
	 * Resolves the text's font name, falling back to the document default font, through the font
	 * mapper.
	 */
	public String mapFontName(TextProperties p) {
		return iContext.getFontMapper().mapFontName(
				p.getUsedFontName(iContext.definitions.getDefaultFont().name));
	}

	/**
	 * With one column, keeps apply within the page; otherwise, including zero columns, they apply
	 * within the column.
	 */
	public String getKeepWithNextAttribute(RTFProperties properties) {
		return (properties.section.getColumns()==1)
			? "keep-with-next.within-page"
				: "keep-with-next.within-column";
	}
	public String getKeepTogetherAttribute(RTFProperties properties) {
		return (properties.section.getColumns()==1)
			? "keep-together.within-page"
				: "keep-together.within-column";
	}

	/**
	 * Transcodes text through the font mapper for the font resolved as in mapFontName.
	 */
	public String transcodeText(String text, TextProperties p) {
		return iContext.getFontMapper().transcodeText(
				p.getUsedFontName(
						iContext.definitions.getDefaultFont().name), text);
	}
	
	private Values.Alignment mapAlign(int rtfAlign) {
		switch (rtfAlign) {
			case 1:
				return Values.ALIGNMENT_RIGHT;
			case 2:
				return Values.ALIGNMENT_CENTER;
			case 3:
				return Values.ALIGNMENT_JUSTIFY;
		}
		// Left alignment (0) and unknown values yield null.
		return null;
	}
	
}
