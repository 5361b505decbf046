/*
 * Stand-in for the Tencent IM SDK's TIMGroupSettings (com.tencent): what group and member info the SDK
 * reads. The custom tags name the custom fields returned with a group (TIMGroupDetailInfo.getCustom)
 * or a member (TIMGroupMemberInfo.getCustomInfo); the flags are not needed, all basic fields are given. Written from the app's
 * callers (GroupEvent).
 */
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMGroupSettings {
    private Options mGroupInfoOptions = new Options();
    private Options mMemberInfoOptions = new Options();

    public class Options {
        private List<String> mCustomTags = Collections.emptyList();

        /** 要取的资料项；本地云总是给出全部基本资料，只按自定义 Tag 筛选 */
        public void setFlags(long flags) {
        }

        public void setCustomTags(List<String> customTags) {
            mCustomTags = customTags != null ? new ArrayList<>(customTags) : Collections.<String>emptyList();
        }

        public List<String> getCustomTags() {
            return mCustomTags;
        }
    }

    public void setGroupInfoOptions(Options options) {
        mGroupInfoOptions = options != null ? options : new Options();
    }

    public Options getGroupInfoOptions() {
        return mGroupInfoOptions;
    }

    public void setMemberInfoOptions(Options options) {
        mMemberInfoOptions = options != null ? options : new Options();
    }

    public Options getMemberInfoOptions() {
        return mMemberInfoOptions;
    }
}
