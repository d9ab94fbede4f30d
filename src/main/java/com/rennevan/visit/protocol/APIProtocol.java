/*
 * Gathers the app's server addresses as string constants: a few base addresses, plus a long list
 * of endpoint addresses. Each endpoint is one of those bases followed by a fixed path. Internal
 * endpoints are built on TEST_SERVER, and the block marked as publicly announced interfaces is
 * built on TEST_SERVER_PUBLIC. Apart from the bases, only IMG_EXAMPLE_URL is a complete literal.
 * Every value is a compile-time constant, so Java copies it into each class that reads it, and an
 * edit here reaches those classes only when they are recompiled. Some names resolve to the same
 * address, such as USER_INFO and USER_DETAIL_URL, or MQTT_STARTP2P_URL and MQTT_P2P_START_URL, so
 * a path change must be made in each of them.
 */
package com.rennevan.visit.protocol;

/**
 * Holds only static final fields and no methods, so none of its values change at runtime. Because
 * every field is a constant variable, reading one does not even trigger initialization of this
 * class. Related endpoints sit next to each other and share a path prefix, such as the '/mqtt/',
 * '/wzd/registration/' or '/mbl/patient/bl/' groups, which helps locate the siblings of an
 * endpoint when a server path moves. The bases end without a slash and every appended path begins
 * with one, and new entries keep that pattern.
 */
public class APIProtocol {
	
	/**
	 * First of four server-selection flags declared together; it is false. Checked one by one,
	 * exactly one of the four is true: DEBUG_TEST_SERVER. No address in this class reads these
	 * flags. The endpoint strings are fixed by concatenation with the base constants, so flipping
	 * a flag by itself changes none of the URLs defined below.
	 */
	public static final boolean DEBUG_ONLINE_SERVER = false;
	/**
	 * Also false. Like every field here it is a compile-time constant, so its value is copied into
	 * each class that reads it. After a change here, those readers must be rebuilt before they see
	 * the new value.
	 */
	public static final boolean DEBUG_DEV_SERVER = false;
	
	/**
	 * The only one of the four server flags set to true. Its name lines up with the TEST_SERVER
	 * base that the endpoints use, but the link is by name only: TEST_SERVER is assigned straight
	 * from REST_URL_TEST and does not consult this flag.
	 */
	public static final boolean DEBUG_TEST_SERVER = true;
	
	/**
	 * False, like DEBUG_ONLINE_SERVER and DEBUG_DEV_SERVER. Nothing in this class enforces that
	 * only one of the four is true, so setting this one as well would leave two flags true at once
	 * without any error.
	 */
	public static final boolean DEBUG_PREV_SERVER = false;
	
	/**是否切换服务器地址**/
	public static final boolean SERVER_ADDRESS_SWITCH = false;
	
	/**
	 * A plain key string, not an address. It carries no base and no path, unlike the endpoint
	 * constants further down. Its value is the lowercase text 'cmd', and Java string comparison is
	 * case-sensitive, so 'Cmd' would count as a different key.
	 */
	public final static String CMD = "cmd";
	/**
	 * Holds the text 'param'. It is named as a partner of CMD, but the two values are independent
	 * constants, and changing one leaves the other as it is.
	 */
	public final static String PARAM = "param";
	
	/**
	 * The only constant with the CMD_ prefix. Its value is a bare command name without slashes or
	 * a base address, so it is not a requestable address the way the *_URL constants are.
	 */
	public static final String CMD_PUSH_GET = "getPushSetting";

	/**
	 * Another key string with the PARAM_ prefix. Its value mixes cases ('fileName'), and since
	 * Java compares strings case-sensitively, 'filename' would not match it.
	 */
	public final static String PARAM_FILENAME = "fileName";
	/**
	 * Base address for the internal API, made of scheme, host and port with no trailing slash.
	 * Every path appended to it therefore starts with '/'. For example, GET_PUB_KEY becomes this
	 * value followed by '/pub/sylla/mapi/pubkey'. A trailing slash added here would produce a
	 * double slash in every endpoint built on TEST_SERVER.
	 */
	public static final String REST_URL_TEST = "http://zb.appserver.example:8080";
	/**
	 * A second internal base of the same shape: scheme, host and port, with no trailing slash.
	 * TEST_SERVER is assigned from REST_URL_TEST, not from this value, so none of the endpoint
	 * constants in this class contain it. It takes effect only where code names it directly.
	 */
	public static final String REST_URL_ONLINE = "http://10.1239.207.49:8080";
	/**
	 * The single point that decides which internal base the endpoints use, since nearly every
	 * constant below is TEST_SERVER plus a path. If this alias were assigned from REST_URL_ONLINE
	 * instead, all of those endpoints would move at once. IMG_EXAMPLE_URL, which is a complete
	 * literal, and the TEST_SERVER_PUBLIC block would stay as they are.
	 */
	public static final String TEST_SERVER = REST_URL_TEST;
	/**
	 * Base address for the publicly announced endpoints, again ending without a slash. It names a
	 * different host from REST_URL_TEST, so the internal and public endpoint groups can point at
	 * different servers.
	 */
	public static final String PUBLIC_URL_TEST = "http://api.appserver.example:8080";
	/**
	 * Alias used by the block after the marker for publicly announced interfaces, from
	 * USER_BASE_INFO_URL through TIJ_PUBKEY_URL. Those paths go through '/pub/sylla/api/', except
	 * TIJ_PUBKEY_URL, which uses '/pub/sylla/tij/'. Changing this alias moves only that block.
	 * ALI_PUSH_UPLOAD_DEVICE_ID is declared after the block but still uses TEST_SERVER.
	 */
	public static final String TEST_SERVER_PUBLIC = PUBLIC_URL_TEST;
	
	
	/** 医院列表url **/
	public static final String GET_HOSPOITAL_LIST = TEST_SERVER
			+ "/pub/sylla/mapi/hospital/list";

	/** 科室列表url **/
	public static final String GET_DEPARTMENT_LIST = TEST_SERVER
			+ "/pub/sylla/mapi/department/list";

	/** 病症列表url **/
	public static final String GET_DISEASE_LIST = TEST_SERVER
			+ "/pub/sylla/mapi/disease/list";

	/** 获取公钥数据url **/
	public static final String GET_PUB_KEY = TEST_SERVER
			+ "/pub/sylla/mapi/pubkey";

	/** 登录url **/
	public static final String LOGIN = TEST_SERVER
			+ "/pub/sylla/mapi/login/login";
	
	/** 获取用户信息 **/
	public static final String USER_INFO = TEST_SERVER
			+ "/pub/sylla/muser/info";

	/** 患者注册url **/
	public static final String PATIENT_REGISTER = TEST_SERVER
			+ "/pub/sylla/mapi/register/register";

	/** 医生注册url **/
	public static final String DOCTOR_REGISTER = TEST_SERVER
			+ "/pub/sylla/mapi/doctor/register";

	/** 请求关注我列表url **/
	public static final String FM_LIST = TEST_SERVER + "/pub/sylla/mfm/fm/list";

	/** 用户提交的问题列表url **/
	public static final String QUSTION_LIST = TEST_SERVER
			+ "/pub/sylla/mfm/question/list";
	/** 用户回复答案列表 **/
	public static final String ANSWER = TEST_SERVER + "/pub/sylla/mfm/answer";

	/** 用于查看注册手机是否重复已注册 **/
	public static final String VALIDATE = TEST_SERVER + "/pub/sylla/mapi/validate";

	/** 搜索名医信息 **/
	public static final String DOCTOR_LIST = TEST_SERVER
			+ "/pub/sylla/mfm/doctor/list";
	/**
	 * 
	 * 图片获取地址
	 * 
	 */
	public static final String MAP_URL = TEST_SERVER + "/pub/sylla/mapi/img";
	/** 上传头像地址 **/
	public static final String AVATAR_UPLOAD_URL = TEST_SERVER
			+ "/pub/sylla/muser/portrait/upload";
	/** 示例图片地址 **/
	public static final String IMG_EXAMPLE_URL = "http://data.appserver.example:8080/pub/sylla/mapi/img?id=20db05eee3dd40d0e7b428ec80af7266";

