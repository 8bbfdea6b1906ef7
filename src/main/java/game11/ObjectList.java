/*
 * A thin wrapper over one Vector, created in both constructors so it is never null. Most methods
 * come in pairs with the same effect (add/addElement, get/elementAt, removeAt/removeElementAt and
 * so on), so either name may be used.
 */
package game11;

import java.util.Vector;

/**
 * The game's list of objects: a Vector under the names the game calls (add/get/remove and the
 * Vector names). The name given at creation only tells the lists apart.
 */
public class ObjectList {
    public String name;
    private Vector items;

    public ObjectList() {
        this.items = new Vector();
    }

    public ObjectList(String name) {
        this.name = name;
        this.items = new Vector();
    }

    public int size() {
        return this.items.size();
    }

    public void add(Object item) {
        this.items.addElement(item);
    }

    public void addElement(Object item) {
        this.items.addElement(item);
    }

    /**
     * An index outside 0..size-1 throws, as Vector.elementAt does.
     */
    public Object get(int index) {
        return this.items.elementAt(index);
    }

    public Object elementAt(int index) {
        return this.items.elementAt(index);
    }

    /**
     * Returns the removed element, while remove(Object) returns only whether a match was found and
     * drops the first match alone.
     */
    public Object remove(int index) {
        Object item = this.items.elementAt(index);
        this.items.removeElementAt(index);
        return item;
    }

    public boolean remove(Object item) {
        return this.items.removeElement(item);
    }

    public void removeAt(int index) {
        this.items.removeElementAt(index);
    }

    public void removeElementAt(int index) {
        this.items.removeElementAt(index);
    }

    public boolean removeElement(Object item) {
        return this.items.removeElement(item);
    }

    public void clear() {
        this.items.removeAllElements();
    }

    public void removeAllElements() {
        this.items.removeAllElements();
    }

    public int indexOf(Object item) {
        return this.items.indexOf(item);
    }

    /**
     * Item comes first and the index second, as in Vector.insertElementAt; index may equal size to
     * append.
     */
    public void insertAt(Object item, int index) {
        this.items.insertElementAt(item, index);
    }

    public void insertElementAt(Object item, int index) {
        this.items.insertElementAt(item, index);
    }

    /**
     * Replaces an existing slot, so the index must already be inside the list.
     */
    public void setAt(Object item, int index) {
        this.items.setElementAt(item, index);
    }

    public void set(Object item, int index) {
        this.items.setElementAt(item, index);
    }

    /** Moves a list member to the front, where the newest entries stand. */
    public void update(Object item) {
        // An item not in the list is not added; with duplicates only the first is moved, e.g. [a,
        // b, c] and c gives [c, a, b].
        if (this.items.removeElement(item)) {
            this.items.insertElementAt(item, 0);
        }
    }
}
