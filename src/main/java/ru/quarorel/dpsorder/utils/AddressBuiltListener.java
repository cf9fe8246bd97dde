package ru.quarorel.dpsorder.utils;

import ru.quarorel.dpsorder.model.GeoLocationModel;

/**
 * Called by GeoLocationModel once the address of its coordinates has been looked up.
 */
public interface AddressBuiltListener {
    void addressBuilt(GeoLocationModel location);
}