	/** 摇一摇点列表 **/
	public static final String SHAKEPOINT_LIST = TEST_SERVER
			+ "/pub/sylla/mfm/shakepoint/list";
	/** 添加摇一摇点 **/
	public static final String SHAKEPOINT_ADD = TEST_SERVER
			+ "/pub/sylla/mfm/shakepoint/add";

	/** 删除摇一摇点 **/
	public static final String SHAKEPOINT_DEL = TEST_SERVER
			+ "/pub/sylla/mfm/shakepoint/del";

	/** 更新摇一摇点 **/
	public static final String SHAKEPOINT_UPDATE = TEST_SERVER
			+ "/pub/sylla/mfm/shakepoint/update";

	/** 跟随我--答案回复 **/
	public static final String FLLOW_ME_ANSWER_IMGS_URL = TEST_SERVER
			+ "/pub/sylla/mfm/answer/img";

	/** 获取随诊详情 **/
	public static final String DO_GET_FM_TYPE_DETAIL = TEST_SERVER
			+ "/pub/sylla/mfm/fm/type/detail";

	/** 随诊列表 **/
	public static final String DO_GET_FM_TYPE_LIST = TEST_SERVER
			+ "/pub/sylla/mfm/fm/type/list";

	/** 评价列表url **/
	public static final String COMMENT_LIST = TEST_SERVER
			+ "/pub/sylla/mfm/topic/detail/comment/list";

	/** 评论添加url **/
	public static final String COMMENT_ADD = TEST_SERVER
			+ "/pub/sylla/mfm/topic/detail/comment/add";
	
	/**
	 * Lists topic details. Its path shares the '/mfm/topic/detail' prefix with COMMENT_LIST and
	 * COMMENT_ADD just above, with the three constants that follow, and with
	 * GET_TOPIC_SIGNAL_DETAIL further down. A server-side change to that prefix has to be carried
	 * into all of them.
	 */
	public static final String DO_GET_TOPIC_DETAIL_LIST = TEST_SERVER
			+ "/pub/sylla/mfm/topic/detail/list";
	
	/**
	 * The same path as DO_GET_TOPIC_DETAIL_LIST with '/self' appended. They are separate endpoints
	 * even though one address is a prefix of the other. Any check that matches addresses by prefix
	 * against DO_GET_TOPIC_DETAIL_LIST would also match this one.
	 */
	public static final String DO_GET_TOPIC_DETAIL_LIST_SELF = TEST_SERVER
			+ "/pub/sylla/mfm/topic/detail/list/self";
	
	/**
	 * Adds a topic detail. Its path ends in '/add' directly under '/topic/detail', parallel to
	 * COMMENT_ADD, which ends in '/add' one level deeper under '/topic/detail/comment'.
	 */
	public static final String TOPIC_ADD = TEST_SERVER
			+ "/pub/sylla/mfm/topic/detail/add";

	/**
	 * Last of the topic detail group. The path ends at 'praise' with no trailing slash, unlike
	 * SS_VOICE_DOWNLOAD_URL, whose path ends in '/file/' so that a name can be appended to it.
	 */
	public static final String DO_ADD_TOPIC_DETAIL_PRAISE = TEST_SERVER
			+ "/pub/sylla/mfm/topic/detail/praise";
	/**获取认证信息**/
	public static final String USER_AUTH_GET = TEST_SERVER
			+"/pub/sylla/mfm/registration/user/basic/detail";
	/**证件类型获取**/
	public static final String ID_TYPE_GET = TEST_SERVER
			+"/pub/sylla/mfm/registration/certype/list";
	/**保存用户资料**/
	public static final String REGISTRATION_PERSON_INFO = TEST_SERVER
			+"/pub/sylla/mfm/registration/user/basic/add";
	
	/**预约挂号详情**/
	public static final String REGISTRATION_TIME_INFO = TEST_SERVER
			+"/pub/sylla/mfm/registration/doc/disgh/list";
	
	/**获取所有通知**/
	public static final String GET_NOTICE_ALL_LIST = TEST_SERVER
			+"/pub/sylla/mfm/notice/all/list";
	
	/**添加病历**/
	public static final String DOC_ADD_MCASE = TEST_SERVER
			+"/pub/sylla/mfm/registration/user/mcase/add";
	
	
	/**预约信号详情**/
	public static final String GET_TOPIC_SIGNAL_DETAIL = TEST_SERVER
			+"/pub/sylla/mfm/topic/detail/signal";
	/**预约挂号认证信息**/
	public static final String NOTI_REGISTRATION_INFO = TEST_SERVER
			+"/pub/sylla/mfm/registration/user/basic/detail";
	
	/**获取挂号信息详情**/
	
	public static final String PATIENT_GH_SIGNAL_DETAIL = TEST_SERVER
			+"/pub/sylla/mfm/registration/mcase/detail/signal";
	
	/**获取随诊列表-推荐**/
	
	public static final String DO_GET_TOPIC_ADLIST = TEST_SERVER
			+"/pub/sylla/mfm/topic/ad/list";
	/**关注我未读信息**/
	public static final String DO_GET_NOTICE_UNREAD_COUNT = TEST_SERVER
			+"/pub/sylla/mfm/notice/unread/count";
	
	/**关注未读更新标志**/
	public static final String DO_GET_NOTICE_UNREAD_UPDATE = TEST_SERVER
			+"/pub/sylla/mfm/notice/unread/update";
	/**健康评论列表**/
	public static final String DO_GET_TOPIC_OPERATION_LIST = TEST_SERVER
			+"/pub/sylla/mfm/topic/opration/list";
	/**获取挂号列表**/
	public static final String REGISTRATION_RECORD_LIST = TEST_SERVER
			+"/pub/sylla/mfm/registration/mcase/detail/list";
	/**医生职称列表**/
	public static final String DOCPOSITION_LIST = TEST_SERVER
			+"/pub/sylla/mapi/docposition/list";
	
	
	/**症状一级标签列表**/
	public static final String SYMPTOM_POSITION_LIST = TEST_SERVER
			+"/pub/sylla/mfm/symptom/kind/list";
	/**病症详情分类**/
	public static final String SYMPTOM_DETAIL_LIST = TEST_SERVER
			+"/pub/sylla/mfm/symptom/detail/list";
	/**找回密码**/
	public static final String PWD_RESET = TEST_SERVER
			+"/pub/sylla/mapi/fpwd/pwd/reset";
	
	/**医生找回密码**/
	public static final String RESET_PWD_DOC_URL = TEST_SERVER
			+"/pub/sylla/mapi/fpwd/doc/pwd/reset";
	
	/**用户反馈**/
	public static final String DO_ADD_USER_FEEDBACK = TEST_SERVER
			+"/pub/sylla/muser/feedback/add";
	
	/**问答表-prelist**/
	public static final String PATIENT_GH_QUSTION_LIST = TEST_SERVER
			+"/pub/sylla/mfm/registration/mcase/question/list";
	
	/**医生移动端病历首张图片**/
	public static final String DOC_LIST_MCASE_FIRST_IMG_URL = TEST_SERVER
			+"/pub/sylla/mfm/registration/user/mcase/img/first/list";
	
	
	/**添加病历首张图片**/
	public static final String DOC_ADD_MCASE_FIRST_IMG_URL = TEST_SERVER
			+"/pub/sylla/mfm/registration/user/mcase/img/first/add";
	
	/**获取用户挂号人数**/
	public static final String DOC_GH_GET_USER_GHCOUNT = TEST_SERVER
			+"/pub/sylla/mfm/registration/user/gh/count";
	
	/**添加挂号回答**/
	public static final String PATIENT_GH_ANSWER_URL = TEST_SERVER
			+"/pub/sylla/mfm/registration/mcase/answer";
	
	/**挂号问答prelist第一条数据**/
	public static final String PATIENT_GH_SIGNAL_QUSTION_DETAIL = TEST_SERVER
			+"/pub/sylla/mfm/registration/mcase/signal/question/detail";
	
	
	/**取消悬赏**/
	public static final String PATIENT_CANCEL_GH_URL = TEST_SERVER
			+"/pub/sylla/wfm/registration/usercase/cancel";

	
	/** 版本更新检测 **/
	public static final String UPDATE_CHECK = TEST_SERVER
			+ "/pub/sylla/mapi/version/check";
	
