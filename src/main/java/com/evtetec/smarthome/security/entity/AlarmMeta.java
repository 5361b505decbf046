/*
 * Describes one alarm record parsed from JSON. Its level enum supplies display text and drawables,
 * and two helpers format the alarm timestamp. Parcelable support lets records travel in Bundles or
 * Intents. CREATOR builds an empty AlarmMeta and calls readFromParcel, which must consume fields
 * in the order writeToParcel produces them.
 */
package com.evtetec.smarthome.security.entity;

import android.assist.DateFormatUtils;
import android.framework.E;
import android.framework.entity.Entity;
import android.framework.entity.FindJEnum;
import android.framework.entity.FindJNode;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.evtetec.smarthome.R;

import java.util.Calendar;

public class AlarmMeta extends Entity implements Parcelable {
    public static final Parcelable.Creator<AlarmMeta> CREATOR = new Parcelable.Creator<AlarmMeta>() {
        @Override
        public AlarmMeta createFromParcel(Parcel source) {
            return new AlarmMeta().readFromParcel(source);
        }

        @Override
        public AlarmMeta[] newArray(int size) {
            return new AlarmMeta[size];
        }
    };

    /**
     * 报警等级
     */
    public enum AlarmLevel {
        RED(1, R.string.alarm_level_red, R.drawable.bg_alarm_item_type_1, R.drawable.icon_circle_1),
        YELLOW(2, R.string.alarm_level_yellow, R.drawable.bg_alarm_item_type_2, R.drawable.icon_circle_2),
        BLUE(3, R.string.alarm_level_blue, R.drawable.bg_alarm_item_type_3, R.drawable.icon_circle_3);

        private final String text;
        public final int     level;
        public final int     background;
        public final int     timeDaub;

        /**
         * The label string is resolved once, when the enum constants are created, rather than on
         * each use; background and timeDaub keep raw drawable ids.
         */
        AlarmLevel(int level, @StringRes int strId, @DrawableRes int background, @DrawableRes int timeDaub) {
            this.level = level;
            this.background = background;
            this.timeDaub = timeDaub;
            this.text = E.getString(strId);
        }

        /**
         * Maps the JSON integer to a level: 1 gives RED, 2 gives YELLOW, and every other value,
         * for example 0 or 7, falls through to BLUE.
         */
        @FindJEnum
        public static final AlarmLevel from(int level) {
            return level == RED.level ? RED :
                level == YELLOW.level ? YELLOW :
                    BLUE;
        }
    }

    @FindJNode
    public String     code;
    @FindJNode(jpath = "$alarmname")
    public String     title;
    @FindJNode(jpath = "$alarmdesc")
    public String     description;
    @FindJNode
    public AlarmLevel level;
    @FindJNode(jpath = "$dev_id")
    public String     deviceId;
    @FindJNode(jpath = "$dev_name")
    public String     deviceName;
    @FindJNode(jpath = "$username")
    public String     commercialTenant;
    @FindJNode(jpath = "$createtime")
    public long       alarmTime;

    /**
     * alarmTime is in milliseconds. A value of 0 or below, as when the key was absent, is replaced
     * by the current time, and the pattern gives a zero-padded month and day with Chinese
     * suffixes.
     */
    public String getAlarmDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmTime > 0 ? alarmTime : System.currentTimeMillis());
        return DateFormatUtils.format(calendar.getTime(), "MM月dd日");
    }

    /**
     * Uses the same fallback as getAlarmDate, formatted as 24-hour hours, minutes and seconds.
     */
    public String getAlarmTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmTime > 0 ? alarmTime : System.currentTimeMillis());
        return DateFormatUtils.format(calendar.getTime(), "HH:mm:ss");
    }

    @Override
    public AlarmMeta readFromParcel(Parcel source) {
        // Field order must stay in step with the writes in writeToParcel. The level integer goes
        // back through from, so any value other than 1 or 2 becomes BLUE.
        this.code = source.readString();
        this.title = source.readString();
        this.description = source.readString();
        this.level = AlarmLevel.from(source.readInt());
        this.deviceId = source.readString();
        this.deviceName = source.readString();
        this.commercialTenant = source.readString();
        this.alarmTime = source.readLong();
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        writeString(dest, this.code);
        writeString(dest, this.title);
        writeString(dest, this.description);
        // A null level is written as BLUE's 3, so after a parcel round trip a missing level comes
        // back as BLUE.
        dest.writeInt(this.level != null ? this.level.level : AlarmLevel.BLUE.level);
        writeString(dest, this.deviceId);
        writeString(dest, this.deviceName);
        writeString(dest, this.commercialTenant);
        dest.writeLong(this.alarmTime);
    }

}
