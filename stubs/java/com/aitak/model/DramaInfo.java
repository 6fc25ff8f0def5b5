/* Stand-in for the service SDK's programme model (Parcelable, passed to the VOD players). */
package com.aitak.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DramaInfo implements Parcelable {
    private int did;
    private String dname;
    private int mtype;
    private String image;

    public DramaInfo() {
    }

    protected DramaInfo(Parcel in) {
        did = in.readInt();
        dname = in.readString();
        mtype = in.readInt();
        image = in.readString();
    }

    public static final Creator<DramaInfo> CREATOR = new Creator<DramaInfo>() {
        @Override
        public DramaInfo createFromParcel(Parcel in) {
            return new DramaInfo(in);
        }

        @Override
        public DramaInfo[] newArray(int size) {
            return new DramaInfo[size];
        }
    };

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public int getMtype() {
        return mtype;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(did);
        dest.writeString(dname);
        dest.writeInt(mtype);
        dest.writeString(image);
    }
}