	/**
	 * Sits under '/mfm/version/update'. It differs from UPDATE_CHECK, which is under
	 * '/mapi/version/check', and from UPDATE_URL, which points at '/mapi/file/android'. The three
	 * differ in both the service segment and the final part, so none can be derived from another
	 * by swapping one word.
	 */
	public static final String VERSION_UPDATE = TEST_SERVER
			+ "/pub/sylla/mfm/version/update";
	/** cid更新检测 **/
	public static final String CID_UPDATE = TEST_SERVER
			+ "/pub/sylla/mzb/android/cid";

	/** 版本下载 **/
	public static final String UPDATE_URL = TEST_SERVER
			+ "/pub/sylla/mapi/file/android";
	
	/**
	 * Its path is that of DOC_MCASE_DECRIPTION_URL with an extra '/img' segment before
	 * 'description'. It also parallels DOC_DISGH_DECRIPTION_URL, which lives under
	 * '/registration/doc/disgh' instead of '/registration/mcase'.
	 */
	public static final String DOC_GH_IMG_DESCRIPTION = TEST_SERVER
			+ "/pub/sylla/mfm/registration/mcase/img/description";
	
	/**病历验证**/
	public static final String DOC_GH_USER_CHECK = TEST_SERVER
			+ "/pub/sylla/mfm/registration/user/gh/check";
	
	/**挂号说明**/
	public static final String DOC_DISGH_DECRIPTION_URL = TEST_SERVER
			+ "/pub/sylla/mfm/registration/doc/disgh/description";
	
	/**
	 * Unlike the API constants, this one and the next two point at '.jsp' pages under
	 * '/mfm/about/' and have no '/pub/sylla' segment. They are page addresses built on the same
	 * base. Path segments such as 'servierProtocol' are part of the address and are used exactly
	 * as written.
	 */
	public static final String CONTRACT_URL = TEST_SERVER
			+ "/mfm/about/servierProtocol/contract.jsp";
	
	/**
	 * Follows the same pattern as CONTRACT_URL: the base, then '/mfm/about/', then a folder, then
	 * a '.jsp' file name.
	 */
	public static final String PRIVACY_URL = TEST_SERVER
			+ "/mfm/about/privacyPolicy/privacy.jsp";
	
	/**
	 * Last of the three '.jsp' page addresses. A change to the shared '/pub/sylla' prefix used by
	 * the API constants does not apply to these three, because they never contain it.
	 */
	public static final String COPYRIGHT_URL = TEST_SERVER
			+ "/mfm/about/copyrightInfo/copyright.jsp";

	/**获取版本信息**/
	public static final String ABOUT_US_VERSION_FUNCTION_URL = TEST_SERVER
			+ "/pub/sylla/mfm/version/function/addr";
	/**关于我们**/
	public static final String ABOUT_US_CPC_URL = TEST_SERVER
			+ "/pub/sylla/mfm/about/detail";
	
	/**
	 * Fetches the list of report kinds. DO_SUBMIT_REPORT_KIND below posts to '/mfm/report/add', so
	 * the two share only the '/mfm/report' prefix.
	 */
	public static final String GET_REPORT_KIND_LIST = TEST_SERVER
			+ "/pub/sylla/mfm/report/kind/list";
	
	/**
	 * Submits a report. Although the name mentions a kind, the path ends at '/report/add' rather
	 * than under '/report/kind', so it is not a sub-path of GET_REPORT_KIND_LIST.
	 */
	public static final String DO_SUBMIT_REPORT_KIND = TEST_SERVER
			+ "/pub/sylla/mfm/report/add";

	/**通过医生Id获取医生可以适用病历**/
	public static final String DOC_ADAPT_DIS_URL = TEST_SERVER
			+ "/pub/sylla/fdoc/adaptdis";
	
	/**病历说明**/
	public static final String DOC_MCASE_DECRIPTION_URL = TEST_SERVER
			+ "/pub/sylla/mfm/registration/mcase/description";

	/**挂号信息填写url**/
	public static final String GH_ADDINTO_DECRIPTION_URL = TEST_SERVER
			+ "/pub/sylla/mfm/registration/gh/addinfo/description";
	
	/**挂号进度url**/
	public static final String DO_GET_GHPROCESS= TEST_SERVER
			+ "/pub/sylla/mfm/registration/process/info";
	
	/**验证挂号**/
	public static final String GH_CHECK_URL = TEST_SERVER
			+ "/pub/sylla/mfm/registration/doc/disgh/check";
	
	/**我的患者**/
	public static final String DOC_MY_PATIENT_URL = TEST_SERVER
			+ "/pub/sylla/fdoc/pat/list";

	/**我的患者挂号成功列表**/
	public static final String DOC_MY_PATIENT_REGISTRATION_SUCC_URL = TEST_SERVER
			+ "/pub/sylla/mfm/doctor/patient/registration/succ/list";
	
	/**医嘱打印**/
	public static final String DOC_MY_PATIENT_REGISTRATION_RESULT_URL = TEST_SERVER
			+ "/pub/sylla/mfm/doctor/patient/registration/result";
	
	/**提交脉象**/
	public static final String DOC_ADD_MAI_URL= TEST_SERVER
			+ "/pub/sylla/mfm/doctor/patient/registration/mai/add";
	
	/**提交舌象**/
	public static final String DOC_ADD_SHE_URL= TEST_SERVER
			+ "/pub/sylla/mfm/doctor/patient/registration/she/add";
	
	/**提交药方**/
	public static final String DOC_ADD_YF_URL= TEST_SERVER
			+ "/pub/sylla/mfm/doctor/patient/registration/yf/add";
	
	/**药方搜索**/
	public static final String DOC_GET_YF_SEARCH_URL= TEST_SERVER
			+ "/pub/sylla/mfm/doctor/patient/registration/yf/daquan";
	
	/**获取公告**/
	public static final String DO_GET_ANNOUCEMENT_CHECK= TEST_SERVER
			+ "/pub/sylla/mfm/annoucement/check";
	
	/**关闭公告**/
	public static final String DO_POST_ANNOUCEMENT_CLOSE= TEST_SERVER
			+ "/pub/sylla/mfm/annoucement/close";
	/**
	 * 搜索医生
	 */
	public static final String DOC_SEARCH_URL= TEST_SERVER
			+ "/pub/sylla/mfm/doc/search";
	
	/**获取所有团队**/
	public static final String DOC_TEAM_LIST = TEST_SERVER
			+ "/pub/sylla/mapi/docteam/list";
	
	/**更新团队**/
	public static final String DOC_TEAM_UPDATE_URL = TEST_SERVER
			+ "/pub/sylla/mfm/team/update";
	
	/**医生专属团队**/
	public static final String DOC_TEAM_LIST_URL = TEST_SERVER
			+ "/pub/sylla/mfm/doctor/team/list";
	
	/**获取结果**/
	public static final String RESULT_PLAN_GET_URL = TEST_SERVER
			+ "/pub/sylla/mfm/plan/get";
	
	/**药物列表**/
	public static final String DOC_GET_YF_SEARCH_NEW_URL= TEST_SERVER
			+ "/pub/sylla/mcpi/med/list";
	
	/**获取中药列表**/
	public static final String DOC_GET_FYSM_LIST_URL= TEST_SERVER
			+ "/pub/sylla/mcpi/sm/list";
	
	/**获取西药列表**/
	public static final String DOC_GET_FYSJ_LIST_URL= TEST_SERVER
			+ "/pub/sylla/mcpi/sj/list";
	
	/**获取西药列表**/
	public static final String DOC_GET_FYJK_LIST_URL= TEST_SERVER
			+ "/pub/sylla/mcpi/jk/list";
	
	/**获取方药检索**/
	public static final String DOC_GET_YFJS_LIST_URL= TEST_SERVER
			+ "/pub/sylla/mcpi/js/list";
	/**保存结果**/
	public static final String RESULT_PLAN_SAVE_URL= TEST_SERVER
			+ "/pub/sylla/mfm/plan/save";
	
	/**方案数量**/
	public static final String RESULT_PLAN_HIS_NUMBER_URL= TEST_SERVER
			+ "/pub/sylla/mfm/plan/his/number";
	
