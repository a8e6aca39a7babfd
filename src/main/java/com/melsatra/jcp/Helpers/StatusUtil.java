/*
 * Groups enums that name the outcomes of status checks and actions; they carry only constants,
 * with no fields or methods.
 */
package com.melsatra.jcp.Helpers;

public class StatusUtil {
    /**
     * Several enums reuse names such as ERROR and TIME_OUT, but each is its own type, so a
     * constant must be qualified by its enum.
     */
    public enum ONLINE_STATUS {ONLINE, OFFLINE, ERROR}

    public enum SUB_STATUS {ACTIVE, ACTIVE_END, PAST_DUE, NONE, LOGIN_REQUIRE, ERROR}

    public enum ADS_STATUS {LOADED, CLOSED, ERROR}

    public enum SUB_ACTION {IN_PROGRESS, DONE, LOGIN_REQUIRE, ERROR, TIME_OUT}

    public enum COUPON_ACTION {INVALID, VALID, LOGIN_REQUIRE, ERROR, TIME_OUT}

    public enum ADS_ACTION {DONE, NO_DATA, ERROR, TIME_OUT, OFFLINE}

    public enum MSG_RESULT {DONE, FAILED}

    public enum MSG_ACTION {DONE, NO_DATA, ERROR, TIME_OUT, OFFLINE}

    public enum PAYMENT_STATUS {INVALID, DONE, ERROR, INVALID_COUPON, TIME_OUT}

    public enum SUB_CHECK {EXIST, NONE, IN_PROGRESS, LOGIN_REQUIRE, ERROR, TIME_OUT}

    public enum PROGRESS_CHECK {NONE, IN_PROGRESS, LOGIN_REQUIRE, ERROR, TIME_OUT}

    public enum EMAIL_CHECK {GOOGLE_EXIST, EMAIL_EXIST, VALID}

}
