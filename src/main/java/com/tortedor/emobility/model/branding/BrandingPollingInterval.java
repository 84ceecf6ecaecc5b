/*
 * Polling intervals for loading updates and master data.
 */
package com.tortedor.emobility.model.branding;

public class BrandingPollingInterval {

    private int updateLoading;
    private int updateMasterData;

    /**
     * Zero, negative or absent values become 60: 30 stays 30, while 0 or -5 gives 60.
     */
    public int getIntervalLoadingSeconds() {
        return updateLoading <= 0 ? 60 : updateLoading;
    }

    public int getIntervalUpdateMasterDataSeconds() {
        return updateMasterData <= 0 ? 60 : updateMasterData;
    }
}
