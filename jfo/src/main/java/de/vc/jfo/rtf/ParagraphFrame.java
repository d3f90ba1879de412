/*
 * Turns one paragraph's RTF frame properties into a formatting object that is either a plain block
 * with left and right margins or an absolutely positioned block container with its own offset,
 * width and height. The constructor does the work in a fixed order: borders and their padding are
 * applied first, then the shading background, then either the position or the margins. Positioning
 * reads the top border and top padding set by the border step, so that step must come first. Child
 * elements are collected by addElement, and isShared tells whether a later paragraph belongs in
 * the same frame.
 */
package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.ParagraphProperties;
import de.vc.io.rtf.parser.PositionProperties;
import de.vc.io.rtf.parser.RTFBorderProperties;
import de.vc.io.rtf.parser.RTFProperties;
import de.vc.io.rtf.parser.SectionProperties;
import de.vc.jfo.FormattingObject;
import de.vc.jfo.attributes.AbsolutePosition;
import de.vc.jfo.attributes.Background;
import de.vc.jfo.attributes.Border;
import de.vc.jfo.attributes.Margin;
import de.vc.jfo.attributes.Padding;
import de.vc.jfo.attributes.Values;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.flow.BlockElement;
import de.vc.jfo.tools.Util;
import de.vc.util.Measure;
import de.vc.xml.NodeElement;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A composite object representing a paragraph frame, either absolutely positioned or a plain block.
 */
class ParagraphFrame extends FormattingObject implements BlockElement {
	private ArrayList elements = new ArrayList(2);
	private ParagraphProperties initialProperties;

	private static final int HORIZONTAL_PADDING_OFFSET = 36;

	ParagraphFrame(ImporterContext iContext, RTFProperties props, FOContainerContext cc) {
		// A frame with position properties becomes a block container; any other frame stays a
		// plain block.
		super(props.getParagraph().getPosition() == null ? "fo:block" : "fo:block-container");
		// Takes a copy of the paragraph properties, so later changes to props do not change how
		// the frame is judged or shared.
		initialProperties = props.getParagraph().copy();
		applyBorder(iContext);
		Color bgColor = PropertyMapper.shadingColor(initialProperties.shading, initialProperties.shadingForeground,
				initialProperties.shadingBackground);
		// Only a colour other than white is written, so unshaded frames carry no background
		// attribute.
		if (!bgColor.equals(Color.white))
			getBackground().setColor(bgColor);
		if (initialProperties.getPosition() != null)
			applyPosition(props, cc);
		else {
			applyMargin();
		}
	}

	/**
	 * Construct an empty frame.
	 */
	ParagraphFrame() {
		// Carries no paragraph properties, so isShared and isAbsolutePositioned need a frame built
		// by the other constructor.
		super("fo:block-container");
	}

	public List getElements() {
		return elements;
	}

	public void addElement(Object e) {
		// A NodeElement child gets this frame as its parent before it is stored; other objects are
		// stored as they are.
		if (e == null)
			throw new NullPointerException("Element must not be null.");
		if (e instanceof NodeElement)
			((NodeElement)e).setParent(this);
		elements.add(e);
	}

	public boolean isShared(ParagraphProperties paraProps) {
		return initialProperties.isInSameFrame(paraProps);
	}

	protected Border getBorder() {
		return super.getBorder();
	}

	protected Background getBackground() {
		return super.getBackground();
	}

	protected Padding getPadding() {
		return super.getPadding();
	}

	protected Margin getMargin() {
		// Margins apply only to plain blocks; a positioned frame uses the absolute offsets from
		// applyPosition instead.
		if (isAbsolutePositioned())
			throw new InternalError();
		return super.getMargin();
	}

	boolean isAbsolutePositioned() {
		return initialProperties.getPosition() != null;
	}

	private void applyMargin() {
		if (isAbsolutePositioned())
			throw new InternalError();
		int leftMargin = initialProperties.getLeftMargin();
		int rightMargin = initialProperties.rightIndent;
		// Border width and spacing are taken out of the indent on each side; for example, a left
		// margin of 720 with a left border of width 15 and space 60 gives 645 twips.
		if (initialProperties.getBorder() != null) {
			if (initialProperties.getBorder().left != null) {
				leftMargin -= initialProperties.getBorder().left.width + initialProperties.getBorder().left.space;
			}
			if (initialProperties.getBorder().right != null) {
				rightMargin -= initialProperties.getBorder().right.width + initialProperties.getBorder().right.space;
			}
		}
		getMargin().setMarginLeft(Util.twipsToCM(leftMargin));
		getMargin().setMarginRight(Util.twipsToCM(rightMargin));
	}

