/*
 * Holds static constants only. ip is the server base with a trailing slash guaranteed, and each
 * endpoint constant appends a relative api path to it. Changing the server therefore means setting
 * the property before this class initialises. The three int arrays map list positions to drawable
 * and string resources.
 */
package com.cytalia.cytalia.util;

import com.cytalia.cytalia.R;

/**
 * Server addresses and the user-centre/bank resource tables.
 * The base address is the system property "cytalia.server" (default the local stand-in
 * server, stubs/server); every URL is computed from it at class load, none is inlined.
 */
public class Default {
    /**
     * Read once during class initialisation, so later changes to the property have no effect on
     * any constant here.
     */
    public static final String ip = base(System.getProperty("cytalia.server", "http://127.0.0.1:8080/"));

    private static String base(String s) {
        // Appends one slash when the value lacks it and returns a value already ending in a slash
        // as is, so the relative paths below join without a missing separator.
        return s.endsWith("/") ? s : s + "/";
    }

    /**
     * Static fields initialise in textual order, so these concatenations see ip already set. Each
     * constant is the base followed by a fixed path with no leading slash.
     */
    public static final String mFirstPageUrl = ip + "api/firstpage";
    public static final String mProjectList = ip + "api/projects";
    public static final String mCompanyInvestDetail = ip + "api/projectdetail";
    public static final String mDebentureDebDetail = ip + "api/debenturedetail";
    public static final String mCompanyInvestRecords = ip + "api/investrecords";
    public static final String MONTH_PROFIT_INVEST_DETAIL = ip + "api/monthprofitdetail";
    public static final String REPAYMENT_RECORD = ip + "api/repayments";
    public static final String CHECK_FINANCING_INVESTMENT = ip + "api/checkinvest";
    public static final String PAY_FINANCING_INVESTMENT = ip + "api/payinvest";

    public static final String sendCodeUrl = ip + "api/sendcode";
    public static final String checkCodeUrl = ip + "api/checkcode";
    public static final String addUserUrl = ip + "api/register";
    public static final String mBindingPhone = ip + "api/bindphone";
    public static final String loginUserUrl = ip + "api/login";
    public static final String retrievePasswordUrl = ip + "api/retrievepassword";
    public static final String retrievePasswordCheckCodeUrl = ip + "api/retrievecheckcode";
    public static final String FIND_CHANGE_PASSWORD = ip + "api/findchangepassword";

    public static final String mUserCenterFirst = ip + "api/usercenter";
    public static final String mCountManager = ip + "api/account";
    public static final String FIRST_BINDINGEMAIL = ip + "api/bindemail";
    public static final String CHANGE_EMAIL = ip + "api/changeemail";
    public static final String SETPAYPASSWORD = ip + "api/setpaypassword";
    public static final String UPLOAD_HEAD = ip + "api/uploadhead";
    public static final String REAL_NAME_PROVE = ip + "api/realname";
    public static final String PROPERTY_TOTAL = ip + "api/propertytotal";

    /**
     * These paths rely on the trailing slash from base just like the others. Only the part after
     * the api prefix differs between constants.
     */
    public static final String mMessageList = ip + "api/messages";
    public static final String mReadMessage = ip + "api/readmessage";
    public static final String mDeleteMessage = ip + "api/deletemessage";

    public static final String TRANSACTION_RECORDS = ip + "api/traderecords";
    public static final String mTotalAward = ip + "api/totalaward";
    public static final String mCouponsList = ip + "api/coupons";
    public static final String mIntegralList = ip + "api/integrals";

    public static final String BANKLIST_BACK = ip + "api/banktypes";
    public static final String ADD_BANKCARD = ip + "api/addbankcard";
    public static final String BANK_CARD_LIST = ip + "api/bankcards";
    public static final String WITHDRAW = ip + "api/withdraw";
    public static final String RECHARGE_GETMCHNTCD = ip + "api/recharge";
    public static final String RECHARGE_CALLBANKURL = ip + "api/rechargecallback";

    public static final String INVEST_AWARD = ip + "api/investaward";
    public static final String FLEXIBLE_INVEST = ip + "api/flexible";
    public static final String PARTNER_LIST = ip + "api/partners";
    public static final String COMMENT_LIST = ip + "api/comments";

    /** Row backgrounds of a user's bank cards, indexed by bank code - 1 (codes 1..5). */
    public static final int[] bankIcon = {R.drawable.bank_1, R.drawable.bank_2, R.drawable.bank_3,
            R.drawable.bank_4, R.drawable.bank_5};

    /**
     * Eight icons in the same order as the eight strings of userInfoTextResources. Index i of one
     * goes with index i of the other, so both arrays must keep equal length and order.
     */
    public static final int[] userInfoImgResources = {R.drawable.user_info_1, R.drawable.user_info_2,
            R.drawable.user_info_3, R.drawable.user_info_4, R.drawable.user_info_5,
            R.drawable.user_info_6, R.drawable.user_info_7, R.drawable.user_info_8};

    /** Texts 账户管理, 交易记录, 资产统计, 奖励管理, 消息管理, 查看更多, 我要充值, 我要提现 (UserInfoFragment dispatches on them). */
    public static final int[] userInfoTextResources = {R.string.user_info_1, R.string.user_info_2,
            R.string.user_info_3, R.string.user_info_4, R.string.user_info_5,
            R.string.user_info_6, R.string.user_info_7, R.string.user_info_8};
}
