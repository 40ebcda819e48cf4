// Stand-in for the xheng country picker (com.xheng.country): an entry sortable by its pinyin.
package com.xheng.country;

public interface PyEntity {
    String getPinyin();
}
