package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical scrolling list of components. itemOffsets holds one entry per item plus a final entry
 * with the total content height, so item i spans itemOffsets[i] up to itemOffsets[i + 1] -
 * spacing; itemSizes holds each item's width.
 */
public abstract class ItemList extends BaseScreen 
{
	/** List of items present in this list. */
	private Vector items = new Vector();
	
	/** Indice of the currently selected item. */
	private int selectedIndex = -1;
	
	/** Left margin of the list. No item actually starts at x=0. */
	private int margin = 5;
	
	/** Space between to item controls. */
	private int spacing = margin;
	
	/** Vertical scrolling offset (in pixels). */
	private int scrollOffset = 0;
	
	/** Width of each item (in pixels). */
	private int[] itemSizes = null;
	
	/** Y-coordinate where each item starts. */
	private int[] itemOffsets = null;
	
	/** True if the layout needs to be rebuilt; false if the cached coordinates can be used. */
	boolean layoutDirty;
	
	public ItemList()
	{
		final Theme theme = AppContext.getTheme();
		// Cancel goes on the left soft key and OK on the right.
		setSoftKeys(theme.getCancelLabel(), theme.getOkLabel());
	}
	
	/* (non-Javadoc)
	 * @see unnamed.BaseScreen#onHide()
	 */
	public void onHide()
	{
		// Every item is deactivated on hide, not just the visible ones, so none stays active while
		// the list is off screen.
		for (Enumeration e = items.elements(); e.hasMoreElements();)
		{
			final BaseComponent item = (BaseComponent)e.nextElement();
			item.setActive(false);
		}
		super.onHide();
	}
	
	/**
	 * Adds an item at the end.
	 * @param item The item to add.
	 */
	public void addItem(final BaseComponent item)
	{
		// Any change to the item vector puts the cached offsets out of step, so the layout is
		// rebuilt on the next paint.
		invalidateLayout();
		items.addElement(item);
	}
	
	/**
	 * Inserts an item at the specified position.
	 * @param item The item to insert.
	 * @param index The position where to insert it.
	 */
	public void insertItem(final BaseComponent item, final int index)
	{
		invalidateLayout();
		// A selected item at or after the index moves down by one, and the selection follows it
		if (selectedIndex >= index && selectedIndex < items.size())
			selectedIndex++;
		items.insertElementAt(item, index);
	}
	
	/**
	 * Removes an item.
	 * @param item The item to remove.
	 */
	public void removeItem(final BaseComponent item)
	{
		// indexOf gives -1 for an item not in the list, and removeItemAt ignores that, so removing
		// an absent item does nothing.
		removeItemAt(items.indexOf(item));
	}
	
	/**
	 * Removes the item at the specified position.
	 * @param index The index of the item to remove.
	 */
	public void removeItemAt(final int index)
	{
		if (index >= 0)
		{
			items.removeElementAt(index);
			
			// Update the current position (but do not clear item)
			if (selectedIndex == index)
			{
				// The selected item itself was removed, so the list falls back to no selection.
				this.selectedIndex = -1;
			}
			else if (this.selectedIndex > index)
			{
				// Later items shift down by one, so the selection follows the same item; e.g.
				// selection 4 with index 2 removed becomes 3.
				this.selectedIndex--;
			}
			invalidateLayout();
		}
	}
	
	/**
	 * Removes all the items.
	 */
	public void clearItems()
	{
		items.removeAllElements();
		this.selectedIndex = -1;
		invalidateLayout();
	}
	
	/**
	 * Returns the number of items.
	 * @return The number of items in this list.
	 */
	public int getItemCount()
	{
		return items.size();
	}
	
	/**
	 * Retrieves the item at the specified position.
	 * @param index The position of the item to retrieve.
	 * @return The item at the specified position.
	 */
	public BaseComponent getItem(final int index)
	{
		BaseComponent item = null;
		if (index >= 0 && index < items.size())
		{
			item = (BaseComponent)items.elementAt(index);
		}
		return item;
	}
	
	/**
	 * Returns the currently selected item position.
	 * @return The position of the currently selected item, or 0 if none is selected.
	 */
	public int getSelectedIndex()
	{
		// No selection (-1) is reported as 0, the same value as the first item.
		if (selectedIndex < 0) return 0;
		return selectedIndex;
	}
	
