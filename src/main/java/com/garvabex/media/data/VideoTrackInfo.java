package com.garvabex.media.data;

/**
 * One quality track of a video: its index in the track list, its quality and its play URL.
 */
public class VideoTrackInfo {

    /**
     * The part of the file name that selects a quality; the original (OD) has none, so
     * "a.mp4" plays as "a_hd.mp4" in HD.
     */
    public enum VideoQuality {
        OD(""), HD("_hd"), SD("_sd"), LD("_ld");

        private final String definition;

        VideoQuality(String definition) {
            this.definition = definition;
        }

        public String getDefinition() {
            return definition;
        }
    }

    private final int index;
    private final VideoQuality videoQuality;
    private String vodPlayUrl;

    public VideoTrackInfo(int index, VideoQuality videoQuality, String vodPlayUrl) {
        this.index = index;
        this.videoQuality = videoQuality;
        this.vodPlayUrl = vodPlayUrl;
    }

    public int getIndex() {
        return index;
    }

    public VideoQuality getVideoQuality() {
        return videoQuality;
    }

    public String getVodPlayUrl() {
        return vodPlayUrl;
    }

    public void setVodPlayUrl(String vodPlayUrl) {
        this.vodPlayUrl = vodPlayUrl;
    }
}
