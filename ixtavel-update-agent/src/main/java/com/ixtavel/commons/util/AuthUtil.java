/*
 * Builds an HTTP Basic Authorization value from a user name and password, and picks the
 * permissions that apply to this deployment. getPermissions asks the version store once whether
 * UOC is present. It then walks PermissionsEnum in declaration order, always keeping GLOBAL
 * permissions and adding UOC ones only when that check returned true.
 */
package com.ixtavel.commons.util;

import com.ixtavel.commons.code.DeployTypeEnum;
import com.ixtavel.modules.update.code.PermissionsEnum;
import com.ixtavel.modules.update.model.Permissions;
import com.ixtavel.modules.update.service.IVersionStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;


@Component
public class AuthUtil {
    private static final Logger log = LoggerFactory.getLogger(AuthUtil.class);

    private final IVersionStore versionStore;

    /**
     * <p>获取http basic Authorization</p>
     *
     * @param user     登录用户名
     * @param password 登录用户密码
     * @return String
     */
    public String getAuth(String user, String password) {
        // Example: user "a" and password "b" are joined as "a:b", encoded as UTF-8 bytes and
        // Base64-encoded, giving "Basic YTpi".
        byte[] b = (user + ":" + password).getBytes(StandardCharsets.UTF_8);
        return "Basic " + Base64.getEncoder().encodeToString(b);
    }

    public List<Permissions> getPermissions() {
        // Read once before the loop, so the store is queried a single time per call rather than
        // once per enum constant.
        Boolean uoc = versionStore.checkUoc();
        List<Permissions> permissions = new ArrayList<>();
        for (PermissionsEnum p : PermissionsEnum.values()) {
            Permissions permission = p.getPermissions();
            // A permission whose deploy type is neither GLOBAL nor UOC matches neither check and
            // is never returned.
            if (permission.getDeployTypeEnum().equals(DeployTypeEnum.GLOBAL)) {
                permissions.add(permission);
            }
            if (permission.getDeployTypeEnum().equals(DeployTypeEnum.UOC) && uoc) {
                permissions.add(permission);
            }
        }
        return permissions;
    }

    public AuthUtil(final IVersionStore versionStore) {
        this.versionStore = versionStore;
    }
}
