/*
 * Carries one IM update over EventBus: a received chat message, a contacts list, or both.
 * Controller posts one with only the message on each incoming talk, and one with only contacts
 * after each successful refresh, leaving the other field null.
 */
package com.velvatra.common.im.bus;

import com.velvatra.common.im.response.GetContactsResp;
import com.velvatra.common.im.response.ReceiveTalkResp;

import java.util.List;

public class IMEvent {
    private ReceiveTalkResp resp;
    private List<GetContactsResp> contacts;

    public IMEvent() {
    }

    public IMEvent(ReceiveTalkResp resp) {

        this.resp = resp;
    }

    public IMEvent(List<GetContactsResp> contacts) {
        this.contacts = contacts;
    }

    public IMEvent(ReceiveTalkResp resp, List<GetContactsResp> contacts) {
        this.resp = resp;
        this.contacts = contacts;
    }

    public ReceiveTalkResp getResp() {
        return resp;
    }


    public List<GetContactsResp> getContacts() {
        return contacts;
    }
}
