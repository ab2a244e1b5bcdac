/*
 * Holds the agent's settings, each injected by its app.* key from appConfig.properties on the
 * classpath. Lombok generates the getters that other beans read, such as the interceptor's checks
 * of the login credentials and developer mode.
 */
package com.ixtavel.commons.config;

import com.ixtavel.modules.update.code.DevModuleEnum;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

@Data
@Component
@Configuration
@PropertySource(value = "classpath:appConfig.properties")
public class AppConfig {

    /**
     * upgrade 的服务地址
     */
    @Value("${app.server}")
    private String server;

    /**
     * 安装包的所安装的路径
     */
    @Value("${app.install.path}")
    private String installPath;

    /**
     * 备份路径
     */
    @Value("${app.backup.path}")
    private String backupPath;

    /**
     * 存放路径
     */
    @Value("${app.store.path}")
    private String storePath;


    /**
     * Spring converts the text value, such as true or false, to Boolean. Code that unboxes one of
     * these fields needs the key to hold a real value.
     */
    @Value("${app.update.check}")
    private Boolean updateCheck;

    @Value("${app.isensor.http.user}")
    private String isensorUser;
    @Value("${app.isensor.http.password}")
    private String isensorPassword;

    /**
     * The interceptor combines this login user and the password below through AuthUtil to get the
     * Authorization value that every protected request must send.
     */
    @Value("${app.login.user}")
    private String user;
    @Value("${app.login.password}")
    private String password;

    /**
     * 标识现在 dev 的安装模式
     */
    @Value("${app.dev.module}")
    private DevModuleEnum module;

    /**
     * 开发者模式,不进行权限检验
     */
    @Value("${app.dev.model}")
    private Boolean devModel;
}
