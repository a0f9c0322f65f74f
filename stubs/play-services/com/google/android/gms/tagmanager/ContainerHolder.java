// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.ContainerHolder: the result of
// TagManager.loadContainerPreferNonDefault, with the load status.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {
    private final Status status;

    ContainerHolder(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