	/**方案详情**/
	public static final String RESULT_PLAN_HIS_LIST_URL= TEST_SERVER
			+ "/pub/sylla/mfm/plan/his/list";

	
	/**专业知识接口**/
	public static final String KOWNLEDGE_URL= TEST_SERVER
			+ "/pub/sylla/mzb/kownledge/list";
	
	/**专业知识阅读**/
	public static final String KOWNLEDGE_READ_URL= TEST_SERVER
			+ "/pub/sylla/mfm/kownledge/read";
	
	/**专业知识点赞**/
	public static final String KOWNLEDGE_PRAISE_URL= TEST_SERVER
			+ "/pub/sylla/mfm/kownledge/praise";
	
	/**上传域Url**/
	public static final String SF_URL= TEST_SERVER
			+ "/pub/sylla/mfm/pyp/sf";
	
	/**舌象图片添加**/
	public static final String DOC_ADD_SS_IMGS_URL= TEST_SERVER
			+ "/pub/sylla/mfm/doctor/patient/registration/ss/imgs/add";

	/**舌象图片获取**/
	public static final String DOC_GET_SS_IMGS_URL= TEST_SERVER
			+ "/pub/sylla/mfm/doctor/patient/registration/ss/imgs/get";
	
	/**舌象录音添加**/
	public static final String DOC_ADD_SS_VOICE_URL= TEST_SERVER
			+ "/pub/sylla/mfm/doctor/patient/registration/ss/voice/add";
	
	/**舌象录音获取**/
	public static final String DOC_GET_SS_VOICE_URL=TEST_SERVER
			+ "/pub/sylla/mfm/doctor/patient/registration/ss/voice/get";
	
	/**舌象录音下载**/
	public static final String SS_VOICE_DOWNLOAD_URL= TEST_SERVER
			+ "/pub/sylla/mfm/file/";
	
	/**舌象录音删除**/
	public static final String SS_VOICE_DELETE_URL= TEST_SERVER
			+ "/pub/sylla/mfm/doctor/patient/registration/ss/voice/delete";
	
	/**通过disId获取所有的所有名医**/
	public static final String FAMOUS_DOC_ALL_LIST_URL = TEST_SERVER
			+ "/pub/sylla/fdoc/get/all";
	/**通过名医Id获取专属的病症**/
	public static final String FAMOUS_DOC_FP_LIST_URL = TEST_SERVER
			+ "/pub/sylla/fdoc/get/fp";
	
	/**常见病症**/
	public static final String FAMOUS_DIS_LIST_URL = TEST_SERVER
			+ "/pub/sylla/mfm/fdoc/dis/list";
	/**提交订单**/
	public static final String ALIPAY_ORDER_PT = TEST_SERVER
			+ "/pub/sylla/wzd/create";
	
	/**按类别获取订单列表**/
	public static final String ALIPAY_ORDER_CURRENT_URL = TEST_SERVER
			+ "/pub/sylla/alipay/order/list/kind";
	
	/**在线咨询列表**/
	public static final String ALIPAY_CHAT_DETAIL = TEST_SERVER
			+ "/pub/sylla/alipay/chat/detail";
	/**发送文本**/
	public static final  String ALIPAY_CHAT_TEXT_SEND_URL = TEST_SERVER
			+ "/pub/sylla/alipay/chat/text/send";
	/**图片上传**/
	public static final String ALIPAY_CHAT_IMG_SEND_URL = TEST_SERVER
			+ "/pub/sylla/alipay/chat/img/send";
	/**医师所有问诊**/
	public static final String ALIPAY_DOCTOR_QA_URL = TEST_SERVER
			+ "/pub/sylla/alipay/order/qa/all";
	
	
	/**签约医师**/
	public static final String FAMOUS_SIGNAL_URL = TEST_SERVER
			+ "/pub/sylla/fdoc/signal";
	
	/**服务中信息**/
	public static final String FAMOUS_SIGNAL_SERVICE_SIGNAL = TEST_SERVER
			+ "/pub/sylla/mfm/fdoc/service/signal/detail";
	/**支付配置获取**/
	public static final String ALIPAY_CONFIG_URL = TEST_SERVER
			+ "/pub/sylla/mapi/alipay/sysconf";
	
	/**我的购买－配图**/
	public static final String ALIPAY_PT_BUYER_ORDERLIST_URL = TEST_SERVER
			+ "/pub/sylla/alipay/pt/buyer/order/list";
	/**我的出售－配图**/
	public static final String ALIPAY_PT_SELLER_ORDERLIST_URL =TEST_SERVER
			+"/pub/sylla/alipay/pt/seller/order/list";
	
	/**新增订单－配图**/
	public static final String ALIPAY_PT_SIGNAL_ORDER_URL =TEST_SERVER
			+"/pub/sylla/alipay/pt/order/signal";

	/**支持不通过退款－配图**/
	public static final String ALIPAY_PT_ORDERTO_REFUND_URL = TEST_SERVER
			+"/pub/sylla/alipay/pt/order/refund";
	
	/**等待回复－配图**/
	public static final String ALIPAY_PT_ORDERTO_WAITING_URL = TEST_SERVER
			+"/pub/sylla/alipay/pt/order/waiting";
	
	/**添加药方**/
	public static final String TJYF_URL = TEST_SERVER
			+"/pub/sylla/mfm/yf/tj";
	
	/**获取适应病症**/
	public static final String TJYF_GXKIND_URL = TEST_SERVER
			+"/pub/sylla/mfm/yf/gx/kind";
	
	/**获取搜索药方**/
	public static final String TJYF_SEARCHKEY_URL = TEST_SERVER
			+"/pub/sylla/mcpi/yf/search/skey/list";
	
	/**根据kindId获取药方**/
	public static final String TJYF_GXKIND_SIGNAL_URL = TEST_SERVER
			+"/pub/sylla/mfm/yf/gx/signal";
	
	
	/**推荐药方**/
	public static final String TJYF_PH_URL = TEST_SERVER
			+"/pub/sylla/mfm/yf/ph";
	
	/**预约评价评分**/
	public static final String EVALUATION_ADD_URL = TEST_SERVER
			+"/pub/sylla/mfm/comment/score/add";
	
	/**天气状况**/
	public static final String ESSAYS_WEATHER_URL = TEST_SERVER
			+"/pub/sylla/mcpi/weather/list";
	/***头部文字编辑**/
	public static final String ESSAYS_ADD_URL = TEST_SERVER
			+"/pub/sylla/essays/essays/add";
	/**最新文章**/
	public static final String ESSAYS_MAIN_URL = TEST_SERVER
			+"/pub/sylla/essays/list";
	/**获取文章**/
	public static final String ESSAYS_SIGNAL_URL = TEST_SERVER
			+"/pub/sylla/essays/signal";
	/**上传语音**/
	public static final String ESSAYS_VOICE_ADD_URL = TEST_SERVER
			+"/pub/sylla/essays/essays/voice/add";
	
	/**获取图片和录音**/
	public static final String ESSAYS_IMGS_GROUP_URL = TEST_SERVER
			+"/pub/sylla/essays/imgs/date/group";
	
	/**文章查询**/
	public static final String ESSAYS_SEARCH_URL = TEST_SERVER
			+"/pub/sylla/essays/search";
	
	/**点赞**/
	public static final String ESSAYS_UP_URL = TEST_SERVER
			+"/pub/sylla/essays/up";
	
	/**下一篇**/
	public static final String ESSAYS_NEXT_URL = TEST_SERVER
			+"/pub/sylla/essays/down";
	/**删除**/
	public static final String ESSAYS_DELETE_URL = TEST_SERVER
			+"/pub/sylla/essays/delete";
	
	/***配图预约**/
	
	/**问诊地添加预约挂号**/
	public static final String DOC_PTADD_MCASE = TEST_SERVER
			+"/pub/sylla/mfm/registration/user/mcase/add/pt";
	
	/**按照药方**/
	public static final String RESULT_PLAN_SAVE_PT_URL= TEST_SERVER
			+ "/pub/sylla/mfm/plan/save/pt";
	
	
	/**卡卷类别接口**/
	public static final String COUPOUS_MAIN_LIST_URL= TEST_SERVER
			+ "/pub/sylla/coupous/list/effect";
	
