/*
 * Carries the home page module configuration: a digest string exposed as the version, two separate
 * module lists, and optional app update information. isHomeFuncEmpty decides whether the
 * configuration is usable by checking only the digest and the modules list, so homePageModules
 * plays no part in that test. HomeFunction entries can nest further entries through
 * appModuleSimpleNews, and AppLatestInfo groups the update fields.
 */
package com.velvatra.common.http.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class HomeFunctions implements Serializable {
    /**
     * Exposed through getVersion rather than a getter of its own name; a null or empty value makes
     * isHomeFuncEmpty return true.
     */
    private String modulesDigest;

    private List<HomeFunction> homePageModules;

    public List<HomeFunction> getHomePageModules() {
        return homePageModules;
    }

    public void setHomePageModules(List<HomeFunction> homePageModules) {
        this.homePageModules = homePageModules;
    }

    public AppLatestInfo getAppLatestInfo() {
        return appLatestInfo;
    }

    /**
     * True if either the digest or the modules list is missing. With modulesDigest "abc" and two
     * entries in modules it returns false. The same digest with modules null or empty returns
     * true, and a null digest returns true whatever the lists contain.
     */
    public boolean isHomeFuncEmpty() {
        return isVersionEmpty() || isModulesEmpty();
    }

    /**
     * TextUtils.isEmpty treats both null and the empty string as empty.
     */
    private boolean isVersionEmpty() {
        return TextUtils.isEmpty(modulesDigest);
    }

    /**
     * Looks only at modules and not at homePageModules, so a filled homePageModules with an empty
     * modules list still counts as empty.
     */
    private boolean isModulesEmpty() {
        return modules == null || modules.isEmpty();
    }

    public List<HomeFunction> getModules() {
        return modules;
    }

    public void setModules(List<HomeFunction> modules) {
        this.modules = modules;
    }

    private List<HomeFunction> modules;

    private AppLatestInfo appLatestInfo;

    /**
     * Returns the digest, not any per-module version; HomeFunction.getVersion is a separate value.
     */
    public String getVersion() {
        return modulesDigest;
    }

    @Override
    public String toString() {
        return "HomeFunctions{" +
                "modulesDigest='" + modulesDigest + '\'' +
                ", homePageModules=" + homePageModules +
                ", modules=" + modules +
                ", appLatestInfo=" + appLatestInfo +
                '}';
    }

    /**
     * Update details with getters only, apart from setHtml, so html is the one field a caller can
     * replace after construction.
     */
    public static class AppLatestInfo implements Serializable {
        private String latestVersion;

        private String updateURL;

        /**
         * Plain boolean, so it reads false when absent rather than null.
         */
        private boolean forceUpdate;

        private String promptMessage;

        private String moduleMessage;

        private String html;

        public String getLatestVersion() {
            return latestVersion;
        }

        public String getUpdateURL() {
            return updateURL;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public String getPromptMessage() {
            return promptMessage;
        }

        public String getModuleMessage() {
            return moduleMessage;
        }

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }

        @Override
        public String toString() {
            return "AppLatestInfo{" +
                    "latestVersion='" + latestVersion + '\'' +
                    ", updateURL='" + updateURL + '\'' +
                    ", forceUpdate=" + forceUpdate +
                    ", promptMessage='" + promptMessage + '\'' +
                    ", moduleMessage='" + moduleMessage + '\'' +
                    ", html='" + html + '\'' +
                    '}';
        }
    }

    /**
     * One module entry; appModuleSimpleNews holds child entries of the same type, so the structure
     * can nest to any depth and toString recurses through it.
     */
    public static class HomeFunction implements Serializable {
        private String classifyId;
        private String classifyName;

        private String id;
        private String name;

        private String icon;

        private String code;

        private String linkType;

        private String linkTarget;

        /**
         * showHint and hasTop are primitive booleans that start false and have setters, so callers
         * can change them on an entry that is already built.
         */
        private boolean showHint;

        private boolean hasTop;

        private String version;

        private List<HomeFunction> appModuleSimpleNews;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getLinkType() {
            return linkType;
        }

        public String getLinkTarget() {
            return linkTarget;
        }

        public boolean isShowHint() {
            return showHint;
        }

        public void setShowHint(boolean showHint) {
            this.showHint = showHint;
        }

        public boolean isHasTop() {
            return hasTop;
        }

        public void setHasTop(boolean hasTop) {
            this.hasTop = hasTop;
        }

        public String getVersion() {
            return version;
        }

        public String getClassifyId() {
            return classifyId;
        }

        public void setClassifyId(String classifyId) {
            this.classifyId = classifyId;
        }

        public String getClassifyName() {
            return classifyName;
        }

        public void setClassifyName(String classifyName) {
            this.classifyName = classifyName;
        }

        public List<HomeFunction> getAppModuleSimpleNews() {
            return appModuleSimpleNews;
        }

        public void setAppModuleSimpleNews(List<HomeFunction> appModuleSimpleNews) {
            this.appModuleSimpleNews = appModuleSimpleNews;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Prints appModuleSimpleNews first, which calls toString on every child and so expands the
         * whole nested tree; id is not included.
         */
        @Override
        public String toString() {
            return "HomeFunction{" +
                    "appModuleSimpleNews=" + appModuleSimpleNews +
                    ", classifyId='" + classifyId + '\'' +
                    ", classifyName='" + classifyName + '\'' +
                    ", name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", code='" + code + '\'' +
                    ", linkType='" + linkType + '\'' +
                    ", linkTarget='" + linkTarget + '\'' +
                    ", showHint=" + showHint +
                    ", hasTop=" + hasTop +
                    ", version='" + version + '\'' +
                    '}';
        }
    }

}
