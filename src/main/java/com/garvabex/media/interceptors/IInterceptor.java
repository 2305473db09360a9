package com.garvabex.media.interceptors;

public interface IInterceptor {
    /**
     * @return true 表示拦截,不继续执行逻辑
     */
    boolean intercept();
}