	/**失效卡卷接口**/
	public static final String COUPOUS_FAILURE_LIST_URL= TEST_SERVER
			+ "/pub/sylla/coupous/list/fail";
	/**售卖规则**/
	public static final String COUPOUS_INVITE_RULE_URL= TEST_SERVER
			+ "/pub/sylla/coupous/invite/rule";

	/**添加分享详情**/
	public static final String SHARE_DETAIL_ADD_URL= TEST_SERVER
			+ "/pub/sylla/mfm/share/detail/add";
	
	/**查询分享详情**/
	public static final String SHARE_DETAIL_GET_URL= TEST_SERVER
			+ "/pub/sylla/mfm/share/detail/get";
	/**推荐上有优惠卷**/
	public static final String COUPOUS_AVALIBLE_TLQ_URL= TEST_SERVER
			+ "/pub/sylla/coupous/avalible/tlq";
	
	/**大前端代金卷**/
	public static final String COUPOUS_AVALIBLE_GYQ_URL= TEST_SERVER
			+ "/pub/sylla/coupous/avalible/gyq";
	
	/***配图预约接口**/
	/**获取配图Id**/
	public static final String PT_PATIENT_PTREGIS_GET_URL= TEST_SERVER
			+ "/pub/sylla/wzd/registration/get";
	
	/**创建订单**/
	public static final String PT_PATIENT_PTREGIS_CREATE_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/create";
	
	/**提交主诉**/
	public static final String PT_PATIENT_PTZHUSU_SAVE_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/zhusu/save";
	/**获取主诉**/
	public static final String PT_PATIENT_PTZHUSU_GET_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/zhusu/get";
	
	/**提交脉象**/
	public static final String PT_PATIENT_PTPULSE_SAVE_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/pulse/save";
	
	/**获取脉象**/
	public static final String PT_PATIENT_PTPULSE_GET_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/pulse/get";
	

	/**提交问答**/
	public static final String PT_PATIENT_PTANSWER_SAVE_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/common/answer/submit";
	
	/**获取问答**/
	public static final String PT_PATIENT_PTANSWER_GET_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/common/question/result";

	/**获取问题列表**/
	public static final String PT_PATIENT_PTQUS_GET_URL= TEST_SERVER+ "/pub/sylla/pt/registration/common/question/list";
	
	/**提交舌象**/
	public static final String PT_PATIENT_PTSHE_SAVE_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/she/img/save";
	
	/**查询舌象**/
	public static final String PT_PATIENT_PTSHE_GET_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/she/img/get";
	
	/**提交面色**/
	public static final String PT_PATIENT_PTMIAN_SAVE_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/mian/img/save";
	
	/**查询面色**/
	public static final String PT_PATIENT_PTMIAN_GET_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/mian/img/get";

	/**提交历史性**/
	public static final String PT_PATIENT_PTHISHY_SAVE_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/hishy/img/save";
	
	/**查询历史**/
	public static final String PT_PATIENT_PTHISHY_GET_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/hishy/img/get";
	
	/**获取不良嗜好**/
	public static final String PATIENT_GET_LAHBITS_URL= TEST_SERVER+ "/pub/sylla/patient/lhabit/list";
	
	/**添加不良嗜好**/
	public static final String PATIENT_ADD_LAHBITS_URL= TEST_SERVER+ "/pub/sylla/patient/lhabit/add";
	

	/**获取过敏史**/
	public static final String PATIENT_GET_ALLERGY_URL= TEST_SERVER+ "/pub/sylla/patient/hisdis/detail";
	
	/**添加过敏史**/
	public static final String PATIENT_ADD_ALLERGY_URL= TEST_SERVER+ "/pub/sylla/patient/hisdis/add";
	
	/**慢性疑病史**/
	public static final String PATIENT_GET_HISDIS_URL= TEST_SERVER+ "/pub/sylla/patient/allergy/detail";
	
	/**添加慢性疑病史**/
	public static final String PATIENT_ADD_HISDIS_URL= TEST_SERVER+ "/pub/sylla/patient/allergy/add";
	
	/**个人资料疑虑项**/
	public static final String PATIENT_UPDATE_AHLH_URL= TEST_SERVER+ "/pub/sylla/patient/ahl/save";

	/**获取不良嗜好**/
	public static final String LHABITS_GET_URL= TEST_SERVER+ "/pub/sylla/mapi/lhabit/list";
	
	/**发送给医生**/
	public static final String PT_PATIENT_SEND_DOC_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/send";
	
	/**随访删除功能**/
	public static final String PT_PATIENT_DELETE_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/delete";
	
	/**名医添加到所属团队**/
	public static final String TEAM_PATIENT_ADD_URL= TEST_SERVER+ "/pub/sylla/team/patient/add";
	
	/**接诊列表**/
	public static final String PT_PATIENT_DOCPTLIST_URL= TEST_SERVER+ "/pub/sylla/wzd/registration/doc/list";
	
	

	/**获取所有病例信息接口**/
	public static final String TEAM_DOC_GET_BL_LIST_URL= TEST_SERVER+ "/pub/sylla/mbl/patient/bl/list/get";
	
	/**获取病例详情接口**/
	public static final String TEAM_DOC_GET_BL_DETAIL_URL= TEST_SERVER+ "/pub/sylla/mbl/patient/bl/detail/get";

	/**创建病例信息接口**/
	public static final String TEAM_DOC_BL_CREATE_URL= TEST_SERVER+ "/pub/sylla/mbl/patient/bl/add";
	
	/** 个人图片上传**/
	public static final String TEAM_DOC_BL_ADD_URL= TEST_SERVER+ "/pub/sylla/mbl/patient/bl/img/add";
	
	/** 个人图片查询**/
	public static final String TEAM_DOC_BL_GET_URL= TEST_SERVER+ "/pub/sylla/mbl/patient/bl/img/get";
	
	/** 医生上传患者舌象信息**/
	public static final String TEAM_DOC_BL_SHE_ADD_URL= TEST_SERVER+ "/pub/sylla/mbl/patient/bl/she/add";
	
	/** 医生获取患者舌象信息**/
	public static final String TEAM_DOC_BL_SHEALL_GET_URL= TEST_SERVER+ "/pub/sylla/mbl/patient/bl/she/img/all";
	
	/** 医生获取患者药方信息**/
	public static final String TEAM_DOC_BL_YF_GET_URL= TEST_SERVER+ "/pub/sylla/mbl/patient/bl/yf/img/get";
	
	
	/** 添加复检信息**/
	public static final String TEAM_DOC_GET_BL_FJ_ADD_URL= TEST_SERVER+ "/pub/sylla/team/patient/bl/fj/add";
	
	/** 获取复检历史图片**/
	public static final String TEAM_DOC_GET_BL_FJHISIMG_GET_URL= TEST_SERVER+ "/pub/sylla/team/patient/bl/fj/his/img/get";
	
	/**获取复检主诉**/
	public static final String TEAM_DOC_GET_BL_FJZHUSU_GET_URL= TEST_SERVER+ "/pub/sylla/team/patient/bl/fj/zhusu/get";
	
	
	/**患者病历列表**/
	public static final String TEAM_PAT_GET_BL_LIST_URL= TEST_SERVER+ "/pub/sylla/team/patient/bl/all";
	
	
	/** 医生药方信息**/
	public static final String TEAM_DOC_BL_YF_ADD_URL= TEST_SERVER+ "/pub/sylla/mbl/patient/bl/yf/add";
	
	
	/**医生邀请患者舌象url**/
	public static final String TEAM_DOC_INVITEPAT_BL_SHE_ADD_URL= TEST_SERVER+ "/pub/sylla/team/doctor/invite/she/add";
	
	/**医生关注我url**/
	public static final String DOC_FM_LIST_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/fm/list";
	
	/**医生关注我单个问题详情信息url**/
	public static final String DOC_FM_SIGNAL_DETAIL_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/fm/signal/detail";
	
	
	/**医生关注我待处理患者（总量）列表url**/
	public static final String DOC_FM_TOTAL_PATLIST_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/fm/pat/total/list";
	/**医生关注我已完成列表url**/
	public static final String DOC_FM_FINISH_PATLIST_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/fm/pat/finish/list";
	/**医生关注我未完成列表url**/
	public static final String DOC_FM_UNDO_PATLIST_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/fm/pat/undo/list";
	
