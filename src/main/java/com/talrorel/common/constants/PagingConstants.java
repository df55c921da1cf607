/*
 * Paging action codes 0, 1 and 2, carried in TypicalFaqOwnListRequest.action.
 */
package com.talrorel.common.constants;

/**
 * 分页请求的动作
 */
public interface PagingConstants {

	int ALL = 0;

	int PULL_DOWN = 1;

	int PULL_UP = 2;
}
