/*
 * Declares the nine data columns of the log scan result table for the data layer library, with the
 * table at version 2. The other classes address these fields by snake_case column names such as
 * encryption_type.
 */
package com.nordelix.data.model.db;

import nl.thecapitals.datalayerlib.base.AbstractSkeleton;
import nl.thecapitals.datalayerlib.database.annotations.Column;
import nl.thecapitals.datalayerlib.database.annotations.Table;

@Table(version = 2)
class LogScanResultSkeleton extends AbstractSkeleton{
    @Column
    public String ssid;
    @Column
    public long timestamp;
    @Column
    public double latitude;
    @Column
    public double longitude;
    @Column
    public String encryptionType;
    @Column
    public String userId;
    @Column
    public String macAddress;
    @Column
    public String installId;
    @Column
    public float signalStrength;
}
