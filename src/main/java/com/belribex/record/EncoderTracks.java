package com.belribex.record;

/** The tracks of one recording; a missing track is null. */
public final class EncoderTracks {
    public Track videoTrack;
    public Track audioTrack;

    public void stop() {
        if (videoTrack != null) {
            videoTrack.stop();
        }
        if (audioTrack != null) {
            audioTrack.stop();
        }
    }

    public interface Track {
        void start();

        void stop();
    }
}
