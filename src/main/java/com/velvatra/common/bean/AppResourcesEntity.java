package com.velvatra.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One app module the user's role may use. AppUtil keys it by name + code (e.g. "我的请假9");
 * deployflag switches the module's permission checks on, functionResources lists the granted
 * functions.
 */
public class AppResourcesEntity implements Serializable {

    private String name;
    private String code;
    private Boolean deployflag;
    private List<FunctionResourcesEntity> functionResources;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Null when the server leaves the flag out.
     */
    public Boolean isDeployflag() {
        return deployflag;
    }

    public List<FunctionResourcesEntity> getFunctionResources() {
        return functionResources;
    }
}