	/**医生登录url**/
	public static final String LOGIN_URL= TEST_SERVER+ "/pub/sylla/mapi/login/login/doc";
	
	/** 发送模板消息 **/
	public static final String DOC_FM_TEMP_SEND_URL = TEST_SERVER
			+ "/pub/sylla/mfm/doctor/fm/temp/send";

	/** 发送推送消息url **/
	public static final String DOC_FM_NOTICE_SEND_URL = TEST_SERVER
			+ "/pub/sylla/mfm/doctor/fm/notice/send";

	/** 发送短信 **/
	public static final String DOC_FM_DX_SEND_URL = TEST_SERVER
			+ "/pub/sylla/mfm/doctor/fm/dx/send";
	
	/** 获取模板信息列表 **/
	public static final String DOC_FM_TEMP_LIST_URL = TEST_SERVER
			+ "/pub/sylla/mfm/doctor/fm/temp/list";
	
	/** 获取用户列表 **/
	public static final String DOC_FM_USER_LIST_URL = TEST_SERVER
			+ "/pub/sylla/mfm/doctor/fm/user/list";

	
	
	/**在线问诊发送语音**/
	public static final String ALIPAY_CHAT_SOUND_SEND_URL = TEST_SERVER
			+ "/pub/sylla/alipay/chat/sound/send";
	

	/**获取个人病历信息（医生角度）**/
	public static final String TEAM_DOC_BL_USER_DETAIL_URL = TEST_SERVER
			+ "/pub/sylla/team/patient/bl/user/info";

		/**未星标用户--》星标**/
	public static final String DOC_FM_PATIENT_START = TEST_SERVER
			+ "/pub/sylla/mfm/doctor/star/patient";
	
	/**星标用户--》未星标**/
	public static final String DOC_FM_PATIENT_UNSTART = TEST_SERVER
			+ "/pub/sylla/mfm/doctor/unstar/patient";
	
	/**关联内容选择接口**/

	public static final String TEAM_DOC_BL_USER_SYMPTOM_UPDATE_URL= TEST_SERVER+ "/pub/sylla/team/patient/bl/disease/update";
	
	
	/** 病例删除功能**/
	public static final String TEAM_DOC_BL_DELETE_URL= TEST_SERVER+ "/pub/sylla/mbl/patient/bl/delete";
	

	/** 邀请详情**/
	public static final String TEAM_DOC_INVITE_DETAIL_URL= TEST_SERVER+ "/pub/sylla/team/invite/detail";
	
	/** 获取邀请团队所有医生**/
	public static final String TEAM_MEMBER_LIST_URL= TEST_SERVER+ "/pub/sylla/team/member/list";
	
	/**团队详情**/
	public static final String TEAM_SIGNAL_DETAIL_URL= TEST_SERVER+ "/pub/sylla/team/signal/detail";
	
	
	/**分享文件至团队**/
	public static final String TEAM_PAT_SHARE_URL= TEST_SERVER+ "/pub/sylla/team/patient/share";
	
	/**取消分享至团队**/
	public static final String TEAM_PAT_UNSHARE_URL= TEST_SERVER+ "/pub/sylla/team/patient/unshare";	
	
	
	/**审核**/
	public static final String TEAM_INVITE_AUDIT_URL= TEST_SERVER+ "/pub/sylla/team/invite/audit";
	
	/**未同意审批列表**/
	public static final String TEAM_INVITE_UNAUDIT_URL= TEST_SERVER+ "/pub/sylla/team/invite/unaudit";
	
	/** 邀请同意后加入**/
	public static final String TEAM_INVITE_JOIN_URL= TEST_SERVER+ "/pub/sylla/team/invite/join";
	
	
	
	
	/**舌苔染色图片生成**/
	public static final String IMGXQ_MAKE_URL= TEST_SERVER+ "/pub/sylla/mapi/imgxq";
	
	
	/**获取可用医院列表**/
	public static final String HOSPITAL_LIST_SIGNAL_URL= TEST_SERVER+ "/pub/sylla/mapi/hospital/list/signal";
	/**获取可用科室列表**/
	public static final String DEPARTMENT_LIST_SIGNAL_URL= TEST_SERVER+ "/pub/sylla/mapi/department/list/signal";

	/**根据病历编号检测是否已经入住或者已经被邀请**/
	public static final String TEAM_PAT_CHECK_INVITE_URL= TEST_SERVER+ "/pub/sylla/team/patient/check/invite";
	/**医生端扫码添加标签**/
	public static final String TEAM_PAT_SCAN_DISADD_URL= TEST_SERVER+ "/pub/sylla/team/patient/scan/dis/add";
	/**扫码查看日志-获取详情**/
	public static final String TEAM_ZDETAIL_URL= TEST_SERVER+ "/pub/sylla/team/zl/detail";
	
	
	/**医生认证信息保存**/
	public static final String DOC_VERIRY_CHECK_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/verify/check";
	
	/**证件拍照**/
	public static final String DOC_ZY_IMG_UPLOAD_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/veiry/img/zy/add";

	/**证件拍照**/
	public static final String DOC_ZG_IMG_UPLOAD_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/veiry/img/zg/add";

	/**证件拍照**/
	public static final String DOC_ZC_IMG_UPLOAD_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/veiry/img/zc/add";
	
	/**查询证件上传**/
	public static final String DOC_ZG_IMG_DETAIL_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/verify/img/zg/detail";
	
	/**查询证件上传**/
	public static final String DOC_ZY_IMG_DETAIL_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/verify/img/zy/detail";

	/**查询证件上传**/
	public static final String DOC_ZC_IMG_DETAIL_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/verify/img/zc/detail";
	
	/**服务中获取配图预约信息**/
	public static final String DOC_SERVICE_PT_DETAIL_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/service/pt/detail";
	
	
	/**开诊**/
	public static final String DOC_SERVICE_PT_OPEN_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/service/pt/open";
	
	/**关诊**/
	public static final String DOC_SERVICE_PT_CLOSE_URL= TEST_SERVER+ "/pub/sylla/mfm/doctor/service/pt/close";
	
	/**根据Id获取标记详情**/
	public static final String TEAM_DOC_BL_STMARK_DETAIL_URL= TEST_SERVER+ "/pub/sylla/team/patient/bl/she/img/mark/get";
	
	/**获取所有的舌象标签**/
	public static final String SHE_KIND_URL= TEST_SERVER+ "/pub/sylla/mcpi/she/kind/list";
	
	/**获取所有舌苔标签**/
	public static final String TAI_KIND_URL= TEST_SERVER+ "/pub/sylla/mcpi/tai/kind/list";
	
	/**添加舌象标签**/
	public static final String SHE_KIND_ADD_URL= TEST_SERVER+ "/pub/sylla/mcpi/she/kind/add";
	
	/**添加舌苔标签**/
	public static final String TAI_KIND_ADD_URL= TEST_SERVER+ "/pub/sylla/mcpi/tai/kind/add";
	
	/**保存所有标记**/
	public static final String PT_DOC_JDSHE_SAVE_MARK_URL= TEST_SERVER+ "/pub/sylla/pt/registration/jd/she/img/mark/add";
	
	/**获取所有标记**/
	public static final String PT_DOC_JDSHE_GET_MARK_URL= TEST_SERVER+ "/pub/sylla/pt/registration/jd/she/img/mark/detail";
	
	
	/**获取提示列表**/
	public static final String FLLOW_ME_GET_TIP_URL = TEST_SERVER+ "/pub/sylla/mfm/tip/get";
	
	/**关闭提示**/
	public static final String FLLOW_ME_CLOSE_TIP_URL = TEST_SERVER+ "/pub/sylla/mfm/tip/close";
	
	/**检测消息**/
	public static final String FLLOW_ME_CHECK_TIP_URL = TEST_SERVER+ "/pub/sylla/mfm/tip/check";
	
	/**检测消息**/
	public static final String FLLOW_ME_CHECK_NEW_URL = TEST_SERVER+ "/pub/sylla/mfm/fm/new/check";
	
