/*
 * Read-only, serializable model of an account: an account type code, the account id, and a nested
 * Info record holding the person's profile. Info in turn holds a list of GuardianInfo entries for
 * parents or guardians. These classes declare getters and toString but no setters or constructors,
 * so within this code their fields keep Java defaults unless assigned by other means. Which Info
 * fields carry values depends on the account type, as the field comments note for students and
 * staff.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {

	/**
	 * Kept as a raw int; an unset value reads as 0, which matches none of the commented codes 1 to
	 * 4.
	 */
	private int accountType;       // 账号类型 1学生 2老师  3领导  4用户
	private String accountId;    // 账号ID
	/**
	 * Null until assigned, so a call such as getUserInfo().getName() throws NullPointerException
	 * while it is unset.
	 */
	private Info userInfo;     // 用户信息

    public int getAccountType() {
        return accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public Info getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        // Nests Info.toString, and through it each GuardianInfo, so one call prints the whole
        // tree; a null userInfo prints as null.
        return "UserInfo [accountType=" + accountType + ", accountId="
                + accountId + ", userInfo=" + userInfo + "]";
    }

    /**
     * 用户信息
     */
    public static class Info implements Serializable{
        private String birthday;    // 出生年月日
        private String cardId;    // 身份证
        private String classId;    // 班级ID
        private String className;    // 班级名称
        private String collegeId;    // 院系ID
        private String collegeName;    // 院系名称
        private String familyAddress;    // 家庭住址
        private String imId;
        private String departmentName;    // 二级院系名称（学生列表中有此项）
        private String jobNumber;    // 工号（领导老师）
        private String majorId;    // 专业ID
        private String majorName;    // 专业名称
        private String name;    // 真实姓名
        private String phone;    // 手机号
        private String photo;    // 头像
        private String rxnd;    // 入学年度（学生有）
        private String dormNo;
        /**
         * An unset value defaults to 0, so it reads as 女 through getSex.
         */
        private int sex;    // 性别 0女 1男
        private String studNo;    // 学号
        private String schoolName; // 学校名称

        /**
         * Null when absent rather than empty; getGuardianInfo returns the stored list itself, not
         * a copy.
         */
        private List<GuardianInfo> guardianInfo;    // 父母信息（学生有）

        public List<GuardianInfo> getGuardianInfo() {
            return guardianInfo;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getCardId() {
            return cardId;
        }

        public String getClassId() {
            return classId;
        }

        public String getClassName() {
            return className;
        }

        public String getCollegeId() {
            return collegeId;
        }

        public String getCollegeName() {
            return collegeName;
        }

        public String getFamilyAddress() {
            return familyAddress;
        }

        public String getImId() {
            return imId;
        }

        public String getDepartmentName() {
            return departmentName;
        }

        public String getJobNumber() {
            return jobNumber;
        }

        public String getDormNo() {
            return dormNo;
        }

        public String getMajorId() {
            return majorId;
        }

        public String getMajorName() {
            return majorName;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getPhoto() {
            return photo;
        }

        public String getRxnd() {
            return rxnd;
        }

        public String getStudNo() {
            return studNo;
        }

        /**
         * Maps 0 to 女 and every other value to 男, so the raw code is not available through this
         * class. Example: sex 1 gives 男, while sex 0 or an unset field gives 女.
         */
        public String getSex() {
            return sex == 0 ? "女" : "男";
        }

        public String getSchoolName() {
            return schoolName;
        }

        @Override
        public String toString() {
            // Prints the raw sex code, not the label returned by getSex.
            return "Info{" +
                    "birthday='" + birthday + '\'' +
                    ", cardId='" + cardId + '\'' +
                    ", classId='" + classId + '\'' +
                    ", className='" + className + '\'' +
                    ", collegeId='" + collegeId + '\'' +
                    ", collegeName='" + collegeName + '\'' +
                    ", familyAddress='" + familyAddress + '\'' +
                    ", imId='" + imId + '\'' +
                    ", departmentName='" + departmentName + '\'' +
                    ", jobNumber='" + jobNumber + '\'' +
                    ", majorId='" + majorId + '\'' +
                    ", majorName='" + majorName + '\'' +
                    ", name='" + name + '\'' +
                    ", phone='" + phone + '\'' +
                    ", photo='" + photo + '\'' +
                    ", rxnd='" + rxnd + '\'' +
                    ", dormNo='" + dormNo + '\'' +
                    ", sex=" + sex +
                    ", studNo='" + studNo + '\'' +
                    ", schoolName='" + schoolName + '\'' +
                    ", guardianInfo=" + guardianInfo +
                    '}';
        }

        /**
         * 父母信息
         */
        public static class GuardianInfo implements Serializable {
            private String guardianName;    // 父母姓名
            private String guardianPhone;    // 父母手机号
            private String relationship;    // 父母与学生关系（学生有）

            public String getGuardianName() {
                return guardianName;
            }

            public String getGuardianPhone() {
                return guardianPhone;
            }

            public String getRelationship() {
                return relationship;
            }

            @Override
            public String toString() {
                return "GuardianInfo{" +
                        "guardianName='" + guardianName + '\'' +
                        ", guardianPhone='" + guardianPhone + '\'' +
                        ", relationship='" + relationship + '\'' +
                        '}';
            }
        }
    }
}
