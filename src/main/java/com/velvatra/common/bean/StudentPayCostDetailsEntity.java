package com.velvatra.common.bean;

import java.util.List;

/**
 * A student's fees for a semester (uc/v0.2/pay/one/{studentId}): amounts due (receivableMoney,
 * receivableBooksMoney), paid (pays, booksFee), credit, settlement type, payment status and the
 * fee items.
 */
public class StudentPayCostDetailsEntity {

    private Double receivableMoney;
    private Double pays;
    private Double receivableBooksMoney;
    private Double booksFee;
    private Double creditMoneys;
    private String payStatus;
    private String settleType;
    private List<StudentPayCostDetailsInfos> infos;

    public Double getReceivableMoney() {
        return receivableMoney;
    }

    public Double getPays() {
        return pays;
    }

    public Double getReceivableBooksMoney() {
        return receivableBooksMoney;
    }

    public Double getBooksFee() {
        return booksFee;
    }

    public Double getCreditMoneys() {
        return creditMoneys;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getSettleType() {
        return settleType;
    }

    public List<StudentPayCostDetailsInfos> getInfos() {
        return infos;
    }

    /**
     * One fee item and the amount due for it, as the text the screen keeps per item name.
     */
    public static class StudentPayCostDetailsInfos {

        private String projectName;
        private String receivableMoney;

        public String getProjectName() {
            return projectName;
        }

        public String getReceivableMoney() {
            return receivableMoney;
        }
    }
}
