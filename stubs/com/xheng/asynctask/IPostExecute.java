// Stand-in for the xheng async-task helper (com.xheng.asynctask): main-thread result step.
package com.xheng.asynctask;

public interface IPostExecute<Result> {
    void onPostExecute(Result result);
}