	private void applyPosition(RTFProperties props, FOContainerContext cc) {
		if (!isAbsolutePositioned())
			throw new InternalError();
		PositionProperties position = props.getParagraph().getPosition();
		SectionProperties sp = props.section;
		Integer width = position.getAbsWidth();
		Integer height = position.getAbsHeight();
		// Inside a table, take the width from the last cell
		if (width == null && props.getTableContext().getTableLevel() > 0 && !props.tableRow.cellProps.isEmpty()
				&& props.tableRow.getLastCellProperties().rightBoundary > 0) {
			width = new Integer(props.tableRow.getLastCellProperties().rightBoundary);
		}
		int xPos = 0;
		int yPos = 0;
		switch (position.posXpolicy) {
		case 0:
			xPos = cc.calcPosXOffset(props, position.posXreference) + position.posX;
			break;

		case 1:
			if (width == null) {
				// With no width, the frame fills the content width at x = 0 and the paragraph's
				// alignment is changed. With a width, a content width of 9000 and a width of 3000
				// give an x of 3000.
				props.getParagraph().alignment = 2;
				xPos = 0;
				width = new Integer(sp.getContentWidth());
			}
			else
				xPos = (sp.getContentWidth() - width.intValue()) / 2;
			break;
		case 2:
			xPos = 0;
			if (width == null)
				width = new Integer(sp.getContentWidth());
			break;
		case 3:
			if (width == null) {
				props.getParagraph().alignment = 1;
				xPos = 0;
				width = new Integer(sp.getContentWidth());
			} else
				xPos = sp.getContentWidth() - width.intValue();
			break;

		case 4:
			JFOConfig.instance().getLogger().error("Horizontal position 'inside' not supported for frames.");
			break;
		case 5:
			JFOConfig.instance().getLogger().error("Horizontal position 'outside' not supported for frames.");
			break;
		}

		switch (position.posYpolicy) {
		case 0:
			yPos = cc.calcPosYOffset(props, position.posYreference) + position.posY;
			break;

		case 1:
			// Without a height, this case leaves y at 0.
			if (height != null)
				yPos = (cc.calcContainerHeight(props) - height.intValue()) / 2;
			break;

		case 2:
			yPos = 0;
			break;
		case 3:
			if (height == null) {
				yPos = 0;
				// With no height, the content is aligned to the bottom of a frame one twip shorter
				// than the container.
				setAttribute("display-align", Values.DISPLAY_ALIGN_AFTER);
				height = new Integer(cc.calcContainerHeight(props) - 1);
			} else {
				yPos = cc.calcContainerHeight(props) - height.intValue();
			}
			break;
		case 4:
			JFOConfig.instance().getLogger().error("Vertical position 'inline' not supported for frames.");
			break;
		case 5:
			JFOConfig.instance().getLogger().error("Vertical position 'inside' not supported for frames.");
			break;
		case 6:
			JFOConfig.instance().getLogger().error("Vertical position 'outside' not supported for frames.");
			break;
		}
		// The top border width and top padding are added to the vertical offset, both read in
		// twips.
		if (hasBorder() && getBorder().getTopWidth() != null) {
			yPos = (int) (yPos + getBorder().getTopWidth().getValue(Measure.TWIPS));
		}
		if (hasPadding() && getPadding().getTop() != null) {
			yPos = (int) (yPos + getPadding().getTop().getValue(Measure.TWIPS));
		}
		setAttribute("position", "absolute");
		setAbsolutePosition(new AbsolutePosition(Util.twipsToCM(yPos), null, null, Util.twipsToCM(xPos)));

		// Set height and width
		if (width == null) width = new Integer(sp.getContentWidth());
		if (height == null) height = new Integer(cc.calcContainerHeight(props));
		int fontHeight = (int) props.text.getFontSize().getValue(Measure.TWIPS);
		// A frame lower than the font is raised to the font height plus 16; a 12 pt font (240
		// twips) with a height of 200 gives 256.
		if (height.intValue() < fontHeight) {
			height = new Integer(fontHeight + 16);
		}
		Measure frameHeight = Util.twipsToCM(height.intValue());

		// Reduce height by the border widths
		if (hasBorder()) {
			// The height attribute excludes the top and bottom border widths, which the border
			// adds outside it.
			frameHeight = frameHeight.subtract(getBorder().getTopWidth()).subtract(getBorder().getBottomWidth());
		}

		setAttribute("width", Util.twipsToCM(width.intValue()));
		setAttribute("height", frameHeight);

	}

	/**
	 * Apply the border to this frame.
	 */
	private void applyBorder(ImporterContext iContext) {
		if (initialProperties.getBorder() == null)
			return;
		RTFBorderProperties bProps;
		bProps = initialProperties.getBorder().bottom;
		// Each side is applied only when its border type is not 0, and its spacing becomes the
		// padding on that side.
		if (bProps != null && bProps.type != 0) {
			getBorder().setBottomWidth(PropertyMapper.getBorderWidth(bProps.width, bProps.type));
			getBorder().setBottomColor(bProps.color);
			getBorder().setBottomStyle(iContext.propertyMapper.getBorderStyle(bProps.type));
			getPadding().setBottom(Util.twipsToPt(bProps.space));
		}

		bProps = initialProperties.getBorder().top;
		if (bProps != null && bProps.type != 0) {
			getBorder().setTopWidth(PropertyMapper.getBorderWidth(bProps.width, bProps.type));
			getBorder().setTopColor(bProps.color);
			getBorder().setTopStyle(iContext.propertyMapper.getBorderStyle(bProps.type));
			getPadding().setTop(Util.twipsToPt(bProps.space));
		}

		bProps = initialProperties.getBorder().left;
		if (bProps != null && bProps.type != 0) {
			getBorder().setLeftWidth(PropertyMapper.getBorderWidth(bProps.width, bProps.type));
			getBorder().setLeftColor(bProps.color);
			getBorder().setLeftStyle(iContext.propertyMapper.getBorderStyle(bProps.type));
			// Left and right padding get the extra offset in twips on top of the border spacing;
			// top and bottom padding do not.
			getPadding().setLeft(Util.twipsToPt(bProps.space + HORIZONTAL_PADDING_OFFSET));
		}

		bProps = initialProperties.getBorder().right;
		if (bProps != null && bProps.type != 0) {
			getBorder().setRightWidth(PropertyMapper.getBorderWidth(bProps.width, bProps.type));
			getBorder().setRightColor(bProps.color);
			getBorder().setRightStyle(iContext.propertyMapper.getBorderStyle(bProps.type));
			getPadding().setRight(Util.twipsToPt(bProps.space + HORIZONTAL_PADDING_OFFSET));
		}

		getBorder().optimize();
	}

}
