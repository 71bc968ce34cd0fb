package com.nordelix.utils;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

/**
 * The app's cluster renderer base. It keeps maps-utils' renderer as it is, so its protected hooks
 * (onBeforeClusterItemRendered, onBeforeClusterRendered, shouldRenderAsCluster, getBucket,
 * getClusterText) are the ones subclasses override.
 */
public class DefaultClusterRenderer<T extends ClusterItem>
        extends com.google.maps.android.clustering.view.DefaultClusterRenderer<T> {

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
    }
}
