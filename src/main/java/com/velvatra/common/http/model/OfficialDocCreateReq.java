/*
 * Builds the request for creating an official document. It holds the type, assignee and date, the
 * incoming organisation, number and title, a copy count, a digest, a remark, the next array and a
 * list of attachments. Every field has a getter and a setter, so callers fill it step by step
 * before sending. Attachments use the nested DpAttachment type, each with a name, type, URL, date,
 * size and local path.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;

public class OfficialDocCreateReq  implements Serializable {

    /**
     * Plain int, so an unset type reads as 0.
     */
    private int docType;
    private String assignee;
    private String receiveDocNo;
    private String assigneeDate;
    private String inDocOrg;
    private String inDocNo;
    /**
     * A BigInteger rather than an int, so it is null until set and has no size limit; callers must
     * wrap plain numbers, for example BigInteger.valueOf(3).
     */
    private BigInteger copies;
    private String inDoctitle;
    private String contentDigest;
    private String remark;
    /**
     * The array is held by reference: setNext stores the caller's array and getNext returns that
     * same array, so changing its elements afterwards changes this request.
     */
    private String[] next;
    /**
     * Null until setAttachment is called; the list is stored as given.
     */
    private List<DpAttachment> attachment;

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getReceiveDocNo() {
        return receiveDocNo;
    }

    public void setReceiveDocNo(String receiveDocNo) {
        this.receiveDocNo = receiveDocNo;
    }

    public String getAssigneeDate() {
        return assigneeDate;
    }

    public void setAssigneeDate(String assigneeDate) {
        this.assigneeDate = assigneeDate;
    }

    public String getInDocOrg() {
        return inDocOrg;
    }

    public void setInDocOrg(String inDocOrg) {
        this.inDocOrg = inDocOrg;
    }

    public String getInDocNo() {
        return inDocNo;
    }

    public void setInDocNo(String inDocNo) {
        this.inDocNo = inDocNo;
    }

    public BigInteger getCopies() {
        return copies;
    }

    public void setCopies(BigInteger copies) {
        this.copies = copies;
    }

    public String getInDoctitle() {
        return inDoctitle;
    }

    public void setInDoctitle(String inDoctitle) {
        this.inDoctitle = inDoctitle;
    }

    public String getContentDigest() {
        return contentDigest;
    }

    public void setContentDigest(String contentDigest) {
        this.contentDigest = contentDigest;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String[] getNext() {
        return next;
    }

    public void setNext(String[] next) {
        this.next = next;
    }

    public List<DpAttachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<DpAttachment> attachment) {
        this.attachment = attachment;
    }

    /**
     * One attachment entry; every field is readable and writable through a getter and setter pair.
     */
    public static class DpAttachment implements Serializable {
        private String attachermentName;
        private int attachermentType;
        private String attachermentUrl;
        private String attachmentDate;
        /**
         * Stored as a long, so sizes beyond the int range fit; it is 0 when never set.
         */
        private long attachermentSize;
        /**
         * Kept apart from attachermentUrl, so an entry can hold a local path, a URL, or both.
         */
        private String attachmentPath;

        public String getAttachermentName() {
            return attachermentName;
        }

        public void setAttachermentName(String attachermentName) {
            this.attachermentName = attachermentName;
        }

        public int getAttachermentType() {
            return attachermentType;
        }

        public void setAttachermentType(int attachermentType) {
            this.attachermentType = attachermentType;
        }

        public String getAttachermentUrl() {
            return attachermentUrl;
        }

        public void setAttachermentUrl(String attachermentUrl) {
            this.attachermentUrl = attachermentUrl;
        }

        public long getAttachermentSize() {
            return attachermentSize;
        }

        public void setAttachermentSize(long attachermentSize) {
            this.attachermentSize = attachermentSize;
        }

        public String getAttachmentPath() {
            return attachmentPath;
        }

        public void setAttachmentPath(String attachmentPath) {
            this.attachmentPath = attachmentPath;
        }

        public String getAttachmentDate() {
            return attachmentDate;
        }

        public void setAttachmentDate(String attachmentDate) {
            this.attachmentDate = attachmentDate;
        }
    }
}
