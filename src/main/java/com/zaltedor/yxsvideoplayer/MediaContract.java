/*
 * Column sets and content URIs for video and audio queries. The video URI is built at runtime from
 * an authority and a path, while the audio URI is the fixed external MediaStore one.
 */
package com.zaltedor.yxsvideoplayer;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

/*
 * Columns and content URIs of the video and audio tables.
 */
public final class MediaContract
{
    /*
     * Video table; its URI is set with setUri().
     */
    public static final class Video
    {
        public static final class VideoTable implements BaseColumns, MediaStore.MediaColumns, MediaStore.Video.VideoColumns
        {
            /**
             * Null until setUri is called, and getUri and getContentUri both return it.
             */
            private static Uri uri;
            public static Uri getUri()
            {
                return uri;
            }

            public static void setUri(String authority, String path)
            {
                uri = Uri.parse("content://" + authority + "/" +path);
            }

            public static Uri getContentUri()
            {
                return uri;
            }
        }
    }

    /*
     * Audio table on external storage.
     */
    public static final class Audio
    {
        public static final class AudioTable implements BaseColumns, MediaStore.Audio.AudioColumns, MediaStore.MediaColumns
        {
            /**
             * Both getters return the same constant.
             */
            private static final Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            public static Uri getUri()
            {
                return contentUri;
            }
            public static Uri getContentUri()
            {
                return contentUri;
            }
        }
    }
}
