/*
 * Shared constants for the teacher app: request codes for returning activities, grade,
 * class-status and agent-type codes, length and paging limits, file extensions, intent-extra and
 * preference keys, and the header and algorithm names for signing API requests. Every member is
 * static, so callers read values straight from the class without creating an instance.
 */
package com.talrorel.teacher.talrorel.common;

import java.util.Arrays;
import java.util.List;

/**
 * @description：一些常量字段
 */
public class Constant {

    public static final String TAG = "Channel Agent";

    public static final String API_KEY = "API_KEY_TEACHER";

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * These three request codes differ from each other, so comparing a returned code against them
     * matches at most one.
     */
    public static final int CODE_GALLERY_REQUEST = 7;
    public static final int CODE_CAMERA_REQUEST = 9;
    public static final int CODE_RESULT_REQUEST = 8;

    /**
     * A second set of request codes, 0 to 3. None of them collide with 7, 8 or 9 above, so codes
     * from both sets can be checked in one switch.
     */
    public static final int IMAGE_REQUEST_CODE = 0;
    public static final int CAMERA_REQUEST_CODE = 1;
    public static final int RESULT_REQUEST_CODE = 2;
    public static final int SELECT_PIC_KITKAT = 3;

    //option活动返回参数
    public static final int INPUT_COURSE_NAME = 1000;
    /**
     * The option-input codes start at 1000, above every other request code in this class (the
     * highest elsewhere is 101), so they cannot be mistaken for the 0–3 or 7–9 codes.
     */
    public static final int INPUT_COURSE_INTRO = 1001;
    public static final int INPUT_CLASS_NAME = 1002;
    public static final int INPUT_CLASS_INTRO = 1003;
    public static final int INPUT_FOR_CROWD = 1004;

    /**
     * The tens digit gives the school stage and the units digit the year within it: primary 1–6,
     * junior 11–13, senior 21–23 and university 31–34. For example, the second senior year is 20 +
     * 2 = 22.
     */
    public static final int GRADE_PRIMARY_1 = 1;
    public static final int GRADE_PRIMARY_2 = 2;
    public static final int GRADE_PRIMARY_3 = 3;
    public static final int GRADE_PRIMARY_4 = 4;
    public static final int GRADE_PRIMARY_5 = 5;
    public static final int GRADE_PRIMARY_6 = 6;
    public static final int GRADE_JUNIOR_1 = 11;
    public static final int GRADE_JUNIOR_2 = 12;
    public static final int GRADE_JUNIOR_3 = 13;
    public static final int GRADE_SENIOR_1 = 21;
    public static final int GRADE_SENIOR_2 = 22;
    public static final int GRADE_SENIOR_3 = 23;
    public static final int FRESHMAN = 31;
    public static final int SOPHOMORE = 32;
    public static final int JUNIOR = 33;
    public static final int SENIOR = 34;

    public static final String FAQ_DIR = "faq";

    public static final int PREVIEW_FAQ_ADD = 0;
    public static final int PREVIEW_FAQ_CLASS = 1;

    /**
     * Colors are packed ARGB ints. The leading 0xff byte means fully opaque, so the start color is
     * an opaque light gray and the end color below is opaque black.
     */
    public static int APP_BG_START_COLOR = 0xffebebeb;

    public static final int APP_BG_END_COLOR = 0xff000000;

    public static final int MAX_FAQ_TITLE_LENGTH = 30;

    public static final int MAX_NAME_LENGTH = 15;

    public static final int MAX_INTRO_LENGTH = 200;

    public static final int MAX_PAGE_SIZE = 15;

    public static final int NETWORK_CLASS = 1;
    public static final int ONLINE_LESSON = 2;

    /**
     * Class status codes are consecutive from 1 to 6, with deletion as the last value.
     */
    public static final int CLASS_STATUS_READY = 1;
    public static final int CLASS_STATUS_RECRUIT = 2;
    public static final int CLASS_STATUS_PROGRESS = 3;
    public static final int CLASS_STATUS_FINISH = 4;
    public static final int CLASS_STATUS_END = 5;
    public static final int CLASS_STATUS_DELETE =  6;

    public static final int ACTION_PULL_DOWN = 1;
    public static final int ACTION_PULL_UP = 2;

    /**
     * 60 * 1000 = 60000, which is one minute when read as milliseconds.
     */
    public static final int TIME_OUT = 60 * 1000;

    public static final int REQUEST_ALL = 0;
    public static final int REQUEST_IN_PROGRESS = 1;
    public static final int BOOKTYPE = 2;

