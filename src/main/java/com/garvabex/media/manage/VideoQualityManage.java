/*
 * Derives the playable URLs of each quality from one video URL, tracks which one is selected and
 * tells a listener when the selection changes. setVideoUrl rebuilds the track list and always
 * selects a track for a non-empty URL. selectVideoQuality switches tracks by list index. randomUrl
 * rewrites the selected URL's t query parameter to the current time.
 */
package com.garvabex.media.manage;

import android.text.TextUtils;

import com.garvabex.media.callback.OnQualityChangedListener;
import com.garvabex.media.data.VideoTrackInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @Description: 视频画质管理类
 */
public class VideoQualityManage {
    /**
     * 视频轨道文件列表,保存视频播放URl地址
     */
    private final List<VideoTrackInfo> list = new ArrayList<>();
    /**
     * The selected track; it is the same object held in list, so randomUrl's change shows in both.
     */
    private VideoTrackInfo trackInfo;
    /**
     * 是否支持多个码流
     */
    private boolean enable = true;
    /**
     * 默认视频画质
     */
    private VideoTrackInfo.VideoQuality defaultVideoQuality = VideoTrackInfo.VideoQuality.OD;
    /**
     * 码流改变监听
     */
    private OnQualityChangedListener listener;

    public VideoQualityManage(OnQualityChangedListener listener) {
        this.listener = listener;
    }

    public void enableChange(boolean enable) {
        // Takes effect only at the next setVideoUrl, because the track list is built there.
        this.enable = enable;
    }

    public void setDefaultVideoQuality(VideoTrackInfo.VideoQuality videoQuality) {
        this.defaultVideoQuality = videoQuality;
    }

    public void setVideoUrl(String videoURL) {
        setVideoUrl(videoURL, defaultVideoQuality);
    }

    private void setVideoUrl(String videoURL, VideoTrackInfo.VideoQuality defaultVideoQuality) {
        list.clear();
        trackInfo = null;
        if (TextUtils.isEmpty(videoURL)) {
            return;
        }
        VideoTrackInfo.VideoQuality videoQuality = defaultVideoQuality;
        // Remote URLs get four tracks at indices 0 to 3 in the order OD, HD, SD, LD, which is the
        // order getIndexByQuality assumes. Local URLs, or any URL when switching is disabled, get
        // a single OD track, and the default quality is overridden to OD so the index below is 0.
        if (enable && !isLocalVideo(videoURL)) {
            list.add(new VideoTrackInfo(0, VideoTrackInfo.VideoQuality.OD, changeVideoUrl(videoURL, VideoTrackInfo.VideoQuality.OD)));
            list.add(new VideoTrackInfo(1, VideoTrackInfo.VideoQuality.HD, changeVideoUrl(videoURL, VideoTrackInfo.VideoQuality.HD)));
            list.add(new VideoTrackInfo(2, VideoTrackInfo.VideoQuality.SD, changeVideoUrl(videoURL, VideoTrackInfo.VideoQuality.SD)));
            list.add(new VideoTrackInfo(3, VideoTrackInfo.VideoQuality.LD, changeVideoUrl(videoURL, VideoTrackInfo.VideoQuality.LD)));
        } else {
            //本地视频 只有一个轨道
            videoQuality = VideoTrackInfo.VideoQuality.OD;
            list.add(new VideoTrackInfo(0, VideoTrackInfo.VideoQuality.OD, changeVideoUrl(videoURL, videoQuality)));
        }
        // trackInfo was just cleared, so this selection always succeeds and notifies the listener.
        selectVideoQuality(getIndexByQuality(videoQuality));
    }

    public List<VideoTrackInfo> getList() {
        return list;
    }

    public boolean selectVideoQuality(int index) {
        // Returns false for an index past the end, and for reselecting the current index, so the
        // listener only hears real changes.
        if (list == null || list.size() <= index) {
            return false;
        }
        if (trackInfo != null && trackInfo.getIndex() == index) {
            return false;
        }
        trackInfo = list.get(index);
        if (listener != null) {
            listener.onChanged(trackInfo);
        }
        return true;
    }

    public void reset() {
        list.clear();
        trackInfo = null;
    }

    public String getVideoQuality() {
        if (trackInfo == null) {
            return "";
        }
        return trackInfo.getVideoQuality().name();
    }


    public String getVideoUrl() {
        if (trackInfo != null) {
            return trackInfo.getVodPlayUrl();
        }
        return "";
    }

    public void randomUrl() {
        String videoUrl = getVideoUrl();
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        if (isLocalVideo(videoUrl)) {
            return;
        }
        String prefix = "";
        String suffix = "";
        try {
            int point = videoUrl.indexOf("?");
            if (point > 0) {
                //有参数
                suffix = videoUrl.substring(point + 1);
                prefix = videoUrl.substring(0, point);
            } else {
                prefix = videoUrl;
            }

            boolean replaced = false;
            if (!TextUtils.isEmpty(suffix)) {
                //有参数
                String[] cs = suffix.split("&");
                for (String c : cs) {
                    if (c.startsWith("t=")) {
                        // Only this parameter is swapped, not the same text inside another one.
                        suffix = suffix.replaceFirst("(^|&)" + Pattern.quote(c) + "(?=&|$)", "$1t=" + System.currentTimeMillis());
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    suffix += "&t=" + System.currentTimeMillis();
                }
            } else {
                //无参数
                suffix = "t=" + System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackInfo.setVodPlayUrl(prefix + "?" + suffix);
    }

    public static boolean isLocalVideo(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return false;
        }
        return !videoUrl.startsWith("https://") && !videoUrl.startsWith("http://");
    }

    /**
     * 改变码流
     */
    private String changeVideoUrl(String videoUrl, VideoTrackInfo.VideoQuality videoQuality) {
        // The definition is inserted before the file name's last dot: "x/a.mp4?k=1.5" becomes
        // "x/a<definition>.mp4?k=1.5". A file name without a dot takes it at the end of the path.
        int pathEnd = videoUrl.indexOf('?') < 0 ? videoUrl.length() : videoUrl.indexOf('?');
        int lastDot = videoUrl.lastIndexOf('.', pathEnd - 1);
        if (lastDot < videoUrl.lastIndexOf('/', pathEnd - 1)) {
            lastDot = pathEnd;
        }
        String fileExtension = videoUrl.substring(lastDot);
        String fileName = videoUrl.substring(0, lastDot);
        return fileName + videoQuality.getDefinition() + fileExtension;
    }

    private int getIndexByQuality(VideoTrackInfo.VideoQuality quality) {
        int index = 0;
        switch (quality) {
            case OD:
                index = 0;
                break;
            case HD:
                index = 1;
                break;
            case SD:
                index = 2;
                break;
            case LD:
                index = 3;
                break;
        }
        return index;
    }

}
