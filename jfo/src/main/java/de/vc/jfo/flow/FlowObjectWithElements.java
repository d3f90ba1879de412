package de.vc.jfo.flow;

import de.vc.jfo.FormattingObject;
import de.vc.xml.NodeElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Default implementation of a FO with child elements.
 *
 */
public class FlowObjectWithElements extends FlowObject {
    // fields
    private List<Object> content = null;

    FlowObjectWithElements(String tag) {
        super(tag);
    }

    FlowObjectWithElements(String tag, FormattingObject parent) {
        super(tag, parent);
    }


    @Override
    public List<Object> getElements() {
        // Before the first insert this returns the shared immutable empty list. After that it
        // returns the live content list, so changes made through it skip the parent handling of
        // addElement.
        return content == null ? Collections.EMPTY_LIST : content;
    }

    public int getElementCount() {
        return content == null ? 0 : content.size();
    }

    /**
     * Add an element and make this object its parent.
     * This method does not do any FO tree integrity or validity checks.
     * @param e the element to add, must NOT be null.
     */
    @Override
    public void addElement(Object e) {
        // Null is rejected before anything changes, so a failed call leaves the list as it was.
        if (e == null) {
            throw new NullPointerException("Element must not be null.");
        }
        // The parent is set before insertion. Non-node elements, such as markers, are stored
        // without a parent link.
        if (e instanceof NodeElement) {
            ((NodeElement) e).setParent(this);
        }
        ensureContentList();
        content.add(e);
    }

    /**
     * Add an element at the given index and make this object its parent.
     * This method does not do any FO tree integrity or validity checks.
     *
     * @param e the element to add, must NOT be null.
     */
    @Override
    public void addElement(int index, Object e) {
        if (e == null) {
            throw new NullPointerException("Element must not be null.");
        }
        if (e instanceof NodeElement) {
            ((NodeElement) e).setParent(this);
        }
        ensureContentList();
        // As with List.add, index must lie between 0 and the current size inclusive.
        content.add(index, e);
    }

    @Override
    public void addElements(Collection elements) {
        // A null or empty collection returns early and leaves the list unallocated. Unlike
        // addElement, null entries are not rejected here.
        if ((elements == null) || elements.isEmpty()) {
            return;
        }
        ensureContentList();
        content.addAll(elements);
        // Parents are set only after all entries are in the list.
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object next = it.next();
            if (next instanceof NodeElement) {
                ((NodeElement) next).setParent(this);
            }
        }
    }

    @Override
    public void addElements(Object[] elements) {
        if ((elements == null) || (elements.length == 0)) {
            return;
        }
        ensureContentList();
        content.addAll(Arrays.asList(elements));
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] instanceof NodeElement) {
                ((NodeElement) elements[i]).setParent(this);
            }
        }
    }

    @Override
    public Object setElement(int index, Object e) {
        if (e == null) {
            throw new NullPointerException("Element must not be null.");
        }
        if (e instanceof NodeElement) {
            ((NodeElement) e).setParent(this);
        }
        // Creating the list makes no index valid: on an empty object every index throws, because
        // List.set needs 0 <= index < size. The replaced element is returned, and nothing here
        // changes its parent link.
        ensureContentList();
        return content.set(index, e);
    }

    @Override
    public boolean replaceElement(Object oldElement, Object newElement) {
        if (content == null) {
            return false;
        }
        // Matching uses equals, and only the first occurrence is replaced. A null newElement
        // throws from setElement after the lookup.
        int idx = content.indexOf(oldElement);
        if (idx < 0) {
            return false;
        }
        setElement(idx, newElement);
        return true;
    }

    @Override
    public boolean removeElement(Object e) {
        if (content == null) return false;
        return content.remove(e);
    }

    @Override
    public Object removeElement(int i) {
        return getElements().remove(i);
    }

    /**
     * These typed overloads return this so that calls can be chained. They share addElement's null
     * check.
     */
    public FlowObjectWithElements add(MultiSwitch element) {
        addElement(element);
        return this;
    }

    public FlowObjectWithElements add(int idx, MultiSwitch element) {
        addElement(idx, element);
        return this;
    }

    public FlowObjectWithElements add(Wrapper wrapper) {
        addElement(wrapper);
        return this;
    }

    public FlowObjectWithElements add(int idx, Wrapper wrapper) {
        addElement(idx, wrapper);
        return this;
    }

    @Override
    public Object lastElement() {
        return isEmpty() ? null : content.get(content.size() - 1);
    }

    @Override
    public Object firstElement() {
        return isEmpty() ? null : content.get(0);
    }

    public boolean remove(int idx) {
        // An index at or past the end returns false instead of throwing.
        if (isEmpty() || (idx >= content.size())) {
            return false;
        }
        content.remove(idx);
        return true;
    }

    public boolean remove(Object obj) {
        if (isEmpty()) return false;
        return content.remove(obj);
    }

    public boolean removeLast() {
        if (isEmpty()) {
            return false;
        }
        return remove(content.size() - 1);
    }

    public void removeAll() {
        // Dropping the list reference empties the object. Nothing here resets the parent of the
        // removed children.
        content = null;
    }

    /**
     * Add an element unsafe, e.g. a marker object that has no equivalent in FO.
     * @param element the element to add
     */
    @Override
    public boolean addUnsafe(Object element) {
        // This applies the same checks as addElement, so null is still rejected. The result is
        // always true.
        addElement(element);
        return true;
    }

    /**
     * Add an element unsafe, e.g. a marker object that has no equivalent in FO.
     * @param element the element to add
     */
    @Override
    public boolean addUnsafe(int idx, Object element) {
        addElement(idx, element);
        return true;
    }

    /**
     * Add elements unsafe, using the inherited implementation.
     * @param elements the elements to add
     */
    public void addAllUnsafe(Collection elements) {
        super.addElements(elements);
    }

    /**
     * Add elements unsafe, using the inherited implementation.
     * @param elements the elements to add
     */
    public void addAllUnsafe(Object[] elements) {
        super.addElements(elements);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() leaves the clone holding this object's content reference, so the field is
        // always reassigned: null when empty, otherwise the clonedList result built with the clone
        // passed in.
        FlowObjectWithElements clone = (FlowObjectWithElements) super.clone();
        if (isEmpty()) {
            clone.content = null;
        } else {
            clone.content = clonedList(content, clone);
        }
        return clone;
    }

    @Override
    public boolean isEmpty() {
        return (content == null) || content.isEmpty();
    }

    /**
     * Subclasses cannot override this method, but it still dispatches to the overridable
     * addElements.
     */
    protected final void addAllImpl(List l) {
        addElements(l);
    }

    private void ensureContentList() {
        if (content == null) {
            // The list is created only on the first insert, with capacity 1, and ArrayList grows
            // it as needed.
            content = new ArrayList<Object>(1);
        }
    }


}
