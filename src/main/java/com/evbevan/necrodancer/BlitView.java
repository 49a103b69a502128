/*
 * GLSurfaceView that turns Android touch events into the native library's numeric touch actions.
 * For each event it passes the pointer's id, its position, and whether the pointer is a stylus.
 */
package com.evbevan.necrodancer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class BlitView extends GLSurfaceView
{
    BlitView(Context context)
    {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The action index names the pointer that went down or up. For move events it is 0, so the
        // position of the pointer at index 0 is sent.
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        int action = event.getActionMasked();
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);
        boolean stylus = event.getToolType(pointerIndex) == MotionEvent.TOOL_TYPE_STYLUS;

        // Native touch actions: 1 = down, 2 = up, 3 = move
        if (action != MotionEvent.ACTION_POINTER_DOWN && action != MotionEvent.ACTION_DOWN)
        {
            if (action != MotionEvent.ACTION_UP)
            {
                if (action != MotionEvent.ACTION_MOVE)
                {
                    if (action != MotionEvent.ACTION_POINTER_UP)
                        return true;
                    else
                        MainLib.onDispatchTouchEvent(2, pointerId, x, y, stylus);
                }
                else
                    MainLib.onDispatchTouchEvent(3, pointerId, x, y, stylus);
            }
            else
                MainLib.onDispatchTouchEvent(2, pointerId, x, y, stylus);
        }
        else
            MainLib.onDispatchTouchEvent(1, pointerId, x, y, stylus);

        return true;
    }
}
