// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import java.util.List;

/** One page of a server list, with the cursor for the next page. */
public class EMCursorResult<T> {
    private final List<T> data;
    private final String cursor;

    EMCursorResult(List<T> data, String cursor) {
        this.data = data;
        this.cursor = cursor;
    }

    public List<T> getData() { return data; }

    /** Start of the next (older) page; "" when there is none. */
    public String getCursor() { return cursor; }
}
