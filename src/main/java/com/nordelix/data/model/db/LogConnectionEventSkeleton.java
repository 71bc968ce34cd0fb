/*
 * Declares the seven column fields of the connection-event record, five strings and two longs,
 * matching the keys the JSON adapter reads and writes; the @Table annotation marks it version 2.
 */
package com.nordelix.data.model.db;

import nl.thecapitals.datalayerlib.base.AbstractSkeleton;
import nl.thecapitals.datalayerlib.database.annotations.Column;
import nl.thecapitals.datalayerlib.database.annotations.Table;

@Table(version = 2)
class LogConnectionEventSkeleton extends AbstractSkeleton {


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // COLUMNS
    ////////////////////////////////////////////////////////////////////////////////////////////////


    @Column
    public String captiveUrl;
    @Column
    public String requestType;
    @Column
    public String installId;
    @Column
    public String subtype;
    @Column
    public String userId;
    @Column
    public long locationId;
    @Column
    public long timestamp;
}
