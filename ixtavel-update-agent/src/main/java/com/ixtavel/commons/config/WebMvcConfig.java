/*
 * Customises Spring MVC in two ways: it appends a FastJson converter for UTF-8 JSON bodies and
 * guards requests with UpdateInterceptor. The interceptor is registered for every path except
 * static assets and a fixed set of open endpoints. addInterceptors obtains the interceptor through
 * the @Bean method, so inside this @Configuration class Spring returns the container bean with its
 * @Resource fields filled.
 */
package com.ixtavel.commons.config;

import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.support.config.FastJsonConfig;
import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.ixtavel.commons.filter.UpdateInterceptor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    /**
     * 追加FastJson的Converter
     */
    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        // 定义一个convert转换消息的对象
        FastJsonHttpMessageConverter fjc = new FastJsonHttpMessageConverter();
        // 创建配置类
        FastJsonConfig fj = new FastJsonConfig();
        // 关闭循环引用检测
        fj.setSerializerFeatures(SerializerFeature.DisableCircularReferenceDetect);
        // With reference detection off, an object reached twice is written out in full each time
        // rather than as a $ref pointer. A truly cyclic graph is then not caught by this check.
        fjc.setFastJsonConfig(fj);
        List<MediaType> fastMediaTypes = new ArrayList<>();
        fastMediaTypes.add(MediaType.APPLICATION_JSON_UTF8);
        // 在convert中添加配置信息.
        fjc.setSupportedMediaTypes(fastMediaTypes);
        // The converter is appended at the end, so converters already in the list are tried before
        // it for a matching media type.
        converters.add(fjc);
    }

    @Bean
    public UpdateInterceptor updateInterceptor() {
        return new UpdateInterceptor();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        //注册自定义拦截器，添加拦截路径和排除拦截路径
        InterceptorRegistration registration = registry.addInterceptor(updateInterceptor());
        registration.addPathPatterns("/**");
        String[] excludePath = new String[]{
                "/**/*.html",
                "/**/*.js",
                "/**/*.css",
                "/**/*.woff",
                "/**/*.woff",
                "/**/*.ttf",
                "/static/**",
                "/login/**","/getVersion",
                "/upgrade/check","/installProgress","/test",
                "/file/md5","/uploadNotice"
        };
        registration.excludePathPatterns(excludePath);
    }
}
