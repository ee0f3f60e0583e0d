/*
 * Receives a map of capability flags for one device and turns it into a numeric cloud state for
 * one list row, which it passes with that row's view holder to the adapter's changeCloudState. A
 * null map leaves the row untouched, and a key missing from the map counts as false.
 */
package com.sydevia.adapter;

import com.sydevia.manager.SysAbilityManager;

import java.util.Map;

class CloudSupportListener implements SysAbilityManager.OnSysAbilityResultLisener<Map<String, Boolean>> {
    final DeviceListAdapter adapter;
    final DeviceListAdapter.ViewHolder viewHolder;

    CloudSupportListener(DeviceListAdapter adapter, DeviceListAdapter.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onSupportResult(Map<String, Boolean> isSupports) {
        if (isSupports != null){
            boolean isCloudSupport = false;
            boolean isCloudEnable = false;
            boolean isCloudNormal = false;
            if (isSupports.containsKey("xmc.service.support")){
                isCloudSupport = isSupports.get("xmc.service.support");
            }
            if (isSupports.containsKey("xmc.service.enable")){
                isCloudEnable = isSupports.get("xmc.service.enable");
            }
            if (isSupports.containsKey("xmc.service.normal")){
                isCloudNormal = isSupports.get("xmc.service.normal");
            }
            // Flags are tested from strongest to weakest: normal gives 1, enabled gives 2,
            // supported gives 3 and none gives 0. For example, support and enable both true but
            // normal false yields 2.
            if (isCloudNormal){
                adapter.changeCloudState(viewHolder,1);
            } else if (isCloudEnable){
                adapter.changeCloudState(viewHolder,2);
            } else if (isCloudSupport){
                adapter.changeCloudState(viewHolder,3);
            } else {
                adapter.changeCloudState(viewHolder,0);
            }
        }
    }
}
