/*
 * Holds one page of monitor records parsed from the /datas JSON array. Each record is a
 * MonitorMeta with connection details, owner and contact data, and status codes. MonitorMeta is
 * Parcelable: CREATOR builds an empty instance and calls readFromParcel, which reads values back
 * in the same sequence writeToParcel writes them, so the two methods must be edited together.
 */
package com.evtetec.smarthome.security.entity;

import android.framework.entity.Entity;
import android.framework.entity.FindJArray;
import android.framework.entity.FindJNode;
import android.framework.entity.PageEntity;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MonitorEntity extends PageEntity {
    public static class MonitorMeta extends Entity implements Parcelable {
        public final static Parcelable.Creator<MonitorMeta> CREATOR  = new Creator<MonitorMeta>() {
                                                                         @Override
                                                                         public MonitorMeta createFromParcel(Parcel source) {
                                                                             return new MonitorMeta().readFromParcel(source);
                                                                         }

                                                                         @Override
                                                                         public MonitorMeta[] newArray(int size) {
                                                                             return new MonitorMeta[size];
                                                                         }
                                                                     };

        /**
         * These encode isShared in the parcel: 1 means shared, 0 means not shared.
         */
        private final static byte FLAG_SHARE_OPEN    = 1;
        private final static byte FLAG_SHARE_CLOSE   = 0;

        @FindJNode
        public String  code;
        @FindJNode
        public String  name;
        @FindJNode(jpath = "$user_name")
        public String  commercialTenant;
        @FindJNode(jpath = "$bankgroupname")
        public String  bankGroupName;
        @FindJNode
        public String  address;
        @FindJNode
        public String  stream;
        /**
         * Filled from the is_shared key. The other integer-coded fields, monitorType and
         * deployStatus (from the status key), are kept as raw ints with no mapping here.
         */
        @FindJNode(jpath = "$is_shared")
        public boolean isShared;
        @FindJNode(jpath = "$ipaddress")
        public String  ipAddress;
        @FindJNode
        public String  port;
        @FindJNode
        public int     duration;
        @FindJNode
        public String  ganame;
        @FindJNode
        public int     monitorType;
        @FindJNode(jpath = "$status")
        public int     deployStatus;
        /**
         * The alarm contact person and phone come from the alarmperson and alarmphone keys.
         */
        @FindJNode(jpath = "$alarmperson")
        public String  contacts;
        @FindJNode(jpath = "$alarmphone")
        public String  contactNumber;

        /**
         * Reads the strings code through stream, then the share flag, then the strings ipAddress
         * through contactNumber, then deployStatus and monitorType. Moving any one read shifts
         * every value after it.
         */
        @Override
        public MonitorMeta readFromParcel(Parcel source) {
            this.code = source.readString();
            this.name = source.readString();
            this.commercialTenant = source.readString();
            this.bankGroupName = source.readString();
            this.address = source.readString();
            this.stream = source.readString();
            // Only a stored 1 (FLAG_SHARE_OPEN) yields true; 0 or any other value yields false.
            this.isShared = source.readByte() == FLAG_SHARE_OPEN;
            this.ipAddress = source.readString();
            this.port = source.readString();
            this.ganame = source.readString();
            this.contacts = source.readString();
            this.contactNumber = source.readString();
            this.deployStatus = source.readInt();
            this.monitorType = source.readInt();
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            writeString(dest, this.code);
            writeString(dest, this.name);
            writeString(dest, this.commercialTenant);
            writeString(dest, this.bankGroupName);
            writeString(dest, this.address);
            writeString(dest, this.stream);
            // Encodes the boolean as FLAG_SHARE_OPEN (1) or FLAG_SHARE_CLOSE (0), the pair
            // readFromParcel tests against.
            dest.writeInt(this.isShared ? FLAG_SHARE_OPEN : FLAG_SHARE_CLOSE);
            writeString(dest, this.ipAddress);
            writeString(dest, this.port);
            writeString(dest, this.ganame);
            writeString(dest, this.contacts);
            writeString(dest, this.contactNumber);
            // These two ints go last, in the same order readFromParcel takes them.
            dest.writeInt(this.deployStatus);
            dest.writeInt(this.monitorType);
        }
    }

    /**
     * Each element of the /datas array becomes one MonitorMeta in this list.
     */
    @FindJArray(jpath = "/datas", meta = MonitorMeta.class)
    public ArrayList<MonitorMeta> dataList;
}
