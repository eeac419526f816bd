/*
 * Plays a supplied Ringtone from an AsyncTask. onPreExecute stops the ringtone on the UI thread if
 * it is already playing, and doInBackground then starts it again. The Integer arguments are not
 * read and doInBackground returns null. Callers can use stopSound and releasePlayer to stop the
 * ringtone and handle the MediaPlayer field.
 */
package com.evveria.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

public class SoundAsynctask extends AsyncTask<Integer, Void, Bitmap> {

    private MediaPlayer mp;
    private Context context;
    private int userVolume;
    Ringtone ringtone;
    Uri soundUri;

    public  SoundAsynctask(Context context, Ringtone ringtone){
        this.context=context;
        this.ringtone=ringtone;
    }

    /**
     * Stops the ringtone at once, but a held MediaPlayer is only released once its current
     * playback completes, through the completion listener.
     */
    public void stopSound() {
        if(ringtone.isPlaying()){
            ringtone.stop();
        }
        if (mp != null) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    Log.e("stopSound", "MediaPlayer destoryed ******");
                    player.release();
                }
            });
        }
    }

    /**
     * Releases a held MediaPlayer immediately; a null player is skipped.
     */
    public void releasePlayer() {
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    protected void onPreExecute() {
        if(ringtone.isPlaying()){
            ringtone.stop();
        }
    }

    @Override
    protected Bitmap doInBackground(Integer... arg0) {
        Log.i("Sound Asyntask", "DoInBg");
        try {
            // Any exception from play is swallowed, so the task still finishes normally and
            // onPostExecute runs.
            ringtone.play();
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        Log.i("Sound Asyntask", "OnPost");
    }
}
