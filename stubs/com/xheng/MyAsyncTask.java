// Stand-in for the xheng async-task helper (com.xheng.MyAsyncTask): builder over AsyncTask; the result is delivered on the main thread only while the view is active.
package com.xheng;

import android.os.AsyncTask;

import com.xheng.asynctask.IDoInBackground;
import com.xheng.asynctask.IIsViewActive;
import com.xheng.asynctask.IPostExecute;
import com.xheng.asynctask.IPublishProgress;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MyAsyncTask extends AsyncTask<Object, Object, Object> implements IPublishProgress<Object> {
    private final Builder builder;

    private MyAsyncTask(Builder builder) {
        this.builder = builder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    protected Object doInBackground(Object... ignored) {
        IDoInBackground task = builder.doInBackground;
        return task == null ? null : task.doInBackground(this, emptyParams(task));
    }

    /** An empty array of the implementation's own Params type, as its bridge method casts to it. */
    private static Object[] emptyParams(Object impl) {
        for (Method m : impl.getClass().getMethods()) {
            if (m.getName().equals("doInBackground") && !m.isBridge() && m.getParameterTypes().length == 2
                    && m.getParameterTypes()[1].isArray()) {
                return (Object[]) Array.newInstance(m.getParameterTypes()[1].getComponentType(), 0);
            }
        }
        return new Object[0];
    }

    @Override
    public void showProgress(Object... values) {
        publishProgress(values);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (builder.viewActive != null && !builder.viewActive.isViewActive()) return;
        if (builder.postExecute != null) builder.postExecute.onPostExecute(result);
    }

    public static class Builder {
        private IDoInBackground doInBackground;
        private IIsViewActive viewActive;
        private IPostExecute postExecute;

        public Builder setDoInBackground(IDoInBackground doInBackground) {
            this.doInBackground = doInBackground;
            return this;
        }

        public Builder setViewActive(IIsViewActive viewActive) {
            this.viewActive = viewActive;
            return this;
        }

        public Builder setPostExecute(IPostExecute postExecute) {
            this.postExecute = postExecute;
            return this;
        }

        /** Runs the background step on the thread pool. */
        public MyAsyncTask start() {
            MyAsyncTask task = new MyAsyncTask(this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return task;
        }
    }
}
