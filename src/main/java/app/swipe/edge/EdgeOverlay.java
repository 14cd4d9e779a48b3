/*
 * Works out and paints the part of a parent view left bare when a child view has slid toward one
 * SlidrPosition edge. getEdgeRegion returns that strip as a Rect and drawEdge paints the same
 * strip. Both compare the child's layout bounds with the parent's measured size. For VERTICAL and
 * HORIZONTAL, the side is chosen by whether the child's top or left is above zero. The rectangle
 * math is written twice, once per path, so any change to one must be copied to the other to keep
 * them matching.
 */
package app.swipe.edge;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.r0adkll.slidr.model.SlidrPosition;

public final class EdgeOverlay {

    private final View parentView;
    private final View childView;
    /**
     * A single Rect is reused by every getEdgeRegion call, so each call overwrites the object
     * returned before; a caller that needs to keep a region must copy it.
     */
    private final Rect edgeRect;

    public EdgeOverlay(View parentView, View childView){
        this.parentView = parentView;
        this.childView  = childView;
        this.edgeRect   = new Rect();
    }

    /**
     * Get the edge region rect, based on the current
     * edge
     */
    public Rect getEdgeRegion(SlidrPosition edge){
        // There is no default branch, so an edge not listed leaves edgeRect with the bounds from
        // the previous call, or empty on the first call.
        switch (edge){
            case LEFT:
                // Example: a 1080 × 1920 parent whose child has slid right to left = 300 gives (0,
                // 0, 300, 1920). With the child at rest, left = 0 and the rect has zero width.
                edgeRect.set(
                        0,
                        0,
                        childView.getLeft(),
                        parentView.getMeasuredHeight());
                break;

            case RIGHT:
                edgeRect.set(
                        childView.getRight(),
                        0,
                        parentView.getMeasuredWidth(),
                        parentView.getMeasuredHeight());
                break;

            case TOP:
                edgeRect.set(
                        0,
                        0,
                        parentView.getMeasuredWidth(),
                        childView.getTop());
                break;

            case BOTTOM:
                edgeRect.set(
                        0,
                        childView.getBottom(),
                        parentView.getMeasuredWidth(),
                        parentView.getMeasuredHeight());
                break;

            case VERTICAL:
                // A top of 0 or less, including a child at rest or dragged upward, selects the
                // bottom strip. For example, top = −400 on a child as tall as a 1920 px parent
                // gives bottom = 1520 and the rect (0, 1520, 1080, 1920).
                if(childView.getTop() > 0){
                    edgeRect.set(
                            0,
                            0,
                            parentView.getMeasuredWidth(),
                            childView.getTop());
                } else{
                    edgeRect.set(
                            0,
                            childView.getBottom(),
                            parentView.getMeasuredWidth(),
                            parentView.getMeasuredHeight());
                }
                break;

            case HORIZONTAL:
                // Same rule sideways: left = −200 on a 1080 px wide child gives right = 880 and
                // the rect (880, 0, 1080, 1920).
                if(childView.getLeft() > 0){
                    edgeRect.set(
                            0,
                            0,
                            childView.getLeft(),
                            parentView.getMeasuredHeight());
                } else{
                    edgeRect.set(
                            childView.getRight(),
                            0,
                            parentView.getMeasuredWidth(),
                            parentView.getMeasuredHeight());
                }
                break;
        }

        return edgeRect;
    }


    /**
     * Draw the edge on the desired canvas
     */
    public void drawEdge(Canvas canvas, SlidrPosition edge, Paint paint){
        // As in getEdgeRegion, an edge not listed draws nothing.
        switch (edge){
            case LEFT:
                drawLeftEdge(canvas, paint);
                break;

            case RIGHT:
                drawRightEdge(canvas, paint);
                break;

            case TOP:
                drawTopEdge(canvas, paint);
                break;

            case BOTTOM:
                drawBottomEdge(canvas, paint);
                break;

            case VERTICAL:
                drawVerticalEdge(canvas, paint);
                break;

            case HORIZONTAL:
                drawHorizontalEdge(canvas, paint);
                break;
        }
    }

    /**
     * Draw the top edge
     */
    private void drawTopEdge(Canvas canvas, Paint paint){
        // When the child's top is 0 the rect has zero height, so nothing visible is drawn.
        canvas.drawRect(
                0,
                0,
                parentView.getMeasuredWidth(),
                childView.getTop(),
                paint);
    }


    /**
     * Draw the bottom edge
     */
    private void drawBottomEdge(Canvas canvas, Paint paint){
        canvas.drawRect(
                0,
                childView.getBottom(),
                parentView.getMeasuredWidth(),
                parentView.getMeasuredHeight(),
                paint);
    }


    /**
     * Draw the left edge
     */
    private void drawLeftEdge(Canvas canvas, Paint paint){
        canvas.drawRect(
                0,
                0,
                childView.getLeft(),
                parentView.getMeasuredHeight(),
                paint);
    }


    /**
     * Draw the right edge
     */
    private void drawRightEdge(Canvas canvas, Paint paint){
        canvas.drawRect(
                childView.getRight(),
                0,
                parentView.getMeasuredWidth(),
                parentView.getMeasuredHeight(),
                paint);
    }


    /**
     * Based on our view, we should find
     * the vertical quadrant (top or bottom)
     * to paint our new overlay too.
     */
    private void drawVerticalEdge(Canvas canvas, Paint paint){
        // Uses the same test as getEdgeRegion's VERTICAL case, so for a given layout the painted
        // strip matches the returned region.
        if(childView.getTop() > 0){
            drawTopEdge(canvas, paint);
        } else{
            drawBottomEdge(canvas, paint);
        }
    }


    /**
     * Based on our view, we should find the
     * horizontal quadrant (left or right) to
     * paint our new overlay too.
     */
    private void drawHorizontalEdge(Canvas canvas, Paint paint){
        // Mirrors the HORIZONTAL test in getEdgeRegion. A child at left = 0 takes the right strip,
        // which is empty when the child's right equals the parent's width.
        if(childView.getLeft() > 0){
            drawLeftEdge(canvas, paint);
        } else{
            drawRightEdge(canvas, paint);
        }
    }
}
