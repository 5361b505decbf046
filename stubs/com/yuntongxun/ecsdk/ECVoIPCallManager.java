/*
 * Stand-in for the Yuntongxun VoIP SDK's ECVoIPCallManager (com.yuntongxun.ecsdk): the calls of the
 * logged-in account. No media is carried; a call is its state. An incoming call is placed by the calling
 * side through ECDevice.callIn (the door-station stand-in); acceptCall, rejectCall, releaseCall and
 * sendDTMF act on that call and tell the calling side (CallerListener). The local listener hears
 * ECCALL_ANSWERED when the call is accepted and ECCALL_RELEASED when the calling side hangs up; an
 * outgoing makeCall reaches no one in this process and fails with reason 404. Written from the app's
 * callers (VoipCall, VoipCallIn, VoipClient, EntranceCallInActivity).
 */
package com.yuntongxun.ecsdk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ECVoIPCallManager {

    /** 呼叫类型 */
    public enum CallType {
        VOICE,
        VIDEO
    }

    public enum ECCallState {
        ECCALL_PROCEEDING,
        ECCALL_ALERTING,
        ECCALL_ANSWERED,
        ECCALL_FAILED,
        ECCALL_RELEASED
    }

    /** 通话事件 */
    public static class VoIPCall {
        public String callId;
        public ECCallState callState;
        /** 失败原因（ECCALL_FAILED 时） */
        public int reason;
    }

    /** 本地通话事件监听 */
    public interface OnVoIPListener {
        void onCallEvents(VoIPCall voipCall);

        void onDtmfReceived(String callId, char dtmf);
    }

    /** 主叫方（门口机替身）听到的被叫动作 */
    public interface CallerListener {
        void onAnswered(String callId);

        void onDtmf(String callId, char dtmf);

        /** 通话结束；reason 为被叫拒接时给的原因，挂断为 0 */
        void onReleased(String callId, int reason);
    }

    /** 被叫找不到 */
    public static final int REASON_NOT_FOUND = 404;

    private static final AtomicLong sCallSeq = new AtomicLong();

    /** 一通电话 */
    static final class Call {
        final String callId;
        final CallerListener callerListener;
        ECCallState state;

        Call(String callId, CallerListener callerListener) {
            this.callId = callId;
            this.callerListener = callerListener;
        }
    }

    private final Map<String, Call> mCalls = new HashMap<>();
    private volatile OnVoIPListener mListener;

    ECVoIPCallManager() {
    }

    public void setOnVoIPCallListener(OnVoIPListener listener) {
        mListener = listener;
    }

    /** 呼出；返回通话 ID，未登录时为 null */
    public String makeCall(CallType type, String account) {
        if (!ECDevice.isOnline() || account == null || account.length() == 0) {
            return null;
        }
        final String callId = newCallId();
        report(callId, ECCallState.ECCALL_PROCEEDING, 0);
        // No endpoint in this process takes calls, so the callee is not found.
        report(callId, ECCallState.ECCALL_FAILED, REASON_NOT_FOUND);
        return callId;
    }

    public void acceptCall(String callId) {
        final Call call;
        synchronized (this) {
            call = mCalls.get(callId);
            if (call == null || call.state != ECCallState.ECCALL_ALERTING) {
                return;
            }
            call.state = ECCallState.ECCALL_ANSWERED;
        }
        ECDevice.callback(new Runnable() {
            @Override
            public void run() {
                if (call.callerListener != null) {
                    call.callerListener.onAnswered(call.callId);
                }
            }
        });
        report(callId, ECCallState.ECCALL_ANSWERED, 0);
    }

    public void rejectCall(String callId, int reason) {
        end(callId, reason);
    }

    public void releaseCall(String callId) {
        end(callId, 0);
    }

    public void sendDTMF(String callId, final char dtmf) {
        final Call call;
        synchronized (this) {
            call = mCalls.get(callId);
            if (call == null || call.state != ECCallState.ECCALL_ANSWERED) {
                return;
            }
        }
        ECDevice.callback(new Runnable() {
            @Override
            public void run() {
                if (call.callerListener != null) {
                    call.callerListener.onDtmf(call.callId, dtmf);
                }
            }
        });
    }

    // ------------------------------------------------------------------ used by ECDevice

    static String newCallId() {
        return "call" + System.currentTimeMillis() + "-" + sCallSeq.incrementAndGet();
    }

    /** 登记一通打进来的电话，正在响铃 */
    synchronized void addIncoming(String callId, CallerListener callerListener) {
        Call call = new Call(callId, callerListener);
        call.state = ECCallState.ECCALL_ALERTING;
        mCalls.put(callId, call);
    }

    /** 主叫挂断 */
    boolean hangUpByCaller(String callId) {
        synchronized (this) {
            if (mCalls.remove(callId) == null) {
                return false;
            }
        }
        report(callId, ECCallState.ECCALL_RELEASED, 0);
        return true;
    }

    /** 结束所有通话（注销时），告诉各主叫 */
    void endAll() {
        String[] ids;
        synchronized (this) {
            ids = mCalls.keySet().toArray(new String[0]);
        }
        for (String id : ids) {
            end(id, 0);
        }
    }

    private void end(String callId, final int reason) {
        final Call call;
        synchronized (this) {
            call = callId == null ? null : mCalls.remove(callId);
        }
        if (call == null) {
            return;
        }
        ECDevice.callback(new Runnable() {
            @Override
            public void run() {
                if (call.callerListener != null) {
                    call.callerListener.onReleased(call.callId, reason);
                }
            }
        });
    }

    private void report(final String callId, final ECCallState state, final int reason) {
        ECDevice.callback(new Runnable() {
            @Override
            public void run() {
                OnVoIPListener listener = mListener;
                if (listener != null) {
                    VoIPCall voipCall = new VoIPCall();
                    voipCall.callId = callId;
                    voipCall.callState = state;
                    voipCall.reason = reason;
                    listener.onCallEvents(voipCall);
                }
            }
        });
    }
}
