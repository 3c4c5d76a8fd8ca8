package com.calvelin.nibazhuang.constant;

public class NiBaConstant {
    // 服务器地址：系统属性 niba.server（scheme://host:port）可指向别的服务器
    private static final String SERVER = System.getProperty("niba.server", "http://203.0.113.10");
    /**
     * Because it is built from SERVER, this is not a compile-time constant: it is computed once at
     * class initialization instead of being inlined into other classes.
     */
    public static  final String BASIC_URL = SERVER + "/niba/client/index.php?s=";

    public static  final String HALL_VISIT = "/user/packHallVisit";
    public static  final String MINE_INFO = "/user/info";
    public static  final String USER_REGISTER = "/user/register";
    public static  final String USER_LOGOUT = "/user/logOut";
    public static  final String USER_AUTO_REGISTER = "/user/autoRegister";
    public static  final String USER_LOGIN = "/user/login";
    public static  final String TOKEN_DEL = "/user/tokenDel";
    public static  final String SET_USER_INFO = "/user/setInfo";
    public static  final String SET_DEVICE = "/user/setDevice";
    public static  final String RESET_PWD = "/user/resetPwd";
    public static  final String CHECK_TOKEN = "/user/checkToken";
    /**
     * Built from SERVER rather than BASIC_URL, so it is a plain path ending in a slash with no
     * "s=" query part.
     */
    public static  final String HOUSE_URL = SERVER + "/niba/h5/house/";
    public static  final String HOME_BANNER = "/home/index/homeBanner";
    public static  final String HOME_PACK = "/home/index/homePack";
    public static  final String GET_VISIT_STATUS = "/user/packHallProgress";
    public static  final String NEAR_HALL = "/pack/pack_hall";
    public static  final String ORDER_BOOKING = "/Order/Booking";
    public static  final String GET_BOOK_STATUS = "/Order/getBookingStatus";
    public static  final String APP_VERSION = "/User/appVersion";
    /**
     * Not final and with no initializer, so it stays null until some code assigns it.
     */
    public static String localVersion;
    public static  final String PACK_INFO = "/pack/info";
    public static  final String PACK_COMMENT = "/user/comment";
    public static  final String GET_MSG_CODE = "/user/index/getMsgCode";
    public static  final String CHECK_MSG_CODE = "/user/index/checkMsgCode";
    /**
     * The share_* strings are non-final statics, so they act as defaults that any code can
     * overwrite at runtime, and the new value is then seen everywhere in the process.
     */
    public static String share_title = "泥巴装让装修像购物一样简单";
    public static String share_content = "泥巴装全国首家家装套餐服务O2O交易平台";
    public static String share_url = "http://share.example/article";

    public static  final String CLIENT_TYPE = "1";
    public static  final int WHAT_BANNER = 0;
    public static  final int WHAT_PACK = 1;

    /**
     * A String, not an int like the nearby codes, so it has to be compared with equals against
     * string values.
     */
    public static  final String UN_LOGIN = "1";
    public static  final int GOTO_REGISTER = 1;
    public static  final int AUTO_LOGIN = 2;
    public static  final int RE_LOGIN = 1;
    /**
     * A relative path and not final, so what it resolves against depends on the code that uses it.
     */
    public static String downloadDir = "app/download/";
    public static  final String DEL_MSG = "/User/msgStationDel";
    public static  final String GET_MSG = "/User/msgStation";

    public static final String fileName = "NiBaZhuang";
    public static final String IS_FIRST_RUN= "isFirstRun";
    public static final String ARG_ID= "ID";
    public static final int WHAT_TO_GUIDE= 0;
    public static final int WHAT_TO_MAIN= 1;

    public static final String NIBANET= "decorhome.example";

    public static  final String EXTRA_BUNDLE = "launchBundle";

}