	/**首页搜索-关键字获取**/
	public static final String FAMOUS_COMMEND_SEARCHKEY_URL = TEST_SERVER+ "/pub/sylla/mfm/fdoc/search/key";
	
	/**根据名字搜索结果**/
	public static final String FAMOUS_COMMEND_SEARCHRESULT_URL = TEST_SERVER+ "/pub/sylla/mfm/fdoc/search/result";
	
	/**搜索推荐**/
	public static final String FAMOUS_COMMEND_SEARCHCOMMEND_URL = TEST_SERVER+ "/pub/sylla/mfm/fdoc/search/commend";
	/**获取问题列表**/
	public static final String FLLOW_ME_DETAIL_URL = TEST_SERVER+ "/pub/sylla/mfm/question/list";
	
	
	
	/**MFM分析获取信号模板接口**/
	public static final String MFM_ANALYSIS_TEMPLATE_SIGNAL_URL = TEST_SERVER+ "/pub/sylla/mfm/analysis/template/signal";
	
	/** mqtt相关接口 **/
	
	/**获取mqtt配置**/
	public static final String MQTT_CONFIG_URL = TEST_SERVER+ "/pub/sylla/mqtt/config";
	
	/**点对点开始**/
	public static final String MQTT_STARTP2P_URL = TEST_SERVER+ "/pub/sylla/mqtt/start/p2p";
	
	/**获取点对点未读列表+最近时间+病历编号 **/
	public static final String MQTT_UNREAD_SID_LIST_URL = TEST_SERVER+ "/pub/sylla/mqtt/chat/unread/sid/list";
	
	/**获取点对点未读消息详情 **/
	public static final String MQTT_UNREAD_DETAIL_LIST_URL = TEST_SERVER+ "/pub/sylla/mqtt/chat/unread/msg/list";
	
	
	/**群组主题开始**/
	public static final String MQTT_TEAMCHAT_START_URL = TEST_SERVER+ "/pub/sylla/mqtt/start/team/chat";
	
	/**点对点未读信息消息更新**/
	public static final String MQTT_UNREAD_UPDATE_URL = TEST_SERVER+ "/pub/sylla/mqtt/msg/unread/update";
	
	/**获取最近的消息**/
	public static final String MQTT_RECENT_MSG_URL = TEST_SERVER+ "/pub/sylla/mqtt/chat/recent/msg";
	
	/**	点对点消息=》客户端带入Sids  **/
	public static final String MQTT_UNREAD_SIGNAL_DETAIL_URL = TEST_SERVER+ "/pub/sylla/chat/unread/message/signal/detail";
	
	/**点对点开始**/
	public static final String MQTT_P2P_START_URL = TEST_SERVER+ "/pub/sylla/mqtt/start/p2p";
	
	/**MQTT信息，图片上传**/
	public static final String MQTT_IMG_UPLOAD_URL = TEST_SERVER+ "/pub/sylla/mqtt/msg/img/upload";
	
	/**MQTT语音上传**/
	public static final String MQTT_VOICE_UPLOAD_URL = TEST_SERVER+ "/pub/sylla/mqtt/msg/voice/upload";
	
	/**MQTT普通群组开始**/
	public static final String MQTT_GROUP_NORMAL_START_URL = TEST_SERVER+ "/pub/sylla/mqtt/start/group/normal";
	
	/**MQTT群组消息列表**/
	public static final String MQTT_GROUP_TOPIC_LIST_URL = TEST_SERVER+ "/pub/sylla/mqtt/topic/sub/list";
	
	/**MQTT群组聊天详情**/
	public static final String MQTT_GROUP_DETAIL_URL = TEST_SERVER+ "/pub/sylla/mqtt/normal/group/detail";
	
	/**群组成员添加**/
	public static final String MQTT_GROUP_MEMBER_ADD_URL = TEST_SERVER+ "/pub/sylla/mqtt/normal/group/member/add";
	
	/**群组成员删除**/
	public static final String MQTT_GROUP_MEMBER_DELETE_URL = TEST_SERVER+ "/pub/sylla/mqtt/normal/group/member/delete";
	
	/**群聊名字更新**/
	public static final String MQTT_GROUP_NAME_UDPATE_URL = TEST_SERVER+ "/pub/sylla/mqtt/normal/group/name/update";
	
	/**扫码加入群聊**/
	public static final String MQTT_GROUP_SCAN_JOIN_URL = TEST_SERVER+ "/pub/sylla/mqtt/normal/group/scan/join";
	
	/**邀请更新**/
	public static final String MQTT_GROUP_INVITE_UPDATE_URL = TEST_SERVER+ "/pub/sylla/mqtt/normal/group/invite/update";
	
	
	
	
	
	
	
	/**自测概率列表**/
	public static final String RECORD_LIST_TT_URL = TEST_SERVER+ "/pub/sylla/mzb/record/tt/list";
	
	/**自测－体体概率**/
	public static final String RECORD_TT_TJ_URL = TEST_SERVER+ "/pub/sylla/mzb/record/tt/ti";

	/**获取体质测试问答**/
	public static final String USER_TIZHI_QUS_LIST_URL = TEST_SERVER+ "/pub/sylla/mzb/tizhi/detect/ques/list";
	
	/**用户测试问答-提交**/
	public static final String USER_TIZHI_ANSWER_SUBMIT_URL = TEST_SERVER+ "/pub/sylla/mzb/tizhi/detect/answer/add";
	
	/**用户体质测试结果列表**/
	public static final String USER_TIZHI_RESULT_LIST_URL = TEST_SERVER+ "/pub/sylla/mzb/tizhi/detect/list";
	
	/**用户体质测试详情**/
	public static final String USER_TIZHI_RESULT_DETAIL_URL = TEST_SERVER+ "/pub/sylla/mzb/tizhi/detect/detail";

	/**获取问题详情**/
	public static final String QUESTION_ANSWER_DETAIL_URL = TEST_SERVER+ "/pub/sylla/mzb/answer/detail";
	
	/**获取问题信号详情**/
	public static final String QUESTION_SIGNAL_DETAIL_URL = TEST_SERVER+ "/pub/sylla/mzb/question/signal";
	
	/**答题时间**/
	public static final String ANSWER_TIME_ADD_URL = TEST_SERVER+ "/pub/sylla/mzb/answer/time/add";
	
	
	/**添加选项**/
	public static final String ANSWER_TKXZ_ADD_URL = TEST_SERVER+ "/pub/sylla/mzb/answer/tkxz/add";
	
	/**中医传统中医问答模板**/
	public static final String ANSWER_TEMPLATE_CREATE_URL = TEST_SERVER+ "/pub/sylla/mzb/answer/template/create";
	
	/**中医传统中医问答查询**/
	public static final String ANSWER_TEMPLATE_CHECK_URL = TEST_SERVER+ "/pub/sylla/mzb/answer/template/check";
	
	/**中医传统中医问答删除**/
	public static final String ANSWER_TEMPLATE_DELETE_URL = TEST_SERVER+ "/pub/sylla/mzb/answer/template/delete";
	
	/**中医传统中医问答等待点数**/
	public static final String ANSWER_TEMPLATE_UNDONE_URL = TEST_SERVER+ "/pub/sylla/mzb/answer/template/undone";
	

	/**健康采集主页基本信息添加**/
	public static final String USER_BASE_INFO_ADD_URL = TEST_SERVER+ "/pub/sylla/mzb/user/baseinfo/add";
	
	/**获取基本信息提交**/
	public static final String USER_BASE_INFO_DETAIL_URL = TEST_SERVER+ "/pub/sylla/mzb/user/baseinfo/detail";
	
	/**首页广告**/
	public static final String HOMEPAGE_HEADER_SCROLL_URL = TEST_SERVER+ "/pub/sylla/mzb/ad";

	
	/**接口问诊列表**/
	public static final String PT_PATIENT_PTLIST_URL = TEST_SERVER+ "/pub/sylla/wzd/registration/pat/list";
	
	/**获取登录后的配图**/
	public static final String PT_PATIENT_PTBASEINFO_URL= TEST_SERVER
			+ "/pub/sylla/wzd/registration/baseinfo/desc/get";
	
	/**接口挂号信息**/
	public static final String GH_PROCESSINTRO_URL= TEST_SERVER
			+ "/pub/sylla/wzd/registration/process/info";
	
