// Stand-in for the vendor SDK bean ReserveWakeUp (device command "Consumer.ReserveWakeUp"): a request
// {"Action":"AddReserveItem","Parameter":{...}}; the "GetAllReserveItem" reply holds a list of Parameter.
package com.lib.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONType;

public class ReserveWakeUp {
    /** "AddReserveItem", "ChangeReserveItem", "DeleteReserveItem", "GetAllReserveItem". */
    public String Action;
    public Parameter Parameter;

    /** One reserved call. Parcelable so the list can travel between screens. */
    @JSONType(ignores = "stability")
    public static class Parameter implements Parcelable {
        public String ID;
        public String Name;
        /** "yyyy-MM-dd HH:mm:ss" */
        public String DateTime;
        public boolean Loop;
        public boolean PushMsg;
        public boolean RecordEnable;
        public boolean SnapEnable;
        public boolean DoorBellEnable;

        public Parameter() {
        }

        protected Parameter(Parcel in) {
            ID = in.readString();
            Name = in.readString();
            DateTime = in.readString();
            Loop = in.readByte() != 0;
            PushMsg = in.readByte() != 0;
            RecordEnable = in.readByte() != 0;
            SnapEnable = in.readByte() != 0;
            DoorBellEnable = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ID);
            dest.writeString(Name);
            dest.writeString(DateTime);
            dest.writeByte((byte) (Loop ? 1 : 0));
            dest.writeByte((byte) (PushMsg ? 1 : 0));
            dest.writeByte((byte) (RecordEnable ? 1 : 0));
            dest.writeByte((byte) (SnapEnable ? 1 : 0));
            dest.writeByte((byte) (DoorBellEnable ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
            @Override
            public Parameter createFromParcel(Parcel in) {
                return new Parameter(in);
            }

            @Override
            public Parameter[] newArray(int size) {
                return new Parameter[size];
            }
        };
    }
}
