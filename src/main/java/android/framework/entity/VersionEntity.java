/*
 * Version record from a pull response that can also travel in a Parcel. needToUpdate compares the
 * remote versionCode with the installed one.
 */
package android.framework.entity;

import android.framework.module.VersionUtils;
import android.math.Maths;
import android.os.Parcel;
import android.os.Parcelable;


/**
 * 版本信息: 最新版本号, 安装包地址与说明
 */
public class VersionEntity extends PullEntity implements Parcelable {

    private static final long serialVersionUID = 1L;

    /** 最新版本号(versionCode) */
    @FindJNode(jpath = "$verCode")
    public String verCode;

    /** 安装包地址 */
    @FindJNode(jpath = "$url")
    public String url;

    /** 版本说明 */
    @FindJNode(jpath = "$description")
    public String description;

    public static final Parcelable.Creator<VersionEntity> CREATOR = new Parcelable.Creator<VersionEntity>() {
        @Override
        public VersionEntity createFromParcel(Parcel source) {
            // The creator builds an empty entity and fills it from the parcel, so readFromParcel
            // must return this.
            return new VersionEntity().readFromParcel(source);
        }

        @Override
        public VersionEntity[] newArray(int size) {
            return new VersionEntity[size];
        }
    };

    /** 最新版本号是否大于当前应用的版本号 */
    public boolean needToUpdate() {
        // 版本号为空或非数字时为 0: 不更新
        return Maths.valueOf(verCode, 0) > VersionUtils.getAppVersionCode();
    }

    @Override
    public VersionEntity readFromParcel(Parcel src) {
        // Fields are read in exactly the order writeToParcel writes them: result, message,
        // verCode, url, description. Adding a field means changing both methods at the same
        // position.
        super.readFromParcel(src);
        result = src.readInt();
        message = src.readString();
        verCode = src.readString();
        url = src.readString();
        description = src.readString();
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Entity base writes and reads nothing, so these super calls add no data to the
        // parcel.
        super.writeToParcel(dest, flags);
        dest.writeInt(result);
        writeString(dest, message);
        writeString(dest, verCode);
        writeString(dest, url);
        writeString(dest, description);
    }
}
