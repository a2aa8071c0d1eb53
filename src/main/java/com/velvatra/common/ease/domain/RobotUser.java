/*
 * Chat user type built only from a username through EaseUser.
 */
package com.velvatra.common.ease.domain;

import com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {

	public RobotUser(String username) {
		super(username);
	}

}
