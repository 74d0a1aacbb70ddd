/*
 * Groups child widgets in a vertical list and behaves as a choice group. The selection state lives
 * in each child, either RadioButtonItem.selected or CheckBox.checked, not in the list. addItem
 * makes the list the key handler and done listener of each child. Fire keys therefore reach
 * handleFireKey, which toggles the focused child through setSelected. In exclusive mode,
 * setSelected clears the previous selection before setting the new one.
 */
package unnamed;

import javax.microedition.lcdui.Choice;

public final class ChoiceList extends VerticalList implements DoneListener
{
	/**
	 * Holds a Choice constant: EXCLUSIVE keeps at most one child selected and blocks deselecting
	 * by fire key, while MULTIPLE makes getSelectedChoiceIndex report -1.
	 */
	public int selectionType;
	
	public ChoiceList(int selectionType)
	{
		this.selectionType = selectionType;
	}

	public final String getResourceKey()
	{
		return "choicegroup";
	}
	
	/**
	 * Out-of-range indices and children that are neither radio buttons nor check boxes count as
	 * not selected.
	 */
	private boolean isSelected(int index)
	{
		if (index >= 0 && index < getChildCount())
		{
			Widget item = getChild(index);
			if (item instanceof RadioButtonItem)
				return ((RadioButtonItem)item).selected;
			else if (item instanceof CheckBox)
				return ((CheckBox)item).checked;
			else
				return false;
		}
		else
			return false;
	}
	
	/**
	 * Scans from index 0 and returns the first selected child, so -1 means nothing is selected or
	 * the group is MULTIPLE.
	 */
	public final int getSelectedChoiceIndex()
	{
		if (selectionType == Choice.MULTIPLE)
			return -1;
		
		int count = getChildCount();
		for (int i = 0; i < count; ++i)
			if (isSelected(i))
				return i;
		
		return -1;
	}
	
	public final void setSelected(int index, boolean selected)
	{
		if (index < 0 || index >= getChildCount())
			throw new IndexOutOfBoundsException();
		
		// Clearing the current selection first keeps an exclusive group to one selected child;
		// reselecting the same index clears it and then sets it again.
		if (selectionType == Choice.EXCLUSIVE)
		{
			int current = getSelectedChoiceIndex();
			if (current != -1)
			{
				Widget item = getChild(current);
				if (item instanceof RadioButtonItem)
					((RadioButtonItem)item).setSelected(false);
				else if (item instanceof CheckBox)
					((CheckBox)item).setChecked(false);
			}
		}
		
		Widget item = getChild(index);
		if (item instanceof RadioButtonItem)
			((RadioButtonItem)item).setSelected(selected);
		else if (item instanceof CheckBox)
			((CheckBox)item).setChecked(selected);
		
		invalidate();
	}
	
	public final int addItem(Widget w)
	{
		// Routing the child's keys and done events here lets handleFireKey and onDone act for the
		// whole group.
		w.keyHandler = this;
		w.doneListener = this;
		addChild(w);
		// An exclusive group selects its first element when it is added.
		if (getChildCount() == 1 && selectionType == Choice.EXCLUSIVE)
			setSelected(0, true);
		
		// Returns the index of the newly appended child.
		return (getChildCount() - 1);
	}
	
	/**
	 * Items can only be appended, so inserting and replacing are both rejected.
	 */
	public final void insertItem(Widget w, int i)
	{
		throw new IllegalArgumentException();
	}
	
	public final void replaceItem(Widget w, int i)
	{
		throw new IllegalArgumentException();
	}
	
	public final boolean handleFireKey(int keycode)
	{
		// Keycode 8 is always consumed; an exclusive child that is already selected stays
		// selected, so the group never becomes empty by key.
		if (keycode == 8)
		{
			if (selectionType == Choice.EXCLUSIVE && isSelected(this.focusIndex))
				return true;
			
			setSelected(this.focusIndex, !isSelected(this.focusIndex));
			return true;
		}
		else
			return false;
	}
	
	public final void onDone()
	{
		fireDone();
	}
}
