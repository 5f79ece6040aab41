package com.norletor.smartregionapi;

/** Interface for system apps to interact with the region provider service. */
public interface IRegionSystemService {
    /** Fetch region mapping */
    IRegionRequestListener.RegionResponse requestRegionMapping();

    /** Set a result listener for region settings asynchronous request results */
    void setRequestListener(IRegionRequestListener iListener);
}
