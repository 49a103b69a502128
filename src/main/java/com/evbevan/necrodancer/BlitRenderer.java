/*
 * GL renderer that passes surface lifecycle events and each frame to the native library, then
 * carries out the instruction the native frame returns. It reads the context and asset manager
 * from MainActivity's static fields, so those must be set before the surface is created.
 */
package com.evbevan.necrodancer;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.game.necrodancer.ResponseInstruction;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BlitRenderer implements GLSurfaceView.Renderer
{
    public static Context mContext;
    private static final String TAG = "BlitNecro";

    BlitRenderer()
    {
    }

    public void onDrawFrame(GL10 gl)
    {
        int []instruction = MainLib.onDrawFrame(false);

        // Renderer callbacks run on the GL thread, so every ResponseInstruction handler starts
        // there too.
        ResponseInstruction.executeInstruction(instruction);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        MainLib.onSurfaceChanged(MainActivity.mContext, MainActivity.mContext.getFilesDir().getAbsolutePath(), MainActivity.mAssetManager, width, height);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Size is passed as 0, 0 here, and the real dimensions arrive in onSurfaceChanged.
        MainLib.onSurfaceCreated(MainActivity.mContext, MainActivity.mContext.getFilesDir().getAbsolutePath(), MainActivity.mAssetManager, 0, 0);
    }
}
