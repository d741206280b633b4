package tv.athena.auth.api

public class AuthFailResult(
    private val failType: FailType,
    private val code: Int,
    public val description: String
) {

    companion object {
        @JvmStatic
        fun convertType(type: Int) = when (type) {
            0 -> FailType.SERVICE_SDK
            1 -> FailType.SERVICE_SERVER
            3 -> FailType.AUTH_SDK
            4 -> FailType.AUTH_SERVER
            else -> FailType.UNKNOWN
        }
    }

    private val typeBase = 100000

    private val negativeBase = 10000

    /**
     * The result is type * 100000 plus a five-digit SDK code. For example, AUTH_SERVER (4) with
     * code 11 gives 400011, and AUTH_SDK (3) with code 1 gives 300000.
     */
    public fun getResultCode(): Int = sdkCode + sdkPre

    private val sdkCode: Int
        get() = if (code < 0) {
            // Negative codes are moved above 10000 so they do not collide with positive ones. For
            // example, -5 becomes 10005, and under AUTH_SDK the result is 310005.
            negativeBase - code
        } else if (code == 1) {
            // Code 1 counts as zero, so the result is just the type prefix.
            0
        } else {
            // Only the low five digits are kept, so they never spill into the type prefix. For
            // example, 1234567 becomes 34567.
            code % typeBase
        }

    private val sdkPre: Int
        get() = typeBase * failType.type

    override fun toString(): String {
        return "AuthFailResult(failType=$failType, code=$code, description='$description', resultCode=${getResultCode()}, nagative=$negativeBase)"
    }

    public enum class FailType(val type: Int) {

        UNKNOWN(-1),
        SUCCESS(0),

        // 服务端SDK 通用错误
        SERVICE_SDK(1),
        // 服务端接口返回通用错误
        SERVICE_SERVER(2),

        // Auth 端 SDK 通用错误
        AUTH_SDK(3),
        // Auth 端接口返回错误
        AUTH_SERVER(4),


        // 架构 sdk 错误
        AUTH_ARCH(9),
        // Auth 本地错误
        AUTH_LOCAL(10),

        // 第三方登录 sdk 错误
        THIRDPARTY_SDK(11),

        // 第三方登录后续错误
        THIRDPARTY_ARCH(12),
        // 第三方账号回调给业务方结果
        BUSINESS(13),

        // 通用绑定 sdk 错误
        BIND_SDK(18),

        // 通用绑定后续错误
        BIND_ARCH(19)
    }

    /**
     * Many of these values follow getResultCode's layout. For example, 400011 is the AUTH_SERVER
     * prefix plus 11, and 900001 is the AUTH_ARCH prefix plus 1.
     */
    public object Code {

        const val SDK_InvalidProtocol = 0

        const val SUCCESS = 300000

        // 不分类的SDK内部错误
        const val SDK_ERROR = 1800000

        // QQ 扫码登录扫码轮询返回 1900001
        const val QRCODE_NO_SCAN = 1900001

        // QQ 扫码登录扫码轮询返回 1900002
        const val QRCODE_USER = 1900002

        // QQ 扫码登录，由用户取消，比如关闭登录页
        const val QRCODE_CANCLE = 1100000

        // QQ 扫码登录，二维码过期 ERROR_EXPIRE， 需要重新生成二维码
        const val QRCODE_EXPIRE = 1200001

        // QQ 扫码登录，二维码不存在 ERROR_QR_CODE_NOEXISTS  QQ服务端抹掉
        const val QRCODE_NOT_EXIST = 1200002

        // QQ 扫码登录 二维码未授权登录 ERROR_QR_CODE_NO_CONFIRM  QQ必须要手机授权
        const val QRCODE_NO_CONFIRM = 1200003

        // 用户错误（用户未登录或登录错误）
        const val ARCH_USER_ERROR = 900011

        // 用户错误（用户未登录或登录错误）
        const val ARCH_USER_EMPTY = 900010

        // 低 QQ 版本，低于业务方最低QQ版本号
        const val ARCH_LOW_VERSION = 900001

        // pa服务未连接
        const val ARCH_SERVICE_UNCONNECTED = 900002

        // PA 未对请求 appId 授权
        const val ARCH_THIRDPARTY = 900003

        // PA 超时
        const val ARCH_TIME_OUT = 900005

        // QQ 未安装
        const val ARCH_UNINSTALL = 900006

        // PA 未对请求 appId 授权， 用户取消授权
        const val ARCH_THIRDPARTY_CANCEL = 900004

        // arch 自身异常
        const val ARCH_ERROR = 400100

        // 已触发绑定验证，登录校验show token未通过
        const val ARCH_BIND_SDK = 400064

        // 已触发绑定验证，登录校验token未通过
        const val ARCH_BIND_UNTHIRDPARTY = 400099

        // 已触发绑定验证，登录校验token未登陆态
        const val ARCH_BIND_UNLOGIN = 400065

        //绑定过程报错
        const val ARCH_BIND_ERROR = 400063

        // 自动登录失败
        const val ARCH_AUTO_LOGIN_FAIL = 400062

        // 通行证返回码-错误的appid 即appid到secretkey转化失败
        const val SVR_APPID_ERR = 400000

        // 通行证返回码-绑卡
        const val SVR_BAND = 400001

        // 通行证返回码-客户端需要重试
        const val SVR_CLIENT_RETRY = 400002

        // 通行证返回码-验票失败
        const val SVR_CREDIT_ERR = 400003

        // 通行证返回码-票过期
        const val SVR_CREDIT_EXPIRE = 400004

        // 通行证返回码-登入设备错误
        const val SVR_DEVICE_ERR = 400005

        // 通行证返回码-服务端获取票失败
        const val SVR_GEN_CREDIT_ERR = 400006

        // 通行证返回码-需要升级到新版本
        const val SVR_NEXT_VER = 400007

        // 通行证返回码-请求参数不合法 （空字段，手机号不合法）
        const val SVR_PARAM_ERR = 400010

        // 通行证返回码-密码错误
        const val SVR_PWD_ERR = 400011

        // 通行证返回码-服务端操作被用户拒绝
        const val SVR_REJECT = 400012

        // 通行证返回码-服务端session反解失败
        const val SVR_SESS_DECODE = 400013

        // 通行证返回码-服务端session过期
        const val SVR_SESS_EXPIRE = 400014

        // 通行证返回码-session为空时提示
        const val SVR_SESS_NULL = 400020

        // 通行证返回码-session版本错误
        const val SVR_SESS_VER_ERR = 400021

        // 通行证返回码-短信验证码错误
        const val SVR_SMSCODE_ERR = 400022

        // 通行证返回码-短信验证码过期
        const val SVR_SMSCODE_EXPIRE = 400023

        // 通行证返回码-请求太频繁，下发短信太多
        const val SVR_SMS_LIMIT = 400024

        // 通行证返回码-成功
        const val SVR_SUCCESS = 400031

        // 通行证返回码-服务端系统繁忙
        const val SVR_SYS_BUSY = 400032

        // 通行证返回码-用户在服务端被锁定
        const val SVR_USER_LOCK = 400033

        // 通行证返回码-用户在服务端不存在或者被删除
        const val SVR_USER_NOT = 400034

        // 通行证返回码-图形验证码错误
        const val SVR_VCODE_ERR = 400060

        // 通行证返回码-图形验证码过期
        const val SVR_VCODE_EXPIRE = 400061
    }
}
