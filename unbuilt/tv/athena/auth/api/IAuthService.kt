package tv.athena.auth.api

/**
 * 授权配置服务
 */
public interface IAuthService {
    /**
     * 获取授权配置
     *
     * @return 授权配置
     */
    public fun config(): IAuthConfig
}