	/**发起会诊详情**/
	public static final String PT_DOC_JDWZD_GET_URL= TEST_SERVER
			+ "/pub/sylla/wzd/registration/jd/wzd/detail";
	
	/** 用户手机修改 **/
	public static final String USER_MOBILE_UPDATE_URL= TEST_SERVER
			+ "/pub/sylla/muser/mobile/update";
	
	/** 用户密码修改 **/
	public static final String USER_PWD_UPDATE_URL= TEST_SERVER
			+ "/pub/sylla/muser/pwd/update";
	
	/** 用户姓名修改 **/
	public static final String USER_NAME_UPDATE_URL= TEST_SERVER
			+ "/pub/sylla/muser/name/update";
	
	
	/** 用户签名修改 **/
	public static final String USER_SIGN_UPDATE_URL= TEST_SERVER
			+ "/pub/sylla/muser/sign/update";
	
	
	/** 用户医生密码修改 **/
	public static final String USER_DOC_PWD_UPDATE_URL= TEST_SERVER
			+ "/pub/sylla/muser/doc/pwd/update";
	
	
	/** 用户意见反馈 **/
	public static final String USER_FEEDBACK_URL= TEST_SERVER
			+ "/pub/sylla/muser/feedback/add";
	
	/** 用户头像上传 **/
	public static final String USER_PORTRAIT_UPLOAD_URL= TEST_SERVER
			+ "/pub/sylla/muser/portrait/upload";
	
	/** 用户信息详情**/
	public static final String USER_DETAIL_URL= TEST_SERVER
			+ "/pub/sylla/muser/info";
	
	/** 配图基本信息添加**/
	public static final String PT_PATIENT_BASEINFO_SAVE_URL= TEST_SERVER
			+ "/pub/sylla/wzd/registration/baseinfo/add";
	
	/** 用户医生信息详情 **/
	public static final String USER_DOC_DETAIL_URL= TEST_SERVER
			+ "/pub/sylla/muser/doc/info";
	
	
	/** 创建统计 **/
	public static final String TEAM_DOC_TZ_CREATE_URL= TEST_SERVER
			+ "/pub/sylla/feature/patient/ft/add";
	
	/** 统计列表 **/
	public static final String TEAM_DOC_GET_TZ_LIST_URL= TEST_SERVER
			+ "/pub/sylla/feature/patient/ft/list/get";
	
	
	/** 统计详情列表获取 **/
	public static final String TEAM_DOC_GET_TZ_DETAIL_URL= TEST_SERVER
			+ "/pub/sylla/feature/patient/ft/get";
	
	/** 增加统计信号 **/
	public static final String TEAM_DOC_ADD_TZ_DETAIL_URL= TEST_SERVER
			+ "/pub/sylla/feature/patient/ft/signal/add";
	
	/** 删除统计信号 **/
	public static final String TEAM_DOC_DELETE_TZ_DETAIL_URL= TEST_SERVER
			+ "/pub/sylla/feature/patient/ft/delete";
	
	/** 创建诊疗 **/
	public static final String TEAM_DOC_CH_CREATE_URL= TEST_SERVER
			+ "/pub/sylla/change/patient/ch/add";
	

	/** 诊疗列表 **/
	public static final String TEAM_DOC_GET_CH_LIST_URL= TEST_SERVER
			+ "/pub/sylla/change/patient/ch/list/get";
	
	
	/** 诊疗详情列表 **/
	public static final String TEAM_DOC_GET_CH_DETAIL_URL= TEST_SERVER
			+ "/pub/sylla/change/patient/ch/get";
	
	/** 添加诊疗详情详情 **/
	public static final String TEAM_DOC_ADD_CH_DETAIL_URL= TEST_SERVER
			+ "/pub/sylla/change/patient/ch/signal/add";
	
	/** 日记添加 **/
	public static final String TEAM_DOC_BL_RJ_ADD_URL= TEST_SERVER
			+ "/pub/sylla/mbl/patient/bl/rj/add";
	
	/** 日记获取列表 **/
	public static final String TEAM_DOC_BL_RJ_GET_URL= TEST_SERVER
			+ "/pub/sylla/mbl/patient/bl/rj/list";
	
	/** 总结添加 **/
	public static final String TEAM_DOC_BL_TOTAL_ADD_URL= TEST_SERVER
			+ "/pub/sylla/mbl/patient/bl/total/add"; 
	

	/** 总结获取 **/
	public static final String TEAM_DOC_BL_TOTAL_GET_URL= TEST_SERVER
			+ "/pub/sylla/mbl/patient/bl/total/list"; 
	
	/** 心情日记添加 **/
	public static final String RJ_ADD_URL= TEST_SERVER
			+ "/pub/sylla/mzb/rj/summary/add"; 
	
	/** 心情日记获取 **/
	public static final String RJ_GET_URL= TEST_SERVER
			+ "/pub/sylla/mzb/rj/summary/signal"; 
	
	/** 心情日记一月总结列表 **/
	public static final String RJ_SUMMARY_LIST_GET_URL= TEST_SERVER
			+ "/pub/sylla/mzb/rj/summary/list"; 
	
	
	
	/**发起会诊增加接口**/
	public static final String PT_DOC_JDWZD_SAVE_URL= TEST_SERVER
			+ "/pub/sylla/wzd/registration/jd/wzd/add";
	
	/**发起会诊用户列表接口**/
	public static final String PT_DOC_JDWZD_LIST_URL= TEST_SERVER
			+ "/pub/sylla/wzd/registration/jd/wzd/list";
	
	/**配图检测是否可用**/
	public static final String PT_UNFINISH_CHECK_URL= TEST_SERVER
			+ "/pub/sylla/wzd/registration/unfinish/check";

	/**添加名医到我的患者**/
	public static final String DOC_PATIENT_ADD_URL= TEST_SERVER
			+ "/pub/sylla/fdoc/patient/add";
	
	/** 体质详情各项得分 **/
	public static final String TIZHI_SIGNAL_DETAIL_URL = TEST_SERVER
			+ "/pub/sylla/mzb/tizhi/signal/detail";
	
	// 对外公布接口url
	/**********************************************************************/

	/**个人功能需要基础数据**/
	public static final String USER_BASE_INFO_URL= TEST_SERVER_PUBLIC
			+ "/pub/sylla/api/user/baseinfo";
	
	/**药方中药列表**/
	public static final String MED_SEARCH_URL= TEST_SERVER_PUBLIC
			+ "/pub/sylla/api/med/search";
	
	/**药物副作用和禁忌**/
	public static final String MED_XY_FZY_LIST_URL = TEST_SERVER_PUBLIC
			+ "/pub/sylla/api/med/seffect";

	/**省**/
	public static final String PROVINCE_LIST_URL = TEST_SERVER_PUBLIC
			+ "/pub/sylla/api/pcc/province/list";
	/**市县**/
	public static final String PROVINCE_CITY_CONNTRY_LIST_URL = TEST_SERVER_PUBLIC
			+ "/pub/sylla/api/pcc/city/country/list";
	
	/**发送短信验证码**/
	public static final String DX_VAL_SEND_URL = TEST_SERVER_PUBLIC
			+ "/pub/sylla/api/dx/nval/send";
	
	
	/**短信验证码校验**/
	public static final String DX_VAL_VALIDATE_URL = TEST_SERVER_PUBLIC
			+ "/pub/sylla/api/dx/validate";
	
	/**请求三方公钥**/
	public final static String TIJ_PUBKEY_URL = TEST_SERVER_PUBLIC
			+ "/pub/sylla/tij/pubkey";
	
	
	/**
	 * Declared after the block built on TEST_SERVER_PUBLIC, but it concatenates TEST_SERVER, so it
	 * follows the internal base and is unaffected by changes to the public one. Its path lies
	 * under '/muser/', alongside USER_INFO and the other user endpoints. The 'public final static'
	 * modifier order, also used by TIJ_PUBKEY_URL, means the same in Java as 'public static
	 * final'.
	 */
	public final static String ALI_PUSH_UPLOAD_DEVICE_ID = TEST_SERVER
			+ "/pub/sylla/muser/sync/aliyun/device";
}
