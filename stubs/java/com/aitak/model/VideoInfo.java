/* Stand-in for the service SDK's video (episode) model (Parcelable, passed to the VOD players). */
package com.aitak.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {
    private int videoid;
    private String videoname;
    private String subtitle;
    private String p2purl;
    private int season;
    private int episode;

    public VideoInfo() {
    }

    protected VideoInfo(Parcel in) {
        videoid = in.readInt();
        videoname = in.readString();
        subtitle = in.readString();
        p2purl = in.readString();
        season = in.readInt();
        episode = in.readInt();
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public int getVideoid() {
        return videoid;
    }

    public void setVideoid(int videoid) {
        this.videoid = videoid;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getP2purl() {
        return p2purl;
    }

    public void setP2purl(String p2purl) {
        this.p2purl = p2purl;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoid);
        dest.writeString(videoname);
        dest.writeString(subtitle);
        dest.writeString(p2purl);
        dest.writeInt(season);
        dest.writeInt(episode);
    }
}
