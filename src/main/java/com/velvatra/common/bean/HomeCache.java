/*
 * Caches home-screen function lists and rebuilds them only when an incoming HomeFunctions carries
 * a version different from the last one processed. setAllHomeFunctions chooses a source list,
 * keeps earlier top entries that still exist, fills the top area, sets aside the code "0" entry as
 * the more entry, and sorts modules by classify name. getMainHomeFunctions then merges these
 * fields into the displayed list, with more entries appended last.
 */
package com.velvatra.common.bean;

import com.velvatra.common.http.model.HomeFunctions;
import com.velvatra.common.http.model.HomeFunctions.HomeFunction;
import com.velvatra.common.http.model.HomeInfos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeCache implements Serializable{

    private static final int TOP_AREA_SIZE = 7;

    /**
     * 功能列表的版本号（校验码），版本不变时不重新处理。
     */
    private String mFucntionVersion="";
    //code 不为"0"的功能
    private List<HomeFunction> modules = new ArrayList<>();

    /**
     * modulesYSData holds modules whose classify name is not 更多; modulesYSMoreData holds every
     * module with a non-null classify name, 更多 included.
     */
    private List<HomeFunction> modulesYSData = new ArrayList<>();
    private List<HomeFunction> modulesYSMoreData = new ArrayList<>();


    private List<HomeFunction> mTopHomeFunctions = new ArrayList<>(TOP_AREA_SIZE);

    private List<HomeFunction> mHomePageFunctions = new ArrayList<>(TOP_AREA_SIZE);

    private HomeFunction mMoreFunction;

    private HomeInfos mHomeInfos;


    public void setAllHomeFunctions(HomeFunctions homeFunctions) {

        // A null version never equals the stored one and is then stored itself, so every later
        // call reprocesses because of the null check below.
        final String mCurrVersion = homeFunctions.getVersion();

        //版本不一样，才需要进行下面的操作
        if (mFucntionVersion == null || !mFucntionVersion.equalsIgnoreCase(mCurrVersion)) {
            List<HomeFunction> tmps = new ArrayList<>();
            // tmps is the list returned by getHomePageModules(), not a copy, so removing code "0"
            // entries below also changes that returned list.
            if (homeFunctions.getHomePageModules() != null && homeFunctions.getHomePageModules().size() > 0) {
                tmps = homeFunctions.getHomePageModules();
                mHomePageFunctions = homeFunctions.getHomePageModules();
            } else {
                //没有主页功能时，汇总各分类下的功能
                mHomePageFunctions = new ArrayList<>();
                final List<HomeFunction> tmps_father = homeFunctions.getModules();
                List<HomeFunction> tmps_sum = new ArrayList<>();
                for (int i = 0; tmps_father != null && i < tmps_father.size(); i++) {
                    if (tmps_father.get(i).getAppModuleSimpleNews() != null && tmps_father.get(i).getAppModuleSimpleNews().size() > 0) {
                        tmps_sum = tmps_father.get(i).getAppModuleSimpleNews();
                        tmps.addAll(tmps_sum);
                    }
                }
            }

            //find the real topHomeFunctions
            {
                // Earlier top entries survive only if an equal entry exists in tmps, and are
                // swapped for that new instance. set() leaves the size unchanged, so the iterator
                // stays valid.
                Iterator<HomeFunction> iter = mTopHomeFunctions.iterator();
                while (iter.hasNext()) {
                    HomeFunction top = iter.next();
                    if (tmps.contains(top)) {
                        HomeFunction newTop = tmps.get(tmps.indexOf(top));
                        newTop.setHasTop(true);
                        mTopHomeFunctions.set(mTopHomeFunctions.indexOf(top), newTop);
                    } else {
                        iter.remove();
                    }
                }
            }

            //当校验码不一样时，保存最新校验码
            mFucntionVersion = mCurrVersion;

            //clear first
            modules.clear();
            //init the real top functions
            {
                final Iterator<HomeFunction> iter = tmps.iterator();
                while (iter.hasNext()) {
                    final HomeFunction function = iter.next();

                    // Entries whose code is not "0" (ignoring case) go to modules and fill free
                    // top slots in source order; with 5 top entries kept, the first 2 new entries
                    // not already present are added.
                    if (!"0".equalsIgnoreCase(function.getCode())) {
                        if (mTopHomeFunctions.size() < TOP_AREA_SIZE && !mTopHomeFunctions.contains(function)) {
                            function.setHasTop(true);
                            mTopHomeFunctions.add(function);
                        }

                        modules.add(function);
                    } else {
                        // If several entries have code "0", the last one wins; if none does,
                        // mMoreFunction keeps its value from the previous version.
                        mMoreFunction = function;
                        iter.remove();
                    }
                }

            }

            // When getModules() is null, both YS lists keep their old contents; modules with a
            // null classify name are skipped.
            if (homeFunctions.getModules() != null) {
                modulesYSData.clear();
                modulesYSMoreData.clear();
                for (int i = 0; i < homeFunctions.getModules().size(); i++) {
                    if (homeFunctions.getModules().get(i) != null && homeFunctions.getModules().get(i).getClassifyName() != null) {
                        if (!homeFunctions.getModules().get(i).getClassifyName().equals("更多")) {
                            modulesYSData.add(homeFunctions.getModules().get(i));
                        }
                        modulesYSMoreData.add(homeFunctions.getModules().get(i));
                    }
                }
            }
        }

    }

    /**
     * @return 服务器给予的（原先的 code 不为"0"的）
     */
    public List<HomeFunction> getMainHomeFunctions() {
        List<HomeFunction> mMainHomeFunctions = new ArrayList<>();
        mMainHomeFunctions.addAll(getTopHomeFunctions());

        // With no modules, the result is only a copy of the top list.
        if (!modules.isEmpty()) {
            if (mHomePageFunctions != null && mHomePageFunctions.size() > 0) {
                // Marks each added entry as top on the shared object itself. For example, 3 top
                // entries and 10 distinct home-page entries add 4 to reach 7, and the more entry
                // then makes 8.
                for (HomeFunction tmp : mHomePageFunctions) {
                    if (mMainHomeFunctions.size() < TOP_AREA_SIZE && !mMainHomeFunctions.contains(tmp)) {
                        tmp.setHasTop(true);
                        mMainHomeFunctions.add(tmp);
                    }
                }
            } else {
                for (HomeFunction tmp : modules) {
                    if (mMainHomeFunctions.size() < TOP_AREA_SIZE && !mMainHomeFunctions.contains(tmp)) {
                        tmp.setHasTop(true);
                        mMainHomeFunctions.add(tmp);
                    }
                }

            }


            if (mMoreFunction != null) {
                mMainHomeFunctions.add(mMoreFunction);
            } else {

                // When there is no code "0" entry, the first sub-item of each 更多 module that has
                // sub-items is appended instead.
                for (HomeFunction tmp : modulesYSMoreData) {
                    if ("更多".equalsIgnoreCase(tmp.getClassifyName())) {
                        if (tmp.getAppModuleSimpleNews() != null && tmp.getAppModuleSimpleNews().size() > 0) {
                            mMainHomeFunctions.add(tmp.getAppModuleSimpleNews().get(0));
                        }
                    }

                }
            }

        }

        return mMainHomeFunctions;
    }

    /**
     * @return 显示在主页顶部的功能，最多 TOP_AREA_SIZE 条
     */
    public List<HomeFunction> getTopHomeFunctions() {
        // Returns the live list, so a caller that modifies it changes the cache.
        return mTopHomeFunctions;
    }

    public void setTopHomeFunctions(List<HomeFunction> topHomeFunctions) {
        // Both fields then point to the same list until a reprocessing setAllHomeFunctions call
        // reassigns mHomePageFunctions.
        this.mTopHomeFunctions = topHomeFunctions;
        mHomePageFunctions = topHomeFunctions;
    }

    public String getFucntionVersion() {
        return mFucntionVersion;
    }

    public List<HomeFunction> getModules() {
        return modules;
    }

    public List<HomeFunction> getModulesYSData() {
        return modulesYSData;
    }

    public HomeInfos getHomeInfos() {
        return mHomeInfos;
    }

    public void setHomeInfos(HomeInfos homeInfos) {
        this.mHomeInfos = homeInfos;
    }

}