	/**
	 * Finds the index of the item under the specified coordinates.
	 * @param x The x-coordinate of the point to test.
	 * @param y The y-coordinate of the point to test.
	 * @return The position of the item under (x,y), or -1 if no items are present there.
	 */
	private int findItemAt(final int x, final int y)
	{
		int found = -1;
		// Hit testing works in content coordinates, so y is shifted by the scroll offset while x
		// is not.
		final int left = margin, itemY = scrollOffset + y;
		
		// The last offset entry is the total height, not an item, so the loop stops one entry
		// short.
		for (int last = itemOffsets.length - 1, i = 0; i < last; i++)
		{
			final int offset = itemOffsets[i];
			final int nextOffset = itemOffsets[i + 1];
			// Bottom edge of the item without the spacing gap, so a point in the gap between two
			// items matches neither.
			final int bottom = nextOffset - spacing;
			final int right = margin + itemSizes[i];

			// Check if point corresponds to this item
			if (itemY >= offset && itemY < bottom && x >= left && x < right)
			{
				found = i;
			}
			
			// Stop processing when we pass the point; no other items can match
			if (itemY < nextOffset)
			{
				// Offsets only grow, so once the point lies above the next item's start no later
				// item can contain it.
				break;
			}
		}
		return found;
	}
	
