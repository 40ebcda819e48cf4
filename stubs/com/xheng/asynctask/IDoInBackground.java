// Stand-in for the xheng async-task helper (com.xheng.asynctask): background step.
package com.xheng.asynctask;

public interface IDoInBackground<Params, Progress, Result> {
    Result doInBackground(IPublishProgress<Progress> publishProgress, Params... params);
}
