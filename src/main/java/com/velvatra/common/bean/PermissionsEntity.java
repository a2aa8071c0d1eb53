package com.velvatra.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The role's resources from interAuth/uapAllResourceByRole, cached to a file under this class's
 * name and read by AppUtil.getKey_Permissions*.
 */
public class PermissionsEntity implements Serializable {

    private List<AppResourcesEntity> appResources;

    public List<AppResourcesEntity> getAppResources() {
        return appResources;
    }
}
