/*
 * Keeps a process-wide table of eight snap positions for a floating button, four down the left
 * edge and four down the right, together with the index of the slot in use. setPositionsData
 * rebuilds the table from the window and button sizes. getCurrentPosition rebuilds it when the
 * orientation changes, and getShortPosition snaps a dropped point to the nearest slot and stores
 * that slot as current. All state is static and shared by every caller.
 */
package com.ixvivik.qihua.utils;

import android.graphics.PointF;

import java.util.ArrayList;

public class FloatingButtonUtil {
	public static ArrayList<PointF> positions = new ArrayList<PointF>();
	/**
	 * Index into positions. The start value of 7 is the lowest slot on the right edge.
	 */
	public static int currentPosition = 7;
	public static int orientation;// 记录横竖屏

	public static void setPositionsData(int mOrientation, int windowWidth, int windowHeight,
			int miniQTSwitchContainerWidth) {
		if (positions == null) {
			positions = new ArrayList<PointF>();
		}
		// The list is cleared before the size checks, so invalid sizes leave it empty and callers
		// then fall back to (0,0).
		positions.clear();
		orientation = mOrientation;

		if (windowWidth <= 0 || windowHeight <= 0
				|| miniQTSwitchContainerWidth <= 0) {
			// 数据不对
		} else {
			if (windowWidth > miniQTSwitchContainerWidth
					&& windowHeight > miniQTSwitchContainerWidth) {

				// Rows are spaced so that the fourth row sits at windowHeight minus the button
				// size. With a height of 1000 and a size of 100, space is 300 and the rows are at
				// y = 0, 300, 600 and 900.
				int space = (windowHeight - miniQTSwitchContainerWidth) / 3;

				for (int i = 0; i < 8; i++) {
					if (i < 4) {
						PointF p = new PointF(0, i * space);
						positions.add(p);
					} else {
						PointF p = new PointF(windowWidth
								- miniQTSwitchContainerWidth, (i - 4) * space);
						positions.add(p);
					}
				}
			}

		}
	}

	/**
	 * 如果option不正确，则返回PointF(0, 0);
	 * **/
	public static PointF getCurrentPosition(int mOrientation, int windowWidth,
			int windowHeight, int miniQTSwitchContainerWidth) {
		// The table is rebuilt only on an orientation change or a wrong size. A new window size
		// with the same orientation reuses the old slots.
		if (orientation != mOrientation || positions == null
				|| positions.size() != 8) {
			setPositionsData(mOrientation, windowWidth, windowHeight,
					miniQTSwitchContainerWidth);
			// setPositionsData has just set orientation, so only the size test can fail here, and
			// that happens when the sizes were rejected.
			if (orientation != mOrientation || positions == null
					|| positions.size() != 8) {
				return new PointF(0, 0);
			} else {
				return positions.get(currentPosition);
			}
		} else {
			return positions.get(currentPosition);
		}
	}

	public static PointF getShortPosition(PointF cp) {

		int shortPosition = 0;

		float shortDistance = -1;

		if (positions == null || positions.isEmpty()) {
			return new PointF(0, 0);
		}

		for (int i = 0; i < positions.size(); i++) {
			float deltaX = cp.x - positions.get(i).x;
			float deltaY = cp.y - positions.get(i).y;

			// Squared distance is enough to compare slots, so no square root is taken.
			float distance = (float) Math.floor(deltaX * deltaX + deltaY
					* deltaY);

			// -1 marks the first slot. After that, a slot replaces the best one only if it is
			// strictly closer, so ties keep the lower index.
			if (shortDistance == -1) {
				shortPosition = i;
				shortDistance = distance;
			} else {
				if (distance < shortDistance) {
					shortPosition = i;
					shortDistance = distance;
				}
			}

		}

		currentPosition = shortPosition;

		return positions.get(currentPosition);
	}

}
