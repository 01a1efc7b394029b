/*
 * A draggable selection handle drawn from a bitmap. The up variant is anchored at its
 * bottom-center and the down variant at its top-center. moveTo places that anchor at a point, draw
 * paints at the resulting top-left corner, and hitTest accepts touches a little outside the
 * bitmap.
 */
package com.obvezo.application.read.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.obvezo.application.R;
import com.obvezo.utils.AndroidUtils;

public class SelectedButton {
	private Bitmap bitmap;
	private int height;
	private int width;
	private PointF position = new PointF();
	private PointF anchor;

	public SelectedButton(Context context, boolean isUpSide) {
		if (isUpSide) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.selected_button_up);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			// For a 40×60 bitmap the anchor is (20, 60). moveTo(100, 200) then puts the top-left
			// at (80, 140), so the bitmap's bottom-center sits on the touch point.
			anchor = new PointF(width / 2f, height);
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.selected_button_dn);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			anchor = new PointF(width / 2f, 0);
		}
	}
	
	public int getHeight() {
		return height;
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, position.x, position.y, null);
	}

	public boolean hitTest(float x, float y) {
		// Enlarges the hit area by 10dp on every side, so a 40×60 bitmap accepts touches in a box
		// 20dp wider and 20dp taller.
		int ex = AndroidUtils.dpToPx(10.0F);
		RectF rf = new RectF(position.x - ex, position.y - ex, position.x
				+ width + ex, position.y + height + ex);
		return rf.contains(x, y);
	}

	public void moveTo(float x, float y) {
		position.x = x - anchor.x;
		position.y = y - anchor.y;
	}
}
