package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.ContainerContext;
import de.vc.io.rtf.parser.RTFProperties;
import de.vc.io.rtf.parser.SectionProperties;
import de.vc.jfo.FormattingObject;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.flow.Block;
import de.vc.jfo.flow.BlockContainer;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This helper class holds the formatting object container related data and operations during parsing an
 * RTF document.
 */
class FOContainerContext extends ContainerContext {

	/**
	 * Stays null until setContainer is called; hasContainer and hasFlowContent then report no
	 * container and no flow content.
	 */
	private FormattingObject container;
	boolean forceInlineFontProperties = false;
	private Block currentParagraph; // The paragraph in work
	boolean finishLastElement = true;
	boolean forceAsVisibleText = false;
	private boolean warnedVerticalPosition = false;
	private boolean warnedHorizontalPosition = false;
	private List nestedRepeatedValues;
	/**
	 * A previously processed object of current container
	 */
	Object previousObject;
	private final ImporterContext iContext;

	public FOContainerContext(ImporterContext iContext) {
		this.iContext = iContext;
	}

	public Block getParagraph() {
		return this.currentParagraph;
	}


	public void setParagraph(Block para) {
		this.currentParagraph = para;
	}

	/**
	 * Clears the last set paragraph
	 */
	public void unsetParagraph() {
		this.currentParagraph = null;
	}

	/**
	 * Returns true if this context holds a container
	 */
	public boolean hasContainer() {
		return container != null;
	}

	/**
	 * Gets the container
	 * @return The container formatting object.
	 */
	public FormattingObject getContainer() {
		return this.container;
	}

	/**
	 * Sets the container which elements will be parsed in this context. This sets <code>getParagraph()</code> to <code>null</code>
	 * @param container The container format.
	 */
	public void setContainer(FormattingObject container) {
		this.container = container;
		// Switching containers always drops the current paragraph, so later text starts a new
		// block inside the new container.
		this.currentParagraph = null;
	}

	public void addRepeatedValuePlaceholder(RepeatedValuePlaceholder value) {
		// The list is created lazily, and it exists only once a placeholder has been added.
		// isInRepeatedContainer treats its mere existence as the repeated marker.
		if ( nestedRepeatedValues == null) {
			nestedRepeatedValues = new LinkedList();
		}
		nestedRepeatedValues.add(value);
	}

	public Collection getRepeatedValuePlaceholders() {
		// With no placeholders this returns the shared immutable empty list, so callers must not
		// add to the result.
		return nestedRepeatedValues == null ?
			   Collections.EMPTY_LIST :
			   nestedRepeatedValues;
	}

	/**
	 * Returns true if this context is in a repeated container
	 */
	public boolean isInRepeatedContainer() {
		// Walks up the parent chain. This is true if this context or any ancestor has received a
		// placeholder.
		return nestedRepeatedValues != null || (getParentFOContext()!= null && getParentFOContext().isInRepeatedContainer());
	}

	FOContainerContext getParentFOContext() {
		// Assumes every parent context is an FOContainerContext; any other parent type throws
		// ClassCastException.
		return (FOContainerContext) getParentContext();
	}

	/**
	 * Determines whether the container of this context has flow content.
	 * @return True, if the container has content that is displayed in the normal document flow.
	 */
	boolean hasFlowContent() {
		if ( container != null && !container.isEmpty()) {
			for ( Iterator it = container.getElements().iterator(); it.hasNext(); ) {
				Object next = it.next();
				// Block containers and absolutely positioned paragraph frames are not flow
				// content. Any other element is, so the first one found ends the scan.
				if ( !(next  instanceof BlockContainer || (next instanceof ParagraphFrame && ((ParagraphFrame) next).isAbsolutePositioned()))) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Calculates the Y-offset for positions adjustment
	 * @param props The current RTF properties
	 * @param positionReference The vertical reference position
	 * @return The offset that must be applied on the position
	 */
	int calcPosYOffset(RTFProperties props, int positionReference) {
		SectionProperties sp = props.section;

		// The flag is set on the first call whatever the reference, so this check runs only once
		// per context.
		if ( !warnedVerticalPosition) {
			switch ( positionReference) {
			case 3:
				// Message for unsupported feature
				JFOConfig.instance().getLogger().error("A frame/shape is vertically positioned relative to a line. This is currently not supported!");
				break;
			}
			warnedVerticalPosition = true;
		}

		// Regions other than BODY, HEADER and FOOTER get no offset.
		switch ( getRegion()) {
			case DocumentBuilder.BODY:
				switch (positionReference) {
					case 0:
						return 0;

					case 1:
						return -sp.pageMarginTop;

					default:
						return 0;
				}
			case DocumentBuilder.HEADER: {
				switch (positionReference) {
					case 0:
						// Example: pageMarginTop 1440 and headerOffset 720 give an offset of 720.
						return sp.pageMarginTop - sp.headerOffset;

					case 1:
						return -sp.headerOffset;

					default:
						return 0;
				}
			}
			case DocumentBuilder.FOOTER: {
				boolean overflow = iContext.config.isFooterOverflowVisible();

				switch (positionReference) {
					case 0:
						// Example without visible overflow: pageHeight 16838 with both margins
						// 1440 gives -(16838 - 1440 - 1440) = -13958.
						return overflow ? sp.pageMarginTop : -(sp.pageHeight -sp.pageMarginTop -sp.pageMarginBottom);

					case 1:
						return overflow ? 0 : -(sp.pageHeight -sp.pageMarginBottom);

					default:
						return 0;
				}
			}

		}
		return 0;
	}

	/**
	 * Calculates the X-offset for positions adjustment
	 * @param props The current RTF properties the calculation should be based on
	 * @param positionReference The horizontal reference position
	 * @return The offset that must be applied on the position
	 */
	int calcPosXOffset(RTFProperties props, int positionReference) {
		SectionProperties sp = props.section;
		// Unlike the vertical check, this flag is set only once the unsupported reference has been
		// seen.
		if ( !warnedHorizontalPosition) {
			switch ( positionReference) {
				case 3:
					// Message for unsupported feature
					JFOConfig.instance().getLogger().error("A frame/shape is horizontally positioned relative to a character. This is currently not supported!");
					warnedHorizontalPosition = true;
					break;
			}
		}

		switch ( positionReference) {

			case 0:
				return 0;

			case 1:
				return -sp.pageMarginLeft;

			case 2:
				return 0;

		}
		return 0;
	}

	int calcContainerHeight(RTFProperties props) {
		switch ( getRegion()) {
			case DocumentBuilder.HEADER:
				return props.section.pageMarginTop - props.section.headerOffset;
			case DocumentBuilder.FOOTER:
				return props.section.pageMarginBottom - props.section.footerOffset;
			default:
				// Example: pageHeight 16838 with both margins 1440 gives a height of 13958.
				return props.section.pageHeight - props.section.pageMarginTop - props.section.pageMarginBottom;
		}
	}

}
