/*
 * Wraps a theme file's ParcelFileDescriptor and remembers whether it came from an
 * AssetFileDescriptor, in which case the data is only the range given by start offset and length.
 * helpMediaPlayerSetDataSource uses that flag to hand MediaPlayer either that range or the whole
 * descriptor.
 */
package com.prinedex.theme.sskin;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;

public class ThemeFileDescriptor {
    private ParcelFileDescriptor mPFD;
    private boolean mIsAssetFileDescriptor;
    private long mStartOffset = 0L;
    private long mLength = 0;

    /**
     * Offset and length are kept because a raw resource can sit inside a larger file, such as a
     * package archive.
     */
    ThemeFileDescriptor(AssetFileDescriptor afd) {
        mPFD = afd.getParcelFileDescriptor();
        mStartOffset = afd.getStartOffset();
        mLength = afd.getLength();
        mIsAssetFileDescriptor = true;
    }

    /**
     * Offset and length stay 0 here and are not used, since the whole file is the data.
     */
    ThemeFileDescriptor(ParcelFileDescriptor pfd) {
        mPFD = pfd;
        mIsAssetFileDescriptor = false;
    }

    public boolean isAssetFileDescriptor() {
        return mIsAssetFileDescriptor;
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return mPFD;
    }

    public FileDescriptor getFileDescriptor() {
        return mPFD.getFileDescriptor();
    }

    public long getStartOffset() {
        return mStartOffset;
    }

    public long getLength() {
        return mLength;
    }


    @Override
    public String toString() {
        return mPFD.toString();
    }

    /**
     * Closes the underlying descriptor; an IOException is printed and not rethrown.
     */
    public void close() {
        try {
            mPFD.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void helpMediaPlayerSetDataSource(MediaPlayer mediaPlayer, ThemeFileDescriptor fd)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // Asset-backed descriptors must pass offset and length, or MediaPlayer would read from the
        // start of the containing file.
        if(fd.isAssetFileDescriptor()) {
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } else {
            mediaPlayer.setDataSource(fd.getFileDescriptor());
        }
    }
}
