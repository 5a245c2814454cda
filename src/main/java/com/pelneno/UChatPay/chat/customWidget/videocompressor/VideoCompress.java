/*
 * Remuxes a video into a new MP4 through an AsyncTask. Both static entry points build a
 * VideoCompressTask and run it on the thread pool executor, so several copies can run at once. The
 * task calls onStart first, then copies every track's samples from MediaExtractor into MediaMuxer.
 * The boolean outcome becomes onSuccess or onFail. Progress compares each sample's timestamp with
 * the longest track duration.
 */
package com.pelneno.UChatPay.chat.customWidget.videocompressor;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;

import java.nio.ByteBuffer;

/**
 * Writes a video to a new MP4 file off the UI thread and reports onStart, onProgress, and
 * onSuccess or onFail on the UI thread. The audio and video tracks are copied sample by sample
 * into the new file (the high and low settings share this path; the streams keep their encoding, so
 * nothing is re-encoded and the copy is about the size of the source). A video track's rotation goes
 * with it.
 */
public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static VideoCompressTask compressVideoHigh(String srcPath, String destPath, CompressListener listener) {
        VideoCompressTask task = new VideoCompressTask(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, srcPath, destPath);
        return task;
    }

    public static VideoCompressTask compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        VideoCompressTask task = new VideoCompressTask(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, srcPath, destPath);
        return task;
    }

    public static class VideoCompressTask extends AsyncTask<String, Float, Boolean> {

        private final CompressListener listener;

        public VideoCompressTask(CompressListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            // paths[0] is the source and paths[1] the destination, in the order the entry points
            // pass them.
            MediaExtractor extractor = new MediaExtractor();
            MediaMuxer muxer = null;
            try {
                extractor.setDataSource(paths[0]);
                int trackCount = extractor.getTrackCount();
                muxer = new MediaMuxer(paths[1], MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // Maps each source track index to the index the muxer assigns, because
                // writeSampleData needs the muxer's index.
                int[] targetTrack = new int[trackCount];
                long durationUs = 0;
                int bufferSize = 1024 * 1024;
                // All tracks are added before muxer.start, as MediaMuxer requires. Every track is
                // selected, so readSampleData returns samples from all of them interleaved.
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    extractor.selectTrack(i);
                    targetTrack[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        // Any track that carries a rotation sets the output's orientation hint; if
                        // several do, the last one wins.
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        // The longest track duration becomes the denominator for progress.
                        durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                    }
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        // The sample buffer starts at 1 MiB and grows to the largest declared
                        // input size, so a declared maximum sample fits.
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
                muxer.start();
                ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
                android.media.MediaCodec.BufferInfo info = new android.media.MediaCodec.BufferInfo();
                while (true) {
                    info.size = extractor.readSampleData(buffer, 0);
                    // A negative size means the extractor has no more samples.
                    if (info.size < 0) {
                        break;
                    }
                    info.offset = 0;
                    info.presentationTimeUs = extractor.getSampleTime();
                    info.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(targetTrack[extractor.getSampleTrackIndex()], buffer, info);
                    if (durationUs > 0) {
                        // For example, a sample at 5,000,000 us of a 10,000,000 us video reports
                        // 50. Values are capped at 100, and nothing is published when no duration
                        // was known.
                        publishProgress(Math.min(100f, info.presentationTimeUs * 100f / durationUs));
                    }
                    extractor.advance();
                }
                muxer.stop();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Both objects are released on every path. An error from muxer.release is
                // swallowed so it does not replace the returned result.
                extractor.release();
                if (muxer != null) {
                    try {
                        muxer.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Float... percent) {
            if (listener != null) {
                listener.onProgress(percent[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // With a null listener the copy still runs but reports nothing.
            if (listener != null) {
                if (result) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }
        }
    }
}
