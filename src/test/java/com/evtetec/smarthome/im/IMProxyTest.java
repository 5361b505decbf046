/*
 * Checks IMProxy's group lookups against the in-process IM server. The set-up creates three public
 * groups owned by "owner", adds alice to g1 and g3, gives g3 a custom "hot" field, and logs alice
 * in through IMSdkHelper. The test then sends one mixed list of ids to the joined-group and
 * stranger-group lookups. Their callbacks fire only once the main looper is idled. mEvents
 * therefore records which callbacks ran and in what order, so one list comparison checks both.
 */
package com.evtetec.smarthome.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evtetec.smarthome.im.event.GroupEvent;
import com.tencent.IMLocalServer;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * IMProxy against the in-process IM cloud: which resident groups count as joined and
 * when a member's info is complete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMProxyTest {

    /**
     * Each callback appends one line here, so a single equality check covers both content and
     * order. It is cleared at the end of setUp so tests see only their own events.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        // Resetting first means groups and members from an earlier test cannot change what this
        // set-up builds.
        IMLocalServer.reset();
        // The verifier accepts a signature only when it equals "sig-" plus the identifier, so
        // alice logs in with "sig-alice". Any other signature would record "login error ..." and
        // fail the assertion at the end of setUp.
        IMLocalServer.setUserSigVerifier(new IMLocalServer.UserSigVerifier() {
            @Override
            public boolean verify(String identifier, String userSig) {
                return ("sig-" + identifier).equals(userSig);
            }
        });
        // The SDK is initialised with the app's IM constants before the login call below uses it.
        TIMManager.getInstance().init(RuntimeEnvironment.getApplication(), IMConstants.SDK_APPID,
                String.valueOf(IMConstants.ACCOUNT_TYPE));
        GroupEvent.getInstance().init();
        for (String id : new String[]{"g1", "g2", "g3"}) {
            IMLocalServer.createGroup(id, IMConstants.TYPE_PUBLIC_GROUP, "Group " + id, "owner", 0);
        }
        IMLocalServer.addGroupMember("g1", "alice");
        IMLocalServer.addGroupMember("g3", "alice");
        // This custom field is what makes isHotGroup report g3, so only g3 is expected with the "
        // hot" suffix.
        IMLocalServer.setGroupCustom("g3", "hot", "1".getBytes(Charset.forName("utf-8")));
        IMSdkHelper.getInstance().loginToIMServer(IMProxy.getInstance(), "alice", "sig-alice", new IMSdkHelper.IMLoginCallback() {
            @Override
            public void onSuccess() {
                mEvents.add("login");
            }

            @Override
            public void onError(String errMsg) {
                mEvents.add("login error " + errMsg);
            }
        });
        // Idling delivers the queued login callback, and the assertion then requires exactly one
        // "login" event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("login"), mEvents);
        mEvents.clear();
    }

    @After
    public void tearDown() {
        // Logging out, clearing IMProxy's data and resetting the server keep singleton state from
        // reaching the next test.
        TIMManager.getInstance().logout();
        IMProxy.getInstance().clearData();
        IMLocalServer.reset();
    }

    @Test
    public void joinedGroupsAreSplitFromStrangerGroups() {
        // The list mixes cases: g2 exists but alice is not in it, "gone" exists nowhere, and g1
        // and g3 are joined. Only g3 and g1 are expected back as joined, in request order.
        final List<String> ids = Arrays.asList("g2", "g3", "gone", "g1");
        IMProxy.getInstance().getJoinGroupListFromServer(ids, new IMProxy.OnGetJoinGroupListFromServerCallBack() {
            @Override
            public void onFunish(List<TIMGroupDetailInfo> detailInfos) {
                for (TIMGroupDetailInfo info : detailInfos) {
                    mEvents.add("joined " + info.getGroupId() + (IMProxy.getInstance().isHotGroup(info) ? " hot" : ""));
                }
            }

            @Override
            public void onError(int code, String msg) {
                mEvents.add("error " + code);
            }
        });
        IMProxy.getInstance().getStrangerGroupListFromServer(Arrays.asList("g2", "gone"), new IMProxy.OnGetGroupListFromServerCallBack() {
            @Override
            public void onFunish(List<TIMGroupDetailInfo> detailInfos) {
                for (TIMGroupDetailInfo info : detailInfos) {
                    mEvents.add("stranger " + info.getGroupName());
                }
            }

            @Override
            public void onError(String msg) {
                mEvents.add("error " + msg);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // The stranger result is expected first, although it was requested second. Afterwards g1
        // has joined info, and g2, looked up only as a stranger group, has none.
        assertEquals(Arrays.asList("stranger Group g2", "joined g3 hot", "joined g1"), mEvents);
        assertEquals("g1", IMProxy.getInstance().getJoinGroupInfo("g1").getGroupInfo().getGroupId());
        assertEquals(null, IMProxy.getInstance().getJoinGroupInfo("g2"));
    }

}