	/**
	 * Sets the item at the specified position as selected, scrolling the list if necessary to display it.
	 * 
	 * @param index The position of the item to set as selected.
	 */
	public void setSelectedIndex(final int index)
	{
		// Rejects any index outside the list, including every index on an empty list.
		if (index < 0 || index >= items.size())
		{
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		
		this.selectedIndex = index;
		// The layout is computed on demand if no paint has built it since the items changed.
		if (itemOffsets == null || layoutDirty)
			computeLayout(AppContext.getTheme(), getCanvasWidth(), getContentHeight());
		
		// Scroll the list
		if (index == 0)
		{
			scrollOffset = 0;
		}
		else
		{
			// Scrolls so the selected item is at the top, with the spacing gap above it still
			// visible.
			scrollOffset = itemOffsets[index] - spacing;
		}
		
		// Bounds check
		int canvasHeight = getContentHeight(), maxScrollOffset = itemOffsets[itemOffsets.length - 1] - canvasHeight;
		// If the content fits the view, maxScrollOffset is zero or negative and the list stays at
		// the top. Otherwise the offset is capped so the view never passes the end; e.g. total 500
		// and view 300 cap the offset at 200.
		if (maxScrollOffset <= 0)
		{
			scrollOffset = 0;
		}
		else if (scrollOffset > maxScrollOffset)
		{
			scrollOffset = maxScrollOffset;
		}
	}
	
	/**
	 * Sets the specified item as selected.
	 * @param item The item to select.
	 */
	public void selectItem(BaseComponent item)
	{
		int index = 0;
		for (Enumeration e = items.elements(); e.hasMoreElements(); index++)
		{
			if (e.nextElement() == item) break;
		}
		// If the item is absent, the loop ends with index equal to the item count and the
		// selection is left unchanged.
		if (index < getItemCount())
		{
			setSelectedIndex(index);
		}
	}
	
	/* (non-Javadoc)
	 * @see unnamed.BaseScreen#paintContent(javax.microedition.lcdui.Graphics)
	 */
	protected synchronized void paintContent(Graphics g)
	{
		if (layoutDirty)
		{
			// The layout is rebuilt before any offsets are read, so items added since the last
			// paint are drawn.
			rebuildLayout();
			layoutDirty = false;
		}

		final Theme theme = AppContext.getTheme();
		final int canvasHeight = getContentHeight();
		
		// Draw the scroll bar, if necessary
		if (hasScrollBar())
		{
			final int canvasWidth = super.getCanvasWidth(), totalHeight = itemOffsets[itemOffsets.length - 1];
			drawScrollBar(g, 0, 0, canvasWidth, canvasHeight, scrollOffset, totalHeight);
		}
		
		// Draw the items
		int canvasWidth = getCanvasWidth(), offset, height, clientOffset = scrollOffset, clientHeight = clientOffset + canvasHeight;
		Enumeration e = items.elements();
		
		// The enumeration and i advance together, which relies on itemOffsets having exactly one
		// entry per item plus the total.
		for (int i = 0, last = itemOffsets.length - 1; i < last; i++)
		{
			BaseComponent item = (BaseComponent)e.nextElement();
			
			// offset and height are content coordinates; subtracting clientOffset turns them into
			// screen coordinates.
			offset = itemOffsets[i];
			height = itemOffsets[i + 1] - spacing;

			// Skip items after the visible zone
			if (offset >= clientHeight)
			{
				// Items wholly outside the view are deactivated, so after a paint only visible or
				// partly visible items are active.
				item.setActive(false);
				continue;
			}
			// Skip items before the visible zone
			else if (height <= clientOffset)
			{
				item.setActive(false);
				continue;
			}
			item.setActive(true);
			
			// Paint the item only if its area is within the clip
			if (intersectsClip(g, margin, offset - clientOffset, canvasWidth, height - offset))
			{
				item.paintClipped(g, theme, this, margin, offset - clientOffset, canvasWidth, height - offset, i == selectedIndex);
			}
		}

		// Paint the foreground panel on top
		if (isFullScreen() && getPanel() != null)
		{
			getPanel().paint(g, getCanvasWidth(), getContentHeight());
		}
	}
	
	/**
	 * Draws the scroll bar. In the default implementation, asks the Theme for a proper scroll bar.
	 * @param g The graphics context for painting.
	 * @param x The x-coordinate of the first dimension of the area.
	 * @param y The y-coordinate of the first dimension of the area.
	 * @param width The width of the area.
	 * @param height The height of the area.
	 * @param scrollOffset The current scrolling offset of the area (0 if unscrolled).
	 * @param totalHeight The total height of the area (possibly larger than height).
	 */
	protected void drawScrollBar(Graphics g, int x, int y, int width, int height, int scrollOffset, int totalHeight)
	{
		AppContext.getTheme().drawScrollBar(g, x, y, width, height, scrollOffset, totalHeight);
	}
	
	/**
	 * Sets the width of the left and right margins for this list region.
	 * Negative values are ignored.
	 * 
	 * @param margin The new margin.
	 */
	public void setMargin(final int margin)
	{
		// A negative margin, or the current margin, leaves the cached layout untouched.
		if (margin >= 0 && this.margin != margin)
		{
			this.margin = margin;
			invalidateLayout();
		}
	}
	
	/**
	 * Sets the height of the spacing between items.
	 * 
	 * @param height The height of the spacing.
	 */
	public void setSpacing(final int height)
	{
		if (height >= 0 && spacing != height)
		{
			spacing = height;
			invalidateLayout();
		}
	}

	/* (non-Javadoc)
	 * @see unnamed.BaseScreen#getCanvasWidth()
	 */
	public int getCanvasWidth()
	{
		// The margin is taken off both sides, and the scroll bar width too when the bar is shown;
		// e.g. width 240, margin 5 and bar 6 leave 224.
		int width = super.getCanvasWidth() - (2 * margin);
		if (hasScrollBar())
		{
			width -= AppContext.getTheme().getScrollBarWidth();
		}
		return width;
	}

	/**
	 * Checks if the list overflows the visible area, rebuilding the cached layout if necessary.
	 * @return true if a scroll bar is needed; false otherwise.
	 */
	public synchronized boolean hasScrollBar()
	{
		// fullWidth is the item width when no scroll bar is shown.
		final int height = getContentHeight(), fullWidth = super.getCanvasWidth() - (2 * margin);
		boolean rebuilt = false;
		final Theme theme = AppContext.getTheme();
		
		// Rebuild the cached layout if necessary
		if (layoutDirty || itemOffsets == null)
		{
			// The first pass assumes there is no scroll bar.
			computeLayout(theme, fullWidth, height);
			rebuilt = true;
		}
		
		// Check if the list has overflowed
		if (itemOffsets[itemOffsets.length - 1] > height)
		{
			// If so, be sure the layout has been rebuilt for a smaller width
			if (rebuilt)
			{
				// The content overflows, so the layout is recomputed for the narrower width beside
				// the bar. An already cached layout is kept as it is.
				computeLayout(theme, fullWidth - theme.getScrollBarWidth(), height);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Invalidates the layout cache. The list layout will be recomputed on the next repaint.
	 */
	public void invalidateLayout()
	{
		this.layoutDirty = true;
	}
	
	/**
	 * Rebuilds the item layout cache.
	 */
	private synchronized void rebuildLayout()
	{
		// Keeps the selected item at the same height on screen across a rebuild: its distance from
		// the top of the view is saved here and applied to the new offsets.
		int selection = 0, currentOffset = 0;
		if (itemOffsets != null)
		{
			// Save currently selected item and scroll offset, if available
			if (selectedIndex >= 0)
			{	
				selection = selectedIndex;
			}
			currentOffset = itemOffsets[selection] - scrollOffset;
		}
		
		// Reset layout values
		itemSizes = null;
		itemOffsets = null;
		scrollOffset = 0;
		
		// Force layout re-computation
		hasScrollBar();
		
		// Restore cached values
		if (selection != 0)
		{	
			// Only a nonzero selection is restored; with selection 0 the view stays at the top.
			this.selectedIndex = selection;
			scrollOffset = itemOffsets[selection] - currentOffset;
		}
	}
	
	/**
	 * Computes the width and vertical offsets of all the items in this list. 
	 * @param theme The current application theme.
	 * @param width The width available for each item.
	 * @param remainingHeight The height available for the items.
	 */
	private synchronized void computeLayout(final Theme theme, int width, final int remainingHeight)
	{
		final int size = items.size();
		// Offsets start at margin, so the first item sits margin pixels below the top. E.g. margin
		// 5, spacing 5 and heights 20 and 30 give offsets 5 and 30 and a total of 65.
		int offset = margin;
		
		itemSizes = new int[size + 1];
		itemOffsets = new int[itemSizes.length];
		
		// For each item in this list
		Enumeration e = items.elements();
		for (int i = 0; e.hasMoreElements(); i++)
		{
			// Compute the y-coordinate of the item
			itemOffsets[i] = offset;

			final BaseComponent item = (BaseComponent)e.nextElement();
			final int[] preferredSize = item.getPreferredSize(theme, width, remainingHeight);
			
			// Save the width of the item
			itemSizes[i] = preferredSize[0];
			
			// The next item starts after this one, with some spacing
			offset += preferredSize[1] + spacing;			
		}

		// Computing a layout also selects the first item when nothing is selected.
		if (selectedIndex < 0)
			selectedIndex = 0;
		
		// Store the total height at the end
		itemOffsets[itemOffsets.length - 1] = offset;
	}

	/**
	 * Finds the next selectable item to be selected, with a minimum offset in pixels.
	 * @param next True if the next selectable item should be found; false if it should be the previous one.
	 * @param offset The minimum distance required between the current scroll offset and the new position.
	 * @return The position of the next selectable item.
	 */
	private int findSelectableIndex(final boolean next, final int offset)
	{
		if (next)
		{
			// If the list has lost the focus, start from the beginning
			int offsetCheck;
			// With no selection the search limit starts at the top of the view, otherwise at its
			// bottom edge; offset then extends it.
			if (selectedIndex < 0) 
				offsetCheck = scrollOffset;
			
			// Find the first item visible on the screen
			else
				offsetCheck = scrollOffset + getContentHeight();
			
			offsetCheck += offset;
			int count = getItemCount();

			// Step through all the items and find next selectable
			for (int i = selectedIndex + 1; i < count; i++)
			{
				// The search ends at the first item whose bottom lies past the limit. The item
				// before it is returned, or this item when it directly follows the selection, so
				// the selection always moves by at least one.
				if (itemOffsets[i + 1] > offsetCheck)
				{
					if (i - 1 == selectedIndex) return i;
					return i - 1;
				}
				
				if (getItem(i).isFocusable())
				{
					return i;
				}
			}
			// Nothing focusable within reach, so the last item is used.
			return count - 1;
		}
		else
		{
			if (selectedIndex > 0)
			{
				// Find the last item visible on the screen
				int offsetCheck = this.scrollOffset - offset;

				// Step through all the items and find previous selectable
				for (int i = selectedIndex - 1; i >= 0; i--)
				{
					// Upward search: stops at the first item starting above the limit, and always
					// moves at least one item.
					if (itemOffsets[i] < offsetCheck)
					{
						if (i + 1 == selectedIndex) return i;
						return i + 1;
					}
					
					if (getItem(i).isFocusable())
					{
						return i;
					}
				}
			}
			// Already at the top, or no selection: the first item.
			return 0;
		}
	}
	
	/**
	 * Moves the selected item position to the next or previous item.
	 * @param next True if the next item should be selected. If it is false, the previous item is selected.
	 */
	private void moveSelection(boolean next)
	{
		// Make sure the list is scrollable
		if (this.itemOffsets == null)
		{
			// Builds itemOffsets before they are read below.
			hasScrollBar(); // Utility to initialize scroll-related fields
		}
		if (items.size() == 0)
		{
			return;
		}
		
		final int currentIndex, minOffset = 0, canvasHeight = getContentHeight();
		final int maxOffset = itemOffsets[itemOffsets.length - 1] - canvasHeight;
		
		int baseOffset, newOffset, clientHeight = scrollOffset + canvasHeight;
		currentIndex = selectedIndex;
		// One step scrolls at most nine tenths of the view, so part of the previous view stays
		// visible; e.g. 300 gives 270.
		final int jump = canvasHeight * 9 / 10;

		// Find next/previous selectable item
		selectedIndex = findSelectableIndex(next, jump);

		// If this list is scrollable
		if (hasScrollBar())
		{
			// Scroll the list
			if (next)
			{
				int oldOffset = itemOffsets[currentIndex + 1];
				
				// Check if the old the selection is out of the visible area, so as to calculate the offset correctly
				if (oldOffset > clientHeight)
				{
					// The old selection was below the view, so a full jump is scrolled.
					newOffset = jump;
				}
				else if (itemOffsets[selectedIndex] > scrollOffset &&
						 itemOffsets[selectedIndex + 1] < clientHeight)
				{
					// Item to be set as next is fully visible, make no movement
					newOffset = 0;
				}
				else
				{
					// Scrolls by the distance between the bottom edges of the old and the new
					// item.
					newOffset = itemOffsets[selectedIndex + 1] - oldOffset;
				}
			}
			else
			{
				// With no selection before, the view's top stands for the old item
				int oldOffset = (currentIndex < 0) ? scrollOffset : itemOffsets[currentIndex];

				// Check if the old the selection is out of the visible area, so as to calculate the offset correctly
				if (oldOffset < scrollOffset)
				{
					newOffset = jump;
				}
				else if (selectedIndex == 0)
				{
					// Item to be set as previous is first; scroll to the top
					newOffset = scrollOffset;
				}
				else
				{
					int itemTop = itemOffsets[selectedIndex] - spacing;
					newOffset = scrollOffset - itemTop;
					// The new item's top, including the gap above it, is already in view, so no
					// scrolling is needed.
					if (itemTop >= scrollOffset) newOffset = 0;
				}
			}

			// Make no scrolling too much
			if (newOffset > jump)
			{
				newOffset = jump;
			}
			
			if (!next)
			{
				// Moving up scrolls toward zero.
				newOffset *= -1;
			}
			baseOffset = scrollOffset;

			// Put the value in the allowed range 
			if ((baseOffset += newOffset) < minOffset)
			{
				baseOffset = minOffset;
			}
			else if (baseOffset > maxOffset)
			{
				baseOffset = maxOffset;
			}
			scrollOffset = baseOffset;
		}
		refresh();
	}
	
	/* (non-Javadoc)
	 * @see unnamed.BaseScreen#setSoftKeys(java.lang.String, java.lang.String)
	 */
	public void setSoftKeys(String leftSoftKey, String rightSoftKey)
	{
		super.setSoftKeys(leftSoftKey, rightSoftKey);
		invalidateLayout();
	}
	
	/* (non-Javadoc)
	 * @see unnamed.BaseScreen#setTitle(java.lang.String)
	 */
	public void setTitle(String title)
	{
		super.setTitle(title);
		invalidateLayout();
	}

	/* (non-Javadoc)
	 * @see unnamed.BaseScreen#onKeyPressed(int)
	 */
	protected void onKeyPressed(final int keyCode)
	{
		// Relegate events to the foreground panel if any, exit
		if (isFullScreen())
		{
			getPanel().handleKey(keyCode);
			return;
		}
		
		// If no panel is present, forward to the current item
		final BaseComponent item = getItem(selectedIndex);
		// getItem returns null for -1, so no item receives the key when nothing is selected.
		if (item != null)
		{
			item.onKeyPressed(keyCode);
		}
		
		// Move to the previous or next item
		if (keyCode == -1)
		{
			// The selected item sees the key before the selection moves; -1 moves up and -6 moves
			// down.
			moveSelection(false);
		}
		else if (keyCode == -6)
		{
			moveSelection(true);
		}
		
		super.onKeyPressed(keyCode);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.BaseScreen#onKeyReleased(int)
	 */
	protected void onKeyReleased(int keyCode) 
	{
		// Forward to the current item
		final BaseComponent item = getItem(selectedIndex);
		if (item != null)
		{
			item.onKeyReleased(keyCode);
		}
		super.onKeyReleased(keyCode);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.BaseScreen#onKeyRepeated(int)
	 */
	protected void onKeyRepeated(int keyCode) 
	{
		final BaseComponent item = getItem(selectedIndex);
		if (item != null)
		{
			item.onKeyRepeated(keyCode);
		}
		super.onKeyRepeated(keyCode);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.BaseScreen#onPointerPressed(int, int)
	 */
	protected void onPointerPressed(int x, int y)
	{
		if (isFullScreen())
		{
			getPanel().handlePointerPress(x, y);
			return;
		}
		
		boolean ignore = false;
		
		// Check if a valid scroll bar is present
		if (hasScrollBar())
		{
			final int canvasWidth = getViewWidth(), barWidth = AppContext.getTheme().getScrollBarWidth();
			
			// If so, check if the user tapped nearby the scroll bar
			if (x >= canvasWidth - barWidth)
			{
				// Scroll up if the tap was above the middle of the scroll bar thumb, otherwise scroll down
				ignore = true;
				final int viewHeight = getContentHeight();
				final int totalHeight = itemOffsets[itemOffsets.length - 1];
				final int delta = totalHeight - viewHeight;

				// The thumb is proportional to the visible share and at least twice the bar width;
				// e.g. view 300, total 600 and bar 6 give a 150 pixel thumb.
				final int barSize = Math.max((int)MathUtil.round((double)viewHeight * ((double)viewHeight / totalHeight)), 2 * barWidth), halfBarSize = barSize / 2;
				// The thumb position scales the scroll offset onto the free track; e.g. offset 150
				// of 300 with a 150 thumb puts it at 75.
				final int barOffset = (int)MathUtil.round(((double)(scrollOffset) / delta) * (viewHeight - (2 * halfBarSize)));
				// A tap above the middle of the thumb moves up, and any other tap moves down.
				if (y < halfBarSize + barOffset)
				{
					moveSelection(false);
				}
				else
				{
					moveSelection(true);
				}
			}
		}

		// If the user tapped a valid item, forward the event to it
		if (!ignore)
		{
			// Forward the event to the current item, if any
			selectedIndex = findItemAt(x, y);
			// A tap outside every item leaves the selection at -1, and getItem then returns null.
			final BaseComponent item = getItem(selectedIndex);
			if (item != null)
			{
				item.onPointerPressed(x - item.getX(), y - item.getY()); // Convert to item-relative coordinates
			}
		}
		super.onPointerPressed(x, y);
	}

	/* (non-Javadoc)
	 * @see unnamed.BaseScreen#onPointerReleased(int, int)
	 */
	protected void onPointerReleased(final int x, final int y)
	{
		// Forward the event to the current item
		final BaseComponent item = getItem(selectedIndex);
		if (item != null)
		{
			item.onPointerReleased(x, y);
		}
		super.onPointerReleased(x, y);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.BaseScreen#onPointerDragged(int, int)
	 */
	protected void onPointerDragged(final int x, final int y) 
	{
		// Forward the event to the current item
		final BaseComponent item = getItem(selectedIndex);
		if (item != null)
		{
			item.onPointerDragged(x, y);
		}
		super.onPointerDragged(x, y);
	}
}
