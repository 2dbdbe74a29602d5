package com.amazon.dataplanmanager.web.interfaces;

import com.amazon.dataplanmanager.model.PostResult;

public interface DPMPostListenerInterface {
    /**
     *
     * @param result
     *            The PostResult which resulted from the doInBackground
     *            operation
     */
    void onListen(PostResult result);

    /**
     *
     * @param result
     *            The PostResult which resulted from the doInBackground
     *            operation
     */
    void onFail(PostResult result);
}
