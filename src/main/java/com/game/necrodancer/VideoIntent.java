package com.game.necrodancer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.evbevan.necrodancer.MainLib;

import unnamed.StringDecoder;

/**
 * Plays the video that ResponseInstruction names in its extra, and closes when it ends or is
 * unloaded. The engine hears whether it is playing. self is null while no video screen is open.
 */
public class VideoIntent extends Activity implements MediaPlayer.OnCompletionListener
{
    public static VideoIntent self;
    private VideoView video;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        self = this;
        video = new VideoView(this);
        setContentView(video);
        video.setOnCompletionListener(this);
        video.setVideoPath(getIntent().getStringExtra(StringDecoder.decode(644)));
        video.start();
        MainLib.setVideoPlayingState(true);
    }

    // Called on the GL thread; the view is only touched on the UI thread.
    public void pauseVideo()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                video.pause();
                MainLib.setVideoPlayingState(false);
            }
        });
    }

    public void stopVideo()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                video.stopPlayback();
                MainLib.setVideoPlayingState(false);
                finish();
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        MainLib.setVideoPlayingState(false);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        self = null;
    }
}
