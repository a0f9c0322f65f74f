package com.selrovel.android.occ;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the Tag Manager container that SplashActivity loads, so the rest of the app can reach it
 * for the whole process.
 */
public class ContainerHolderSingleton {

    private static ContainerHolder containerHolder;

    private ContainerHolderSingleton() {
    }

    /**
     * Null until SplashActivity's container request has answered.
     */
    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
