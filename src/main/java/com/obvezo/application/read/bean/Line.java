/*
 * Holds one laid-out row of text elements: layoutBoxes greedily takes elements from a shared list
 * until the row is full, trims edge spaces, centres lone or oversized elements and spreads
 * leftover width across the gaps, and draw later paints the stored elements left to right and
 * underlines runs of marked ones. Both methods share marginLeft, showWidth and showAdjust, so
 * layoutBoxes must run before draw, getHeight or the offset getters give meaningful values. Since
 * layoutBoxes appends to the existing boxes, each call needs a fresh Line, and the returned index
 * is where the next line starts.
 */
package com.obvezo.application.read.bean;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.obvezo.application.read.read.ChapterManager;
import com.obvezo.application.read.read.ElementGroup;
import com.obvezo.application.read.read.PagePaint;

import java.util.ArrayList;
import java.util.List;

public class Line {

	private List<TextElement> boxes = new ArrayList<TextElement>();

	public float marginLeft;
	/**
	 * Width taken by the placed boxes measured from the left edge, so it includes marginLeft; set
	 * at the end of layoutBoxes.
	 */
	public float showWidth;
	/**
	 * Extra gap added after every box when drawing; it stays zero unless adjustSpacing ran.
	 */
	public float showAdjust;
	public float showAscent;
	public float showDescent;
	/**
	 * Top edge recorded by the latest draw call.
	 */
	public float top;
	public int index;
	public ElementGroup group;

	/**
	 * Spreads the unused width evenly over the gaps between boxes, e.g. maxWidth 300, showWidth
	 * 290 and 6 boxes give 10 / 5 = 2 extra per gap; with fewer than two boxes there is no gap and
	 * showAdjust is left unchanged.
	 */
	private void adjustSpacing(float maxWidth) {
		if (boxes.size() >= 2) {
			showAdjust = (maxWidth - showWidth) / (boxes.size() - 1);
		}
	}

	/**
	 * Links the element back to this line and raises ascent and descent to the tallest element, so
	 * the line height covers every box it holds.
	 */
	private void addBox(TextElement textBox) {
		textBox.line = this;
		showAscent = Math.max(textBox.getAscent(), showAscent);
		showDescent = Math.max(textBox.getDescent(), showDescent);
		boxes.add(textBox);

	}

	/**
	 * Draws the boxes of this line starting at the given top and underlines runs of marked boxes.
	 *
	 * @return the bottom of the drawn line
	 */
	public float draw(Canvas canvas, float top, Page2 page,ChapterManager chapterManager) {
		this.top = top;
		// From here on top is the baseline: the stored top plus the tallest ascent.
		top += showAscent;
		float left = marginLeft;
		
		// x holds the left edge of the open marked run (-1 when none is open) and y receives its
		// right edge just before drawing; the paint comes from the first box of the run.
		PointF backgroundStart = new PointF(-1, -1);
		PagePaint backgroundPaint = null;
		
		for(int i=0,size = boxes.size();i<size;i++){
			TextElement box = boxes.get(i);
			if(backgroundStart.x ==-1){
				if(box.isMarked()){
					backgroundStart.x = left;
					backgroundPaint = box.getMarkPaint();
				}
			}else{
				if(!box.isMarked()){
					if(backgroundPaint!=null){
						// Each box's draw result already carries the trailing showAdjust gap, so
						// it is subtracted to end the underline at the previous box's right edge,
						// e.g. a box ending at 50 with a gap of 2 leaves left at 52 and the run
						// ends at 50.
						backgroundStart.y =left - showAdjust;
						// Both ends are pulled in by the stroke width and the line sits one stroke
						// width below the baseline.
						page.drawLine(canvas, backgroundStart.x + backgroundPaint.getStrokeWidth(),top + backgroundPaint.getStrokeWidth(), backgroundStart.y - backgroundPaint.getStrokeWidth(), top + backgroundPaint.getStrokeWidth(), backgroundPaint);
						backgroundStart.x = -1;
						backgroundStart.y = -1;
					}
				}
			}
			if(backgroundStart.x ==-1 && box.isMarked()){
				backgroundStart.x = left;
			}
			
			// box.draw returns the box's right edge; adding showAdjust places the next box after
			// the justified gap.
			left = box.draw(canvas, left, top, page,chapterManager) + showAdjust;
		}
		// Closes a run still open after the last box, the same way as inside the loop.
		if(backgroundStart.x > -1 && backgroundPaint!=null){
			backgroundStart.y =left - showAdjust;
			page.drawLine(canvas, backgroundStart.x + backgroundPaint.getStrokeWidth(),top + backgroundPaint.getStrokeWidth(), backgroundStart.y - backgroundPaint.getStrokeWidth(), top + backgroundPaint.getStrokeWidth(), backgroundPaint);
		}
		// Bottom of the line, equal to the top passed in plus getHeight.
		return top + showDescent;
	}

	public int getBoxCount() {
		return boxes.size();
	}

