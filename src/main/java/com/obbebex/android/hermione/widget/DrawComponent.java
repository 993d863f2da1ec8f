/*
 * Describes one drawable item by a type tag and a single shape, either a Rect or a Path, and tests
 * whether a point lies on it. Both shapes share one field, so setRect and setPath replace each
 * other, and each getter returns null when the stored shape is the other kind.
 */
package com.obbebex.android.hermione.widget;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.obbebex.android.hermione.utils.Utils;

public class DrawComponent {

    /**
     * NONE, CLEAR and ANNOTATION get no shape-specific handling in this class.
     */
    public enum DrawComponentType {
        NONE,
        DRAW_COMPONENT_TYPE_LINE,
        DRAW_COMPONENT_TYPE_PATH,
        CLEAR,
        ANNOTATION;
    }

    private DrawComponentType drawComponentType;
    private Object rectOrPath;
    private String diagMessage;

    public DrawComponent(DrawComponentType drawComponentType) {
        this.drawComponentType = drawComponentType;
    }

    public DrawComponentType getDrawComponentType() {
        return drawComponentType;
    }

    public void setDrawComponentType(DrawComponentType drawComponentType) {
        this.drawComponentType = drawComponentType;
    }

    public void setRect(Rect r) {
        this.rectOrPath = r;
    }

    public void setPath(Path p) {
        this.rectOrPath = p;
    }

    public Rect getRect() {

        if (rectOrPath instanceof Rect) {
            return (Rect) rectOrPath;
        }

        return null;
    }

    public Path getPath() {
        if (rectOrPath instanceof Path) {
            return (Path) rectOrPath;
        }

        return null;
    }

    public String getDiagMessage() {
		return diagMessage;
	}

	public void setDiagMessage(String diagMessage) {
		this.diagMessage = diagMessage;
	}

	/**
	 * For a line, the Rect's top-left and bottom-right corners are the end points, and the touch
	 * point is truncated to int before Utils.isOnLine decides; any other type returns false.
	 */
	public boolean isPointOnDrawComponent(float x, float y) {

        boolean isOnLine = false;
        boolean isOnPath = false;

        if (getDrawComponentType() == DrawComponentType.DRAW_COMPONENT_TYPE_LINE) {
            Rect r = getRect();
            Point p1 = new Point(r.left, r.top);
            Point p2 = new Point(r.right, r.bottom);
            Point p3 = new Point((int) x, (int) y);
            isOnLine = Utils.isOnLine(p1, p2, p3);
        }

        if (getDrawComponentType() == DrawComponentType.DRAW_COMPONENT_TYPE_PATH) {
            Path p = getPath();

            /* Hit detection on paths is not implemented. */

        }

        return (isOnLine || isOnPath);
    }
}
