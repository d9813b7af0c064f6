/*
 * Reveals newView through bars of random thickness laid end to end across the view: rows for
 * "horz" and columns for "vert". Each bar grows from its start edge toward its own size as step
 * rises. The layout is fixed in the constructor, so every step grows the same bars.
 */
package com.artifex.sonui.editor.animations;

import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class RandomBarsAnimation extends ShapeAnimation
{
    private static final int NUM_BARS = 25;

    /**
     * These are parallel lists: entry i holds the start offset and full thickness of bar i.
     */
    private ArrayList<Integer> positions;
    private ArrayList<Integer> sizes;

    public RandomBarsAnimation(String direction, View oldView, View
            newView, int duration)
    {
        super(direction, oldView, newView, duration);

        Random generator = new Random();

        positions = new ArrayList<Integer>();
        sizes = new ArrayList<Integer>();

        // nextInt(max) yields 0 to max-1 and needs max above zero, so the swept dimension must be
        // at least NUM_BARS pixels; e.g. mHeight 500 gives sizes 0 to 19.
        int max = (mDirection.equals("horz") ? mHeight/NUM_BARS :
                mWidth/NUM_BARS);
        int position = 0;

        // Bars are placed until their total reaches the view size, so at step 1 they tile it, with
        // the last one possibly running past the edge.
        do {
            int size = generator.nextInt(max);
            positions.add(new Integer(position));
            sizes.add(new Integer(size));
            position += size;
        } while (mDirection.equals("horz") ? position < mHeight : position <
                mWidth);
    }

    @Override
    protected void doStep(float step)
    {
        Path path = new Path();

        for (int i = 0; i < positions.size(); i++) {
            int position = positions.get(i);
            float size = sizes.get(i) * step;

            if (mDirection.equals("horz")) {
                path.addRect(0, position, mWidth, position + size,
                        Path.Direction.CW);
            } else if (mDirection.equals("vert")) {
                path.addRect(position, 0, position + size, mHeight,
                        Path.Direction.CW);
            }
        }

        mNewView.setClipPath(path);
        mNewView.invalidate();
    }
}
