/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): the content of a message.
 */
package com.easemob.chat;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
}
