package com.tortedor.emobility.features.map;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

/**
 * The map's clustering: items closer than a zoom-dependent distance share a cluster.
 */
public class CustomClusteringAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {
}
