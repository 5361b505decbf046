/*
 * Keeps the outcome of each IM setup step as mutable state on enum constants, so every caller
 * shares one result per step. Steps record outcomes through succ or failed, are read with
 * getResult and isExec, and resetImStatus returns all six to unexecuted.
 */
package com.evtetec.smarthome.me;

public class IMMessage {

    public static enum IM_STATUS {

        IM_GET_TOKEN,
        IM_INIT,
        IM_LOGIN,
        IM_LOAD_SERVICE,
        IM_LOAD_RECOMMEND,
        IM_ASYNC_MESSAGE_AND_PROFILE;

        /**
         * Starts at 0, equal to IM_UN_EXECUTE, so a fresh step counts as not executed.
         */
        int execResult;
        int errorCode = -1;
        String errorMsg = "";

        Object data = null;

        public IM_STATUS succ() {
            this.execResult = IM_EXECUTE_SUCC;
            return IM_STATUS.this;
        }

        public IM_STATUS failed() {
            this.execResult = IM_EXECUTE_FAILED;
            return IM_STATUS.this;
        }

        /**
         * Only this overload records error details; failed() keeps any earlier errorCode and
         * errorMsg.
         */
        public IM_STATUS failed(int errorCode, String errorMsg) {
            this.execResult = IM_EXECUTE_FAILED;
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
            return IM_STATUS.this;
        }

        public boolean getResult() {
            return this.execResult == IM_EXECUTE_SUCC;
        }

        /**
         * True after either succ or failed; getResult alone cannot tell unexecuted from failed.
         */
        public boolean isExec() {
            return this.execResult != IM_UN_EXECUTE;
        }

        protected void reset() {
            this.errorCode = -1;
            this.errorMsg = "";
            this.execResult = IM_UN_EXECUTE;
        }
    }

    private final static int IM_UN_EXECUTE = 0;
    private final static int IM_EXECUTE_SUCC = 1;
    private final static int IM_EXECUTE_FAILED = 2;

    //重置im初始化结果
    public static void resetImStatus() {
        IM_STATUS.IM_GET_TOKEN.reset();
        IM_STATUS.IM_INIT.reset();
        IM_STATUS.IM_LOGIN.reset();
        IM_STATUS.IM_LOAD_SERVICE.reset();
        IM_STATUS.IM_LOAD_RECOMMEND.reset();
        IM_STATUS.IM_ASYNC_MESSAGE_AND_PROFILE.reset();
    }
}
