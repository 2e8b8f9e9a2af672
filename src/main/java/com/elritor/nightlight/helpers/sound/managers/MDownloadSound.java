/*
 * Downloads a queue of sounds one at a time and reports them to one listener as a single job.
 * Callers add sounds and then call startDownloading, which walks the queue on a background thread.
 * For each file the final URL is resolved first, and then the file is fetched with this object as
 * its listener. Each per-file success or error moves on to the next file. The final report reaches
 * the outer listener on the UI thread.
 */
package com.elritor.nightlight.helpers.sound.managers;

import android.app.Activity;
import android.content.Context;

import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HStorage;
import com.elritor.nightlight.utils.UDownload;
import com.elritor.nightlight.utils.UNetwork;
import com.elritor.nightlight.utils.UString;
import com.elritor.nightlight.ws.entities.ESound;

import java.util.ArrayList;
import java.util.List;

public class MDownloadSound implements UDownload.IDownloadListener {

    private UDownload.IDownloadListener mListener;
    private Context mCtx;

    private List<ESound> mSoundsToDownload = new ArrayList<>();
    /**
     * Index of the file being downloaded; -1 means idle, and the progress and success callbacks
     * return early while it is -1.
     */
    private int mCurIndexBeingDownloaded = -1;
    /**
     * Set by any failed file; the queue keeps going, but the final report becomes an error if this
     * was set.
     */
    private boolean mCapturedError = false;

    private List<Integer> mDownloadedSoundIds = new ArrayList<>();

    public MDownloadSound(Context ctx, UDownload.IDownloadListener listener) {
        this.mCtx = ctx;
        this.mListener = listener;
    }

    @Override
    public void onDownloadStarted() {
        // Only the first file's start is forwarded, so the listener sees one start for the whole
        // queue.
        if(mCurIndexBeingDownloaded == 0) {
            if(null != mListener) {
                ((Activity)mCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onDownloadStarted();
                    }
                });
            }
        }
    }

    @Override
    public void onDownloadProgress(float percent) {
        if(mCurIndexBeingDownloaded == -1) return;

        // Maps one file's progress onto the whole queue: with 4 sounds, index 1 and percent 0.5,
        // the result is 1/4 + 0.5/4 = 0.375. This callback is not posted to the UI thread.
        float realPercent = (mCurIndexBeingDownloaded/((float)mSoundsToDownload.size())) + percent/mSoundsToDownload.size();
        if(null != mListener) mListener.onDownloadProgress(realPercent);
    }

    @Override
    public void onDownloadSuccess(String filePath) {
        if(mCurIndexBeingDownloaded == -1) return;

        // Only files that finished successfully are recorded, so failed sounds are absent from the
        // id list.
        mDownloadedSoundIds.add(mSoundsToDownload.get(mCurIndexBeingDownloaded).id);

        if(hasNextFile()) {
            downloadNextFile();
        } else {
            if(mCapturedError) {
                onDownloadError();
            } else {
                // mCtx must be an Activity because reports go through runOnUiThread, and resetAll
                // runs inside that posted task, so the listener can still read
                // getDownloadedSoundIds while handling success.
                if (null != mListener) {
                    ((Activity) mCtx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDownloadSuccess("");
                            resetAll();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDownloadError() {
        mCapturedError = true;

        if(hasNextFile()) {
            downloadNextFile();
        } else {
            if(null != mListener) {
                ((Activity)mCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onDownloadError();
                        resetAll();
                    }
                });
            }
        }
    }

    public void addSoundToDownload(ESound sound) {
        this.mSoundsToDownload.add(sound);
    }

    public void startDownloading() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(hasNextFile()) {
                    downloadNextFile();
                } else {
                    // An empty queue goes straight to the error path, which reports an error
                    // because no file follows.
                    onDownloadError();
                }
            }
        }).start();

    }

    private void downloadNextFile() {
        mCurIndexBeingDownloaded++;
        startFileDownload(mCurIndexBeingDownloaded);
    }

    private boolean hasNextFile() {
        if((mCurIndexBeingDownloaded + 1) < mSoundsToDownload.size()) {
            return true;
        } else {
            return false;
        }
    }

    private void startFileDownload(int index) {
        ESound esound = mSoundsToDownload.get(index);
        String downloadUrl = HSounds.instance().getAbsoluteDownloadUrl(esound);
        final String fileToDownloadAbsolutePath = HStorage.getSoundFileAbsolutePath(mCtx, esound.file).getAbsolutePath();
        UNetwork.getFinalUrl(downloadUrl, new UNetwork.IFinalUrlListener() {
            @Override
            public void onFinalUrlObtained(String finalUrl) {
                // A missing or empty resolved URL counts as a failed file and continues through
                // onDownloadError.
                if(!UString.stringExists(finalUrl)) {
                    onDownloadError();
                } else {
                    UDownload.downloadFile(finalUrl, fileToDownloadAbsolutePath, MDownloadSound.this);
                }
            }

            @Override
            public void onFinalUrlError() {
                onDownloadError();
            }
        });
    }

    private void resetAll() {
        mCurIndexBeingDownloaded = -1;
        // New lists replace the old ones, so a list returned earlier by getDownloadedSoundIds
        // keeps its old contents.
        mSoundsToDownload = new ArrayList<>();
        mCapturedError = false;
        mDownloadedSoundIds = new ArrayList<>();
    }

    public List<Integer> getDownloadedSoundIds() {
        return mDownloadedSoundIds;
    }
}
