/*
 * Integer codes for Ait contact kinds: ROBOT is 1 and TEAM_MEMBER is 2.
 */
package com.talnoria.jpzkxlim.utils.ait;

/**
 * Ait 联系人类型
 */
public interface AitContactType {
    int ROBOT       = 1;
    int TEAM_MEMBER = 2;
}
