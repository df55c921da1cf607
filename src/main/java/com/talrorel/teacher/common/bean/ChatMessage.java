package com.talrorel.teacher.common.bean;

/**
 * 聊天相关对象
 */

public class ChatMessage {
}
