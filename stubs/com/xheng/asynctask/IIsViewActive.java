// Stand-in for the xheng async-task helper (com.xheng.asynctask): whether results may still be delivered.
package com.xheng.asynctask;

public interface IIsViewActive {
    boolean isViewActive();
}