	/**
	 * Returns the index of the first element not placed on this line; placed widths are summed
	 * starting from marginLeft.
	 */
	public int layoutBoxes(List<TextElement> textElements, int boxIndex, float maxWidth) {
		float width = marginLeft;
		TextElement textElement = null;
		while (boxIndex < textElements.size()) {
			textElement = textElements.get(boxIndex);
			// Elements that fit are always taken; the first one that does not ends the line after
			// one of the cases below.
			if (width + textElement.getWidth() <= maxWidth) {
				width += textElement.getWidth();
				addBox(textElement);
				boxIndex++;
			} else {
				// An overflowing element is taken at full width, a compressible one counts only
				// two thirds toward the width (30 counts as 20), a space is consumed but not
				// placed so the next line does not start with it, and any other element is left
				// for the next line.
				if (textElement.canOverflow()) {
					width += textElement.getWidth();
					addBox(textElement);
					boxIndex++;
				} else if (textElement.isCompressible()) {
					width += textElement.getWidth() * 2 / 3;
					addBox(textElement);
					boxIndex++;
				} else if (textElement.isSpace()) {
					boxIndex++;
				}
				// If nothing got placed, the element is centred and placed anyway, e.g. width 400
				// on a 300 line gives marginLeft -50, so the line is not left empty.
				if (boxes.size() < 1) {
					marginLeft = (maxWidth - textElement.getWidth()) / 2;
					width = marginLeft + textElement.getWidth();
					addBox(textElement);
					boxIndex++;

				} else if (boxes.size() == 1) {
					if (boxes.get(0).isSpace()) {
						boxes.clear();
						width = marginLeft;
					} else if (boxes.get(0).shouldCenter()) {
						marginLeft = (maxWidth - width) / 2;
						width = marginLeft + boxes.get(0).getWidth();
					}
				} else {
					// Only one edge space is trimmed, a leading one or else a trailing one, and
					// its width is taken back out so justification works from the visible width.
					if (boxes.get(0).isSpace()) {
						TextElement removeTextElement = boxes.remove(0);
						width -= removeTextElement.getWidth();
					} else if (boxes.get(boxes.size() - 1).isSpace()) {
						TextElement removeTextElement = boxes.remove(boxes.size() - 1);
						width -= removeTextElement.getWidth();
					}
				}
				this.showWidth = width;
				// Only lines followed by more elements are justified, so the line that ends the
				// text keeps natural spacing.
				if (boxIndex < textElements.size()) {
					adjustSpacing(maxWidth);
				}
				return boxIndex;
			}
		}
		// The input ran out while everything still fitted; the same centring and trimming as above
		// apply.
		if (textElement != null && boxes.size() < 1) {
			marginLeft = (maxWidth - textElement.getWidth()) / 2;
			width = marginLeft + textElement.getWidth();
			addBox(textElement);
			boxIndex++;
		} else if (boxes.size() == 1) {
			if (boxes.get(0).isSpace()) {
				boxes.clear();
				width = marginLeft;
			} else if (boxes.get(0).shouldCenter()) {
				marginLeft = (maxWidth - width) / 2;
				width = marginLeft + boxes.get(0).getWidth();
			}
		} else {
			if (boxes.get(0).isSpace()) {
				TextElement removeTextElement = boxes.remove(0);
				width -= removeTextElement.getWidth();
			} else if (boxes.get(boxes.size() - 1).isSpace()) {
				TextElement removeTextElement = boxes.remove(boxes.size() - 1);
				width -= removeTextElement.getWidth();
			}
		}
		// The loop only exits once boxIndex has reached the end of the list, so a line finishing
		// here is not justified.
		this.showWidth = width;
		if (boxIndex < textElements.size()) {
			adjustSpacing(maxWidth);
		}

		return boxIndex;
	}

	/**
	 * Returns null rather than throwing for an index outside the line.
	 */
	public TextElement getBox(int index) {
		if (index >= 0 && index < boxes.size()) {
			return boxes.get(index);
		}
		return null;
	}

	public float getHeight() {
		return this.showAscent + showDescent;
	}

	/**
	 * Text position of the first box's span, or 0 for an empty line; getEndOffset gives the last
	 * box's position, not the position after it.
	 */
	public int getStartOffset() {
		if (boxes.size() > 0) {
			return boxes.get(0).getSpan().position;
		}
		return 0;
	}

	public int getEndOffset() {
		if (boxes.size() > 0) {
			return boxes.get(boxes.size() - 1).getSpan().position;
		}
		return 0;
	}

	/**
	 * Returns the line's own list, so changes made by the caller alter this line.
	 */
	public List<TextElement> getBoxes() {
		return boxes;
	}

	@Override
	public String toString() {
		return "Line [marginLeft=" + marginLeft + ", showWidth=" + showWidth + ", showAdjust=" + showAdjust + ", showAscent=" + showAscent + ", showDescent=" + showDescent + ", boxList=" + boxes + "]";
	}

}
