// Stand-in for the xheng async-task helper (com.xheng.asynctask): progress publisher handed to the background step.
package com.xheng.asynctask;

public interface IPublishProgress<Progress> {
    void showProgress(Progress... values);
}
