package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.RTFProperties;
import de.vc.jfo.flow.Wrapper;
import de.vc.xml.NodeElement;

import java.util.Map;

/**
 * Holds a token of a field instruction and any additional information we need
 * to handle a field.
 *
 */
public class FieldInstructionToken implements Cloneable {
	/**
	 * Each token owns its own tree, created with the token.
	 */
	Wrapper objectTree = new Wrapper();
	RTFProperties properties;
	FormFieldDescriptor formFieldDescriptor;
	String text;
	Map bookmarks;

	FieldInstructionToken() {
	}

	/**
	 * Returns the object tree describing this token.
	 *
	 * @return The object tree.
	 */
	public Wrapper getObjectTree() {
		return objectTree;
		}

	/**
	 * Returns the RTF properties which were valid at the end of this token.
	 *
	 * @return The rtf properties.
	 */
	public RTFProperties getProperties() {
		return properties;
	}

	public NodeElement[] getObjectTreeAsResult() {
		return DataMerger.makeResultArray( objectTree.getElements());
	}

	public Map getFirstParagraphBreakProperties() {
		return DataMerger.getFirstBlockAttributes( objectTree.getElements());
	}

	public Object clone() throws CloneNotSupportedException{
		FieldInstructionToken clone = (FieldInstructionToken) super.clone();
		// Only the tree is copied. Properties, bookmarks, the form field descriptor and the cached
		// text are shared with the original.
		clone.objectTree = objectTree == null ?
						   null:
						   (Wrapper) objectTree.clone();
		return clone;
	}

	/**
	 * Gets the text content of the object tree, cached after the first call
	 */
	public String getText() {
		// The first result is cached. Later changes to the tree are not seen until refreshText is
		// called.
		if ( text == null) {
			text = getObjectTree().getContentText(true);
		}
		return text;
	}

	/**
	 * Recalculates the text content of the object tree and caches it
	 */
	public String refreshText() {
		text = getObjectTree().getContentText(true);
		return text;
	}

}
