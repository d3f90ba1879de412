/*
 * A list item that builds its label once, in the constructor, from the RTF list tables. It follows
 * the paragraph's list override and level index to a list level and uses that level's properties
 * on top of the paragraph's own. The level is kept so that revertNumbering can take back the
 * number this label used. Collapse and body-emptiness checks let callers drop items that have no
 * content.
 */
package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.Definitions;
import de.vc.io.rtf.parser.ListLevel;
import de.vc.io.rtf.parser.ListOverride;
import de.vc.io.rtf.parser.ParagraphProperties;
import de.vc.io.rtf.parser.RTFList;
import de.vc.io.rtf.parser.RTFProperties;
import de.vc.jfo.flow.Block;
import de.vc.jfo.flow.FlowObjectWithElements;
import de.vc.jfo.flow.Inline;
import de.vc.jfo.flow.ListItem;
import de.vc.jfo.flow.ListItemBody;

/**
 * A list item that holds information about the rule for the label
 *
 */
public class RTFListItem extends ListItem {
	private ImporterContext iContext;
	private RTFProperties properties;
	private ListLevel listLevel;
	/*
	 * List collapsing
	 */
	private boolean collapseEmpty = false;

	public RTFListItem(ImporterContext iContext, RTFProperties properties)
	{
		this.iContext = iContext;
		this.properties = properties;
		getLabel().add(createNextListLabel());
	}

	public ListLevel getListLevel() {
		return listLevel;
	}

	public boolean isBodyEmpty()
	{
		ListItemBody b = getBody();
		// An item also counts as empty when its body holds one element that is itself empty; that
		// element is cast to FlowObjectWithElements.
		return b.isEmpty() || b.getElementCount()==1 && ((FlowObjectWithElements)b.get(0)).isEmpty();
	}

	/**
	 * @return the collapse flag of this item
	 */
	public boolean isCollapseEmpty() {
		return collapseEmpty;
	}

	public void setCollapseEmpty(boolean collapse) {
		this.collapseEmpty = collapse;
	}

	public void revertNumbering()
	{
		if(listLevel==null)
			return;
		// Only a label created from a list level took a number, so only then is the counter
		// decreased.
		listLevel.decreaseValue();
	}

	/**
	 * Create the label block for the next list item.
	 */
	private Block createNextListLabel()
	{
		Definitions definitions = iContext.definitions;
		ParagraphProperties pp = properties.getParagraph();
		ListOverride override = definitions.listOverrideTable!=null ? definitions.listOverrideTable.getOverride(pp.ls) : null;
		RTFList list  = override != null ? override.getList() : null;
		ListLevel level = list != null ? list.getLevel(pp.listLevel) : null;

		Block labelBlock = new Block();
		// If the override table, the override, the list or the level is missing, the label stays
		// empty and listLevel stays null.
		if( level == null ) return labelBlock;
		listLevel = level;
		// The label uses a copy of the paragraph's properties with the level's paragraph and text
		// properties applied on top.
		RTFProperties labelProps = properties.copy();
		labelProps.getParagraph().apply( level.properties.getParagraph(), true );
		labelProps.text.apply(level.properties.text, true);

		if( level.isBullet() && iContext.config.isForceSymbolBullet() )
		{
			iContext.propertyMapper.updateFont4Block( labelProps, labelBlock, true );
			Inline dot = Inline.Factory.dot();
			String dotFont = dot.getAttrAsString("font-family");
			if( dotFont != null )
				labelBlock.setAttribute("font-family", iContext.getFontMapper().mapFontName(dotFont) );
			// The font family moves to the label block through the font mapper, and the dot's own
			// size and family are cleared so that it takes them from the block.
			dot.setAttribute("font-size", null);
			dot.setAttribute("font-family", null );
			labelBlock.add( dot );
		}
		else
		{
			Inline label = new Inline();
			labelBlock.add(label);

			// This call advances the level's counter, so each item created here uses up one
			// number.
			String labelText = override.increaseAndCreateText(pp.listLevel,!level.isBullet());
			labelText = iContext.propertyMapper.transcodeText(labelText,labelProps.text);

			label.add(labelText);
			iContext.propertyMapper.updateFont4Block( labelProps, labelBlock, true );
			iContext.propertyMapper.setAll4Inline(labelProps,label, labelBlock);
			label.setUnderline(false);	 // Labels are never underlined
		}
		return labelBlock;
	}
}
