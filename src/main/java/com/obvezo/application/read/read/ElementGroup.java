/*
 * Holds the Line objects produced for one tag group and is extended by concrete groups that lay
 * out lines and report page and paragraph boundaries. addElement numbers each line and sums its
 * height, findElement maps a chapter offset to a line, and drawRange paints a slice of lines top
 * to bottom. copy yields a group whose list can change independently while it shares the same Line
 * objects.
 */
package com.obvezo.application.read.read;

import android.graphics.Canvas;

import com.obvezo.application.read.bean.ContentTag;
import com.obvezo.application.read.bean.Line;
import com.obvezo.application.read.bean.Page2;

import java.util.ArrayList;
import java.util.List;

public abstract class ElementGroup implements Cloneable {

	/**
	 * Stays -1 until setIndex gives the group its position.
	 */
	protected int index = -1;
	protected float leadingSpace;
	protected float totalHeight;
	// 跟当前tag组相关的所有Line列表
	protected List<Line> elements = new ArrayList<Line>();

	public abstract boolean isPageEnd();

	public abstract boolean isParagraphStart();

	public abstract boolean isSplittable();

	public abstract void layoutLine(float width, float height, PaintFactory paintFactory, int lineSpace, float paragraphSpace);

	public ContentTag getLastTag(){
		return null;
	}
	
	public ContentTag getFirstTag(){
		return null;
	}
	
	// bsp中顺序号
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public float getLeadingSpace() {
		return leadingSpace;
	}

	/**
	 * Returns the y just below the last drawn line; start and end are inclusive element indices.
	 */
	public float drawRange(Canvas canvas, boolean drawIndent, float y, int start, int end, float extraLineSpace, Page2 page, ChapterManager loader) {

		float offsetY = y;
		// The leading space is added before the range check, so an invalid range still returns y
		// plus the indent when start is 0.
		if (start == 0 && drawIndent) {
			offsetY += (leadingSpace);
		}

		if (start < 0 || start > end || end >= elements.size())
			return offsetY;

		// draw() returns the y position after the drawn line
		for (int i = start; i <= end; i++) {
			// Gives other threads a chance to run between lines while drawing.
			Thread.yield();
			// extraLineSpace is added after every line, the last one included.
			offsetY = elements.get(i).draw(canvas, offsetY, page, loader) + extraLineSpace;
		}
		return offsetY;
	}

	public void addElement(Line el) {
		el.group = this;
		totalHeight += el.getHeight();
		el.index = elements.size();
		elements.add(el);
	}

	/**
	 * Returns the last line whose start offset is not past posInChapter, or the first line if all
	 * start later; with starts 0, 40, 85 and position 50 the scan stops at index 2 and returns
	 * index 1.
	 */
	public Line findElement(int posInChapter) {
		if (elements.size() < 1) {
			return null;
		}
		int i = 1;
		for (; i < elements.size(); i++) {
			Line tmp = elements.get(i);
			if (tmp.getStartOffset() > posInChapter) {
				break;
			}
		}
		return elements.get(i - 1);
	}

	public Line getElement(int index) {
		if (elements.size() < 1 || elements.size() < index + 1) {
			return null;
		}
		return elements.get(index);
	}

	public int getElementCount() {
		return elements.size();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	/**
	 * The copied lines still point their group field at the original group.
	 */
	public ElementGroup copy() {
		ElementGroup newObj = null;
		try {
			newObj = (ElementGroup) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable, since the class implements Cloneable.
			throw new UnknownError();
		}
		if (this.elements != null)
			newObj.elements = new ArrayList<Line>(this.elements);
		return newObj;
	}
	
	public void clear(){
		elements.clear();
	}
}