    /**
     * Agent types are consecutive from 0 (platform) to 5 (broker).
     */
    public static final int AGENT_TYPE_PLATFORM = 0;
    public static final int AGENT_TYPE_PROVINCE = 1;
    public static final int AGENT_TYPE_CITY = 2;
    public static final int AGENT_TYPE_VC = 3;
    public static final int AGENT_TYPE_ANGEL = 4;
    public static final int AGENT_TYPE_BROKER = 5;

    public static final int CHARGE_FREE = 0;
    public static final int CHARGE_NOT_FREE = 1;

    public static final int ALL_MY_FAQ = 0;
    public static final int CLASS_FAQ = 1;

    public static final int CHARGE_MIN_PRICE = 5;

    /**
     * Each extension includes its leading dot, so it can be appended directly to a base file name.
     */
    public static final String MP4 = ".mp4";
    public static final String AAC = ".aac";
    public static final String JPG = ".jpg";

    public static final String INTENT_FLAG="intent_flag";
    public static final String INTENT_MAX_NUM = "intent_max_num";
    public static final String INTENT_ADD_QUESTION = "intent_add_question";
    public static final String INTENT_ADD_ANSWER = "intent_add_answer";

    public static final String KEY_LOGIN_MAP1 = "key_loginmap";

    public static final int VLDOPERATION_REGISTER = 1;//注册登录
    public static final int VLDOPERATION_FORGET_PWD = 2;//修改密码
    public static final int VLDOPERATION_APPLY_CASH = 3;//提现

    public static final int REFUND_TYPE_ANYTIME = 1;
    public static final int REFUND_TYPE_FIRST_FREE = 2;
    public static final int REFUND_TYPE_ALL = 3;

    public static final String KEY_ACCOUNT = "key_account";
    public static final String KEY_PASSWORD = "key_password";
    public static final String KEY_AUTO_LOGIN = "key_auto_login";
    public static final String KEY_SAVE_USERNAME="key_saveUsername";
    public static final String KEY_APPRVAL_RESULT="key_approvalResult";
    public static final String KEY_SUPAGENT_INFO="key_subAgentInfo";
    public static final String KEY_BACK_TO_ACCOUNT="key_backtoAccount";

    public static final int VENDER_VWESION = 28;

    public static final int FIRST_LOGIN_ACTIVITY = 101;

    //注册状态
    public static final int REGISTER_REFISTED = 0;
    /**
     * Registration states run in steps from 0 to 4: create the account, improve the info, bind the
     * payment account, then wait for approval.
     */
    public static final int REGISTER_CREATE_ACCOUNT = 1;
    public static final int REGISTER_IMPROVE_INFO = 2;
    public static final int REGISTER_BINDING_ALIPAY = 3;
    public static final int REGISTER_APPROVING = 4;

    /**
     * 关注和粉丝
     */
    public static final int ATTENTION_FOLLOW = 0;
    public static final int ATTENTION_FOLLOWER = 0;
    public static final int SOURCE =3;
    public static final int SUBJECT =1;
    public static final int REASON =4;

    /**
     * A relative path, so callers must resolve it against some storage root before using it.
     */
    public static final String APP_ROOT_DIR = "Talrorel/teacher";

    public static final String PREF_NETWORK_KEY = "pref_network_key";

    public static final String BASE_URL = "http://api2.edu-app.example/edu_api";

    public static final String KEY_NETWORK_VERSION = "key_networkversion";

    public static final String IS_FORCE_UPDATE = "isForceUpdate";

    public static final String SERVICE_PROTOCOL_URL = "http://www.edu-app.example/m/sla.html";

    /**
     * Key words for sign
     */
    public static final String SIGNATURE_KEY = "API_PRIVATE_KEY_RSA";
    /**
     * Header names used when a request is signed. SIGNATURE_KEYWORDS lists the apikey and
     * timestamp headers, in that order.
     */
    public static final String APIKEY_HEADER = "apikey";
    public static final String SIGNATURE_HEADER = "signature";
    public static final String TIMESTAMP_HEADER = "timestamp";
    /**
     * RSA names the key algorithm, and SHA1WithRSA is the standard Java name for a signature that
     * hashes with SHA-1 and signs with RSA.
     */
    public static final String ALGORITHM = "RSA";
    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * Arrays.asList returns a fixed-size list, so calling add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final List<String> SIGNATURE_KEYWORDS = Arrays.asList(APIKEY_HEADER, TIMESTAMP_HEADER);

    /** 是否是第一次启动这个app */
    public static final String KEY_IS_FIRST_LOGIN = "key_is_first_login";
}
