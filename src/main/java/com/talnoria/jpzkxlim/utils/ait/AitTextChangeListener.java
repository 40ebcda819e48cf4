/*
 * Callbacks for inserted text with its start and length, for deleted ranges, and for a same Ait
 * member.
 */
package com.talnoria.jpzkxlim.utils.ait;

/**
 * text变化监听
 */
public interface AitTextChangeListener {
    void onTextAdd(String content, int start, int length);
    void onTextDelete(int start, int length);
    void onSameAitMember();
}
