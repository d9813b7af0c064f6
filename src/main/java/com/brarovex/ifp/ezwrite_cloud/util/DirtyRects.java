/*
 * Keeps a list of dirty rectangles plus their running union in mBounds, answers point hit tests
 * against them and splits a brush pen's paths around them. addRect and clear keep mBounds matched
 * to the list, and the hit tests use it as a quick reject before scanning the rectangles in
 * insertion order.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brarovex.ifp.ezwrite_cloud.data.Pen;

import java.util.ArrayList;

public class DirtyRects {

	private Rect mBounds;
	private ArrayList<Rect> mDirtyRectList;

	public DirtyRects() {
		mBounds = new Rect();
		mDirtyRectList = new ArrayList<Rect>();
	}

	public void addRect(Rect aRect) {
		mBounds.union(aRect);
		// The Rect is stored by reference, so a caller who changes it later moves the hit area
		// without updating mBounds.
		mDirtyRectList.add(aRect);
	}

	public boolean contains(int x, int y) {
		if (!mBounds.contains(x,y)) {
			return false;
		}
		for (Rect r : mDirtyRectList) {
			if (pointInRect(r, x, y)) {
				return true;
			}
		}
		return false;
	}

	public boolean contains(int x, int y, int startIndex) {
		int count;

		// -1 selects the full check with the bounds reject; other values must be non-negative,
		// skip the bounds check, and return false once at or past the list size.
		if (startIndex == -1) {
			return this.contains(x, y);
		}
		count = mDirtyRectList.size();
		for (int i = startIndex; i < count; i++) {
			if (mDirtyRectList.get(i).contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	public int containsInRect(int x, int y) {
		int index = -1;
		if (!mBounds.contains(x,y)) {
			return index;
		}
		for (Rect r : mDirtyRectList) {
			// The counter is the position just checked, e.g. with [A, B] and the point only in B
			// it returns 1.
			index++;
			if (r.contains(x, y)) {
				return index;
			}
		}
		return -1;
	}

	public boolean pointInRect(Rect aRect, int x, int y) {
		// Half-open: (10, 5) lies outside the rect (0, 0, 10, 10) while (0, 0) is inside.
		if (x >= aRect.left && x < aRect.right && y >= aRect.top && y < aRect.bottom) {
			return true;
		} else {
			return false;
		}
	}

	public Rect getBounds() {
		return mBounds;
	}

	public void clear() {
		mBounds.setEmpty();
		mDirtyRectList.clear();
	}

	/**
	 * Drops each brush path whose bounds sit wholly inside one dirty rectangle and cuts the rest
	 * into runs at those gaps, giving run k and its widths to aInkList entry k. With P0 to P4 and
	 * only P2 covered, the runs are [P0, P1] and [P3, P4]; a single pen in aInkList receives only
	 * the first. aBrush is not modified.
	 */
	public void splitBrush(Pen aBrush, ArrayList<Pen> aInkList) {
		ArrayList<Path> brushList;
		ArrayList<Path> tempList = new ArrayList<Path>();
		ArrayList<ArrayList<Path>> splitedList = new ArrayList<ArrayList<Path>>();
		ArrayList<Float> tempWList = new ArrayList<Float>();
		ArrayList<ArrayList<Float>> splitedWList = new ArrayList<ArrayList<Float>>();

		ArrayList<Float> brushWList;
		boolean split;
		Pen tempBp;
		int count;

		if (aBrush.getIsBrush() == false) {
			return;
		}

		brushList = aBrush.getBrushList();
		brushWList = aBrush.getBrushWidthList();

		for (int ii=0; ii<brushList.size(); ii++) {
			RectF bound = new RectF();
			Rect r = new Rect();
			Path p = brushList.get(ii);
			p.computeBounds(bound, false);
			Utility.convertRectFToRect(bound, r);
			split = false;
			for (Rect d : mDirtyRectList) {
				if (d.contains(r)) {
					split = true;
					break;
				}
			}
			
			if (split == true) {
				// The size check keeps adjacent covered paths from creating empty runs.
				if (tempList.size() != 0) {
					splitedList.add(tempList);
					splitedWList.add(tempWList);
					tempList = new ArrayList<Path>();
					tempWList = new ArrayList<Float>();
				}
			} else {
				tempList.add(p);
				// Widths are read by the same index as paths, so the width list must be at least
				// as long as the path list.
				tempWList.add(brushWList.get(ii));
			}
		}

		if (tempList.size() != 0) {
			splitedList.add(tempList);
			splitedWList.add(tempWList);
		}

		count = aInkList.size()<splitedList.size() ? aInkList.size():splitedList.size();
		for (int ii=0; ii<count; ii++) {
			tempBp = aInkList.get(ii);
			tempBp.setIsBrush();
			tempBp.setBrushList(splitedList.get(ii));
			tempBp.setBrushWidthList(splitedWList.get(ii));
		}

		return;
	}
}
