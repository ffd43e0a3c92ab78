/*
 * Plays a PlayMediaEnum's system sound through a new MediaPlayer on each call. The enum's URI
 * string is parsed back into a Uri, and the player is created, set to loop or not, and started; it
 * releases itself when it completes.
 */
package com.tuyasmart.stencil.component.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.tuya.smart.android.common.utils.L;

public class MediaUtils {

    /**
     * Plays the media's sound, once or in a loop. A sound that can't be played is passed over.
     */
    public static void playMedia(Context context, boolean loop, PlayMediaEnum media) {
        // MediaPlayer.create prepares the player and gives null when the sound can't be loaded;
        // that case is logged and nothing plays.
        MediaPlayer player = MediaPlayer.create(context, Uri.parse(media.medialFile));
        if (player == null) {
            L.e("MediaUtils", "can't play " + media.medialFile);
            return;
        }
        player.setLooping(loop);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        player.start();
    }
}
